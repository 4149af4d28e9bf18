package com.androidplus.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for com.androidplus.util.StringUtil.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** 返回第一个匹配，没有匹配或input为null时返回null */
    public static String findString(String regex, String input) {
        return findString(regex, input, false);
    }

    public static String findString(String regex, String input, boolean ignoreCase) {
        if (input == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(input);
        return m.find() ? m.group() : null;
    }
}
