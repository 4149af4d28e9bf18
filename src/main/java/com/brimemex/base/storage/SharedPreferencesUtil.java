/*
 * Keeps app settings and user profile fields in one private SharedPreferences file through a
 * single shared instance, plus static helpers that read and write a second file named
 * "preferenceGlobal". getInstance must be called with a non-null Context before any instance
 * method, because it opens the file and creates the one editor that every instance setter reuses.
 * Each setter puts a value and commits it synchronously. Each getter has its own fallback, which
 * may be true, 0, "", null or the current time depending on the key. The static helpers open their
 * file and editor on every call and do not depend on getInstance.
 */
package com.brimemex.base.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidplus.util.StringUtil;

/**
 * 每个需要保存的数据，都在这里添加读取和保存
 */
public class SharedPreferencesUtil {

    /**
     * Built when the class loads, while mContext is still null, so the constructor opens nothing
     * and the preferences are opened later by getInstance.
     */
    private static SharedPreferencesUtil spUtil = new SharedPreferencesUtil();

    /**
     * Null until getInstance receives a non-null Context; the instance getters read through it, so
     * calling them before that throws NullPointerException.
     */
    private static SharedPreferences saveInfo;

    /**
     * Replaced on every getInstance call, but only the first non-null Context is used to open the
     * file.
     */
    private static Context mContext;

    /**
     * One editor is shared by all instance setters, and each setter commits right after its put,
     * so no pending change is left on it between calls.
     */
    private static SharedPreferences.Editor saveEditor;
    
    /**
     * Prefix for per-function timestamps in "preferenceGlobal"; the function id is appended to it,
     * so fid 3 gives the key "functions_bar3".
     */
    public static final String FUNCTIONS_BAR = "functions_bar";

    private final String FIRST_USE = "first_use";

    private final String INTELLIGENCE_HERO_IDS = "intelligence_hero_ids";
	/**
	 * Name of the file behind every instance method; clearAllData empties only this file, never
	 * "preferenceGlobal".
	 */
	private static final String SHARED_PREFERENCE_NAME = "pocket_helper_base";

    private SharedPreferencesUtil() {
        if (mContext != null) {
            saveInfo = mContext.getSharedPreferences(
                    SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            saveEditor = saveInfo.edit();
        }
    }

    /**
     * 获取该类的实例
     * 
     * @param context
     * @return
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        mContext = context;
        // The file is opened only once, and later calls keep the existing saveInfo and saveEditor
        // even when they pass a different Context.
        if (saveInfo == null && mContext != null) {
            saveInfo = mContext.getSharedPreferences(
                    SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            saveEditor = saveInfo.edit();
        }

        return spUtil;
    }

    public void setBoolean(String key, boolean flag) {
        saveEditor.putBoolean(key, flag);
        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // ignored here.
        saveEditor.commit();
    }

    /**
     * 读取布尔值，未保存时默认为true
     */
    public boolean getBoolean(String key) {
        // A key that was never saved reads as true, so switches stored this way start out on.
        return saveInfo.getBoolean(key, true);
    }

    /**
     * A missing key reads as the empty string rather than null.
     */
    protected String getString(String key) {
        return saveInfo.getString(key, "");
    }

    private final String USER_NAME = "userName";
    private final String PASSWORD = "password";
    private final String USER_TOKEN = "token";

    public void setBallSwitch(boolean flag) {
        // Stored through setBoolean, so the switch reads as on until it is first set to false.
        setBoolean(USER_BALL_SWITCH, flag);
    }

    public boolean getBallSwitch() {
        return getBoolean(USER_BALL_SWITCH);
    }

    /**
     * 设置应用首次启动
     * 
     * @param flag
     */
    public void setFirstUse(boolean flag) {
        saveEditor.putBoolean(FIRST_USE, flag);
        saveEditor.commit();
    }

    /**
     * 获得首次使用标志
     * 
     * @return
     */
    public boolean getFirstUse() {
        // Defaults to true, so a fresh install reports first use until setFirstUse(false) has been
        // committed.
        return saveInfo.getBoolean(FIRST_USE, true);
    }

    /**
     * 推荐英雄id
     * 
     * @param ids
     */
    public void setIntelligenceHeroIds(String ids) {
        saveEditor.putString(INTELLIGENCE_HERO_IDS, ids);
        saveEditor.commit();
    }

    /**
     * 获取推荐英雄id
     * 
     * @return
     */
    public String getIntelligenceHeroIds() {
        // Returns null, not "", when no ids have been saved.
        return saveInfo.getString(INTELLIGENCE_HERO_IDS, null);
    }

    /**
     * 保存用户名
     * 
     * @param userName
     */
    public void saveUserName(String userName) {
        saveEditor.putString(USER_NAME, userName);
        saveEditor.commit();
    }

    /**
     * 获取用户名
     * 
     * @return
     */
    public String getUserName() {
        return saveInfo.getString(USER_NAME, "");
    }

    private final String SHORTCUT_VERSION = "shortcut_version";

    /**
     * 保存快捷版本号
     * 
     * @param version
     */
    public void setShortcutVerison(int version) {
        saveEditor.putInt(SHORTCUT_VERSION, version);
        saveEditor.commit();
    }

    /**
     * 获取快捷版本号
     * 
     * @return
     */
    public int getShortcutVerison() {
        // Returns 0 when no shortcut version has been saved.
        return saveInfo.getInt(SHORTCUT_VERSION, 0);
    }

    /**
     * 清除密码
     */
    public void clearPassword() {
        saveEditor.remove(PASSWORD);
        saveEditor.commit();
    }

    /**
     * 清楚所有的保存数据
     */
    public void clearAllData() {
        if (saveEditor != null) {
            // clear() drops every key in this file, including the token and the search history,
            // and the null check lets this run before getInstance without throwing.
            saveEditor.clear().commit();
        }
    }

    /**
     * 保存登录token
     * 
     * @param token
     */
    public void saveToken(String token) {
        saveEditor.putString(USER_TOKEN, token);
        saveEditor.commit();
    }

    /**
     * 取得登录token
     * 
     * @return
     */
    public String getToken() {
        // Returns null when no token was saved or after clearToken has removed it.
        return saveInfo.getString(USER_TOKEN, null);
    }

    /**
     * 清楚登录token
     */
    public void clearToken() {
        saveEditor.remove(USER_TOKEN);
        saveEditor.commit();
    }

    private final String USER_ICON = "user_icon";
    private final String USER_ID = "user_id";

    /**
     * 保存用户头像
     * 
     * @param icon
     */
    public void saveUserIcon(String icon) {
        saveEditor.putString(USER_ICON, icon);
        saveEditor.commit();
    }

    /**
     * 获取用户头像
     * 
     * @return
     */
    public String getUserIcon() {
        // The profile getters from here to getUserPhone return null when unset, while getUserName
        // and the level, score, battery and group getters return "".
        return saveInfo.getString(USER_ICON, null);
    }

    /**
     * 保存用户ID
     * 
     * @param id
     */
    public void saveUserId(String id) {
        saveEditor.putString(USER_ID, id);
        saveEditor.commit();
    }

    /**
     * 获取用户ID
     * 
     * @return
     */
    public String getUserId() {
        return saveInfo.getString(USER_ID, null);
    }

    private final String USER_GENDER = "gender";
    private final String USER_MAIL = "mail";
    private final String USER_PHONE = "phone";
    private final String PACKAGE = "package";
    
    /**
     * 保存用户性别
     * 
     * @param gender
     */
    public void saveUserGender(String gender) {
        saveEditor.putString(USER_GENDER, gender);
        saveEditor.commit();
    }

    /**
     * 获取用户性别
     * 
     * @return
     */
    public String getUserGender() {
        return saveInfo.getString(USER_GENDER, null);
    }

    /**
     * 保存用户邮箱
     * 
     * @param mail
     */
    public void saveUserMail(String mail) {
        saveEditor.putString(USER_MAIL, mail);
        saveEditor.commit();
    }

    /**
     * 获取用户邮箱
     * 
     * @return
     */
    public String getUserMail() {
        return saveInfo.getString(USER_MAIL, null);
    }

    /**
     * 保存用户电话
     * 
     * @param phone
     */
    public void saveUserPhone(String phone) {
        saveEditor.putString(USER_PHONE, phone);
        saveEditor.commit();
    }

    /**
     * 获取用户电话
     * 
     * @return
     */
    public String getUserPhone() {
        return saveInfo.getString(USER_PHONE, null);
    }

    private final String SEARCH_HISTORY = "searchHistory";

    /**
     * 保存用户搜索记录，以"##"分隔，新记录在前，最多保留10条
     * 
     * @param key
     */
    public void saveSearchHistory(String key) {
        String history = saveInfo.getString(SEARCH_HISTORY, "");
        String tmp = "";
        if (StringUtil.isNullOrEmpty(history)) {
            tmp = key;
        } else {
            // Entries are stored newest first and separated by "##".
            String[] strArr = history.split("##");
            if (strArr != null && strArr.length > 0) {
                boolean comflag = false;
                for (int i = 0; i < strArr.length; i++) {
                    // A key that is already stored keeps its current position and is not moved to
                    // the front.
                    if (key.equals(strArr[i])) {
                        comflag = true;
                        break;
                    }
                }
                if (!comflag) {
                    // Example: history "b##a" plus the new key "c" gives "c##b##a", while adding
                    // "a" leaves "b##a" unchanged.
                    tmp = key + "##" + history;
                } else {
                    tmp = history;
                }
            } else {
                tmp = key + "##" + history;
            }
        }
        // Cutting at the last "##" drops only the oldest entry, which is enough because each call
        // adds at most one. Example: ten stored entries plus a new key make eleven parts, and the
        // trim leaves the newest ten.
        if (tmp.split("##").length > 10) {
            int end = tmp.lastIndexOf("##");
            tmp = tmp.substring(0, end);
        }
        saveEditor.putString(SEARCH_HISTORY, tmp);
        saveEditor.commit();
    }

    /**
     * 获取用户搜索记录
     * 
     * @return
     */
    public String getSearchHistory() {
        // Returns the raw "##"-joined string, or "" when nothing has been saved.
        return saveInfo.getString(SEARCH_HISTORY, "");
    }

    /**
     * 保存用户包名
     * 
     * @param packageName
     */
    public void savePackage(String packageName) {
        // Package names are joined with "##" and new ones are added at the end. A name is skipped
        // if it is already stored as a whole entry.
        String pck = getPackage();
        String rel = "";
        if (StringUtil.isNullOrEmpty(pck)) {
            rel = packageName;
        } else {
            // Wrapping both sides in "##" makes only whole entries match. For example, with
            // "com.a##com.ab" stored, "com.a" is found and nothing changes, while "com" is not
            // found and gets appended.
            if (("##" + pck + "##").contains("##" + packageName + "##")) {
                rel = pck;
            } else {
                rel = pck + "##" + packageName;
            }
        }
        saveEditor.putString(PACKAGE, rel);
        saveEditor.commit();
    }

    /**
     * 获取包名
     * 
     * @return
     */
    public String getPackage() {
        // Returns null until the first savePackage call.
        return saveInfo.getString(PACKAGE, null);
    }

    private final String USER_LEVEL = "userLevel";

    /**
     * 保存用户等级
     * 
     * @param userLevel
     */
    public void saveUserLevel(String userLevel) {
        saveEditor.putString(USER_LEVEL, userLevel);
        saveEditor.commit();
    }

    /**
     * 获取用户等级
     * 
     * @return
     */
    public String getUserLevel() {
        return saveInfo.getString(USER_LEVEL, "");
    }

    private final String USER_CURRENT_SCORE = "userCurrentScore";

    /**
     * 保存用户积分
     * 
     * @param userCurrentScore
     */
    public void saveUserCurrentScore(String userCurrentScore) {
        saveEditor.putString(USER_CURRENT_SCORE, userCurrentScore);
        saveEditor.commit();
    }

    /**
     * 获取用户积分
     * 
     * @return
     */
    public String getUserCurrentScore() {
        return saveInfo.getString(USER_CURRENT_SCORE, "");
    }

    private final String USER_NEED_SCORE = "userNeedScore";

    /**
     * 保存用户所需积分
     * 
     * @param userNeedScore
     */
    public void saveUserNeedScore(String userNeedScore) {
        saveEditor.putString(USER_NEED_SCORE, userNeedScore);
        saveEditor.commit();
    }

    /**
     * 获取用户所需积分
     * 
     * @return
     */
    public String getUserNeedScore() {
        return saveInfo.getString(USER_NEED_SCORE, "");
    }

    private final String USER_BATTERY = "userBattery";

    /**
     * 保存用户体力
     * 
     * @param userbattery
     */
    public void saveUserBattery(String userbattery) {
        saveEditor.putString(USER_BATTERY, userbattery);
        saveEditor.commit();
    }

    /**
     * 获取用户体力
     * 
     * @return
     */
    public String getUserBattery() {
        return saveInfo.getString(USER_BATTERY, "");
    }

    private final String USER_GROUP = "userGroup";

    /**
     * 保存用户段数
     * 
     * @param userGroup
     */
    public void saveUserGroup(String userGroup) {
        saveEditor.putString(USER_GROUP, userGroup);
        saveEditor.commit();
    }

    /**
     * 获取用户段数
     * 
     * @return
     */
    public String getUserGroup() {
        return saveInfo.getString(USER_GROUP, "");
    }

    private final String USER_BALL_SWITCH = "ballswitch";

    private final String AUTO_UPDATE_TIMESTAMP = "autoUpdate";

    /**
     * 保存自动更新时间
     * 
     * @param currentTime
     */
    public void saveAutoUpdateTime(long currentTime) {
        Log.d("UpdateLog", "saveAutoUpdateTime currentTime=" + currentTime);
        saveEditor.putLong(AUTO_UPDATE_TIMESTAMP, currentTime);
        saveEditor.commit();
    }

    /**
     * 获取自动更新时间,如果为空则返回当前时间
     * 
     * @return
     */
    public long getAutoUpdateTime() {
        // When no value has been saved, the fallback is the current time, so a caller measuring
        // the time since the last update gets about zero rather than the whole span since the
        // epoch.
        long LastTime = saveInfo.getLong(AUTO_UPDATE_TIMESTAMP,
                System.currentTimeMillis());
        Log.d("UpdateLog", "getAutoUpdateTime LastTime=" + LastTime);
        return LastTime;
    }
    
    /**
     * The static helpers from here on use the separate "preferenceGlobal" file and open it with
     * the given Context on every call, so they do not need getInstance. This one returns 0 when no
     * time has been saved.
     */
    public static long getLastGameListTime(Context context) {
    	SharedPreferences preference = context.getSharedPreferences("preferenceGlobal", Context.MODE_PRIVATE);
		return preference.getLong("lastGamelistTime", 0);
	}

	public static void setLastGameListTime(Context context, long time) {
		SharedPreferences preference = context.getSharedPreferences("preferenceGlobal", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("lastGamelistTime", time);
		editor.commit();
	}

    public static String getShowGameId(Context context) {
    	SharedPreferences preference = context.getSharedPreferences("preferenceGlobal", Context.MODE_PRIVATE);
		// Returns "" when no game id has been saved.
		return preference.getString("showGameId", "");
	}

	public static void setShowGameId(Context context, String gameId) {
		SharedPreferences preference = context.getSharedPreferences("preferenceGlobal", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("showGameId", gameId);
		editor.commit();
	}
	
	public static void setFunctionsShowTimeStamp(Context context, int fid, long timeStamp) {
		SharedPreferences preference = context.getSharedPreferences("preferenceGlobal", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// Each function id gets its own timestamp key, built from FUNCTIONS_BAR plus fid.
		editor.putLong(FUNCTIONS_BAR + fid, timeStamp);
		editor.commit();
	}
	
	public static long getFunctionShowTimeStamp(Context context, int fid) {
		SharedPreferences preference = context.getSharedPreferences("preferenceGlobal", Context.MODE_PRIVATE);
		// Returns 0 when this fid has never been given a timestamp.
		return preference.getLong(FUNCTIONS_BAR + fid, 0);
	}
}
