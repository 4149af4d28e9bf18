/*
 * Checks the CommonUtil validators by the AppConstants status each one returns for typical good
 * and bad inputs, with one test per kind of field.
 */
package com.brimemex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimemex.base.app.AppConstants;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void userNames() {
        assertEquals(AppConstants.NAME_EMPTY, CommonUtil.validateUserName(""));
        // A single letter and a name with a space and punctuation are both illegal, while a name
        // of non-Latin letters, an underscore and digits is normal.
        assertEquals(AppConstants.NAME_ILLEGAL, CommonUtil.validateUserName("a"));
        assertEquals(AppConstants.NAME_ILLEGAL, CommonUtil.validateUserName("bad name!"));
        assertEquals(AppConstants.NAME_NORMAL, CommonUtil.validateUserName("玩家_01"));
        assertTrue(CommonUtil.isMail("player@mail.example"));
        assertFalse(CommonUtil.isMail("player@"));
    }

    @Test
    public void passwords() {
        assertEquals(AppConstants.PASS_EMPTY, CommonUtil.validatePass(""));
        // A run of six consecutive digits is rejected whether it rises or falls, while six digits
        // that form no run are normal.
        assertEquals(AppConstants.PASS_SEQ_NUM, CommonUtil.validatePass("123456"));
        assertEquals(AppConstants.PASS_SEQ_NUM, CommonUtil.validatePass("987654"));
        assertEquals(AppConstants.PASS_SIMPLE, CommonUtil.validatePass("abc12"));
        assertEquals(AppConstants.PASS_SIMPLE, CommonUtil.validatePass("aaaaaaa"));
        assertEquals(AppConstants.PASS_NORMAL, CommonUtil.validatePass("135790"));
    }

    @Test
    public void phones() {
        assertEquals(AppConstants.PHONE_EMPTY, CommonUtil.validatePhone(""));
        // Ten digits beginning with 2, and eleven characters ending in a letter, are errors;
        // eleven digits beginning with 1 pass.
        assertEquals(AppConstants.PHONE_ERROR, CommonUtil.validatePhone("2381234567"));
        assertEquals(AppConstants.PHONE_ERROR, CommonUtil.validatePhone("1381234567x"));
        assertEquals(AppConstants.PHONE_NORMAL, CommonUtil.validatePhone("13812345678"));
    }

    @Test
    public void idCodes() {
        // The first argument is the code entered and the second is the code it must equal: empty
        // input gives the empty status and a mismatch gives the error status.
        assertEquals(AppConstants.IDCODE_EMPTY, CommonUtil.validateIdCode("", "4821"));
        assertEquals(AppConstants.IDCODE_ERROR, CommonUtil.validateIdCode("4820", "4821"));
        assertEquals(AppConstants.IDCODE_NORMAL, CommonUtil.validateIdCode("4821", "4821"));
    }
}
