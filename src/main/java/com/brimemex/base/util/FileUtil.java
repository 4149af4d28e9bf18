/*
 * Recursive size totals, cleanup and human-readable formatting for files and directories on disk.
 */
package com.brimemex.base.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /** 文件或目录的总大小，file可为null */
    public static long calculateFileSize(File file) {
        if (file == null) {
            return 0;
        }
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion with that file's own length.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += calculateFileSize(child);
        }
        return size;
    }

    /** 删除目录下的所有文件（保留该目录本身），返回删除的文件数 */
    public static int deleteAllFiles(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return 0;
        }
        int count = 0;
        // Directories are emptied depth-first and then removed; only plain files that delete
        // successfully add to the count, so removed subdirectories are not counted.
        for (File child : children) {
            if (child.isDirectory()) {
                count += deleteAllFiles(child);
                child.delete();
            } else if (child.delete()) {
                count++;
            }
        }
        return count;
    }

    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Units step by 1024 with two decimals: 1536 gives 1.50KB, and 1023 gives 1023B.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }
}
