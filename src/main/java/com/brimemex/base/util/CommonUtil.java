/*
 * Static checks for form input: each validate method tests for empty input first and then the
 * format, and returns one status code from AppConstants, so callers switch on the code instead of
 * catching errors.
 */
package com.brimemex.base.util;

import android.text.TextUtils;
import android.widget.EditText;

import com.brimemex.base.app.AppConstants;

/**
 * 输入校验，返回AppConstants中对应组的校验码
 */
public class CommonUtil {

    /**
     * Trims surrounding whitespace, so "  abc " and "abc" validate the same.
     */
    public static String getTextStr(EditText editText) {
        return editText.getText().toString().trim();
    }

    /** 11位、以1开头的手机号 */
    public static boolean isPhoneNum(String str) {
        // matches() must cover the whole string, so exactly 11 digits with a leading 1 pass, while
        // 12 digits fail.
        return str != null && str.matches("1\\d{10}");
    }

    public static boolean isMail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** 用户名：2-16位中文、字母、数字或下划线 */
    public static int validateUserName(String name) {
        if (TextUtils.isEmpty(name)) {
            return AppConstants.NAME_EMPTY;
        }
        return name.matches("[\\w\\u4e00-\\u9fa5]{2,16}") ? AppConstants.NAME_NORMAL
                : AppConstants.NAME_ILLEGAL;
    }

    /** 密码：不能是连续数字(如123456)，不能少于6位或全为同一字符 */
    public static int validatePass(String pass) {
        if (TextUtils.isEmpty(pass)) {
            return AppConstants.PASS_EMPTY;
        }
        // The sequence test runs before the length test, so short runs such as 12 or 987 get
        // PASS_SEQ_NUM, not PASS_SIMPLE.
        if (pass.length() > 1 && pass.matches("\\d+")) {
            // The first pair fixes the direction: 654321 has step -1 and every later pair must
            // match it, while 1357 has step 2 and is never treated as a sequence.
            int step = pass.charAt(1) - pass.charAt(0);
            boolean seq = step == 1 || step == -1;
            for (int i = 2; seq && i < pass.length(); i++) {
                seq = pass.charAt(i) - pass.charAt(i - 1) == step;
            }
            if (seq) {
                return AppConstants.PASS_SEQ_NUM;
            }
        }
        // (.)\1* matches one character repeated, such as aaaaaa; a one-digit password skips the
        // block above and lands here.
        if (pass.length() < 6 || pass.matches("(.)\\1*")) {
            return AppConstants.PASS_SIMPLE;
        }
        return AppConstants.PASS_NORMAL;
    }

    public static int validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return AppConstants.PHONE_EMPTY;
        }
        return isPhoneNum(phone) ? AppConstants.PHONE_NORMAL : AppConstants.PHONE_ERROR;
    }

    /** input为输入的验证码，expected为收到的验证码 */
    public static int validateIdCode(String input, String expected) {
        if (TextUtils.isEmpty(input)) {
            return AppConstants.IDCODE_EMPTY;
        }
        // A null expected code never equals the input, which gives IDCODE_ERROR.
        return input.equals(expected) ? AppConstants.IDCODE_NORMAL : AppConstants.IDCODE_ERROR;
    }
}
