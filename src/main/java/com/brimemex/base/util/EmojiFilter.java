/*
 * Reports whether a string holds any UTF-16 surrogate char (part of a character above U+FFFF) or a
 * char in U+2600–U+27BF; the scan stops at the first hit.
 */
package com.brimemex.base.util;

/**
 * 检查输入是否含有emoji（辅助平面字符及常见符号区）
 */
public class EmojiFilter {

    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }
}
