/*
 * start checks the server on a new thread, downloadFile streams the package to a file and reports
 * progress, and upgrade hands the file to the system installer. Listeners always run through
 * mHandler on the main thread, while network and file work stays on worker threads. mStopped is
 * the shared cancel flag: each download clears it, stop sets it, and both the copy loop and the
 * final callback read it. Set the listeners a step uses before starting that step.
 */
package com.brimemex.pockethelper.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.brimemex.base.util.SystemUtil;
import com.brimemex.pockethelper.article.net.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

/**
 * 检查新版本、下载安装包并交给系统安装。检查和下载在后台线程，回调都在主线程。
 */
public class UpgradeManager {
    /** 下载失败 */
    public static final int ERROR_DOWNLOAD = 2;

    private Context mContext;
    /**
     * Tied to the main looper, so posts from worker threads run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCheckVersionListener mOnCheckVersionListener;
    private OnProgressListener mOnProgressListener;
    private OnFileDownloadedListener mOnFileDownloadedListener;
    private OnErrorListener mOnErrorListener;
    /**
     * Volatile so a stop on the main thread is seen by the download thread at its next loop check.
     */
    private volatile boolean mStopped;

    public UpgradeManager(Context context) {
        mContext = context;
    }

    /**
     * 版本号不小于code为最新；小于minCode或在badCode之列时须强制升级
     */
    public void start(boolean isManual) {
        // Called on the caller's thread before the worker starts. isManual is not read here.
        mOnCheckVersionListener.onCheckStart();
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread. A null result means no update information was
                // obtained.
                final Upgrade upgrade = new Downloader(mContext).checkSoftUpdate();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnCheckVersionListener.onCheckStop();
                        // Example: with new version 15 and minimum 10, installed version 12 gets
                        // an optional upgrade and installed version 9 a forced one.
                        int version = SystemUtil.getVersionCode(mContext);
                        if (upgrade == null) {
                            mOnCheckVersionListener.onNotFound();
                        } else if (version >= upgrade.getNewVersionCode()) {
                            mOnCheckVersionListener.onNewest();
                        } else {
                            // The bad-version text is split on any run of non-digits, so "8, 9;11"
                            // yields 8, 9 and 11. Installed version 9 is then forced to upgrade
                            // even if it is at or above the minimum.
                            boolean bad = upgrade.getBadVersion() != null && Arrays.asList(
                                    upgrade.getBadVersion().split("[^0-9]+")).contains(String.valueOf(version));
                            mOnCheckVersionListener.onNeedUpgradeFound(upgrade,
                                    version < upgrade.getMinVersionCode() || bad);
                        }
                    }
                });
            }
        }.start();
    }

    /** 下载到应用的外部目录；失败时回调错误2 */
    public void downloadFile(final String apkUrl) {
        mStopped = false;
        new Thread() {
            @Override
            public void run() {
                // The name is fixed, so each download overwrites the previous package.
                final File apk = new File(mContext.getExternalFilesDir(null), "upgrade.apk");
                boolean ok = true;
                try {
                    HttpURLConnection c = new HttpConnection().prepareConnection(
                            HttpRequest.getRequest(mContext, apkUrl, (short) 0, null));
                    // HttpURLConnection returns -1 when the server sends no length, and that -1 is
                    // passed on as the progress total.
                    final int total = c.getContentLength();
                    InputStream in = c.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    int read = 0;
                    // The stop flag is checked before each read, so stop ends the copy within one
                    // 8192-byte buffer, leaving a partial file.
                    for (int n; !mStopped && (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        read += n;
                        // A final copy, so each posted callback reports the count at that moment
                        // and not a later one.
                        final int done = read;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mOnProgressListener.OnProgress(total, done);
                            }
                        });
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    // Any exception while connecting, reading or writing ends in the
                    // ERROR_DOWNLOAD callback.
                    e.printStackTrace();
                    ok = false;
                }
                final boolean success = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stopped download reports neither success nor error, even if it had
                        // already finished when stop was called.
                        if (mStopped) {
                            return;
                        }
                        if (success) {
                            mOnFileDownloadedListener.OnFileDownloaded(apk.getAbsolutePath());
                        } else {
                            mOnErrorListener.onError(ERROR_DOWNLOAD);
                        }
                    }
                });
            }
        }.start();
    }

    /** 交给系统安装器 */
    public void upgrade(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the Android package MIME type, so the package installer handles it.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Needed because mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** 停止下载，不再回调 */
    public void stop() {
        mStopped = true;
    }

    public void setOnCheckVersionListener(OnCheckVersionListener listener) {
        mOnCheckVersionListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public void setOnFileDownloadedListener(OnFileDownloadedListener listener) {
        mOnFileDownloadedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public interface OnCheckVersionListener {
        void onCheckStart();

        void onCheckStop();

        void onNeedUpgradeFound(Upgrade upgrade, boolean force);

        void onNewest();

        void onNotFound();
    }

    public interface OnProgressListener {
        void OnProgress(int total, int read);
    }

    public interface OnFileDownloadedListener {
        void OnFileDownloaded(String apkPath);
    }

    public interface OnErrorListener {
        void onError(int error);
    }
}
