/*
 * Collects app-wide constants: a test switch, the charset name, bind and request-type flags, forum
 * image limits, activity request codes, preference names and keys, input-check result codes and
 * Intent extra keys. It holds no state.
 */
package com.brimemex.base.app;

public class AppConstants
{
    public static final boolean IS_TEST = false;
    
    public static final String UTF8 = "UTF-8";
    
    /**
     * Bind flags are strings, so compare them with equals.
     */
    public static final String BIND_EXISTED_USER = "1";
    
    public static final String BIND_NEW_USER = "0";

    //论坛图片区域最大宽度
    public static final int IMAGE_MAX_WIDTH = 1024;
    public static final int IMAGE_QUALITY = 60;
    
    public static final String GAME_LDXY_FORUM_ID = "3009";
    
    public static final String TYPE_PHONE_IDCODE = "0";
    public static final String TYPE_RETRIVE_PASSWORD = "1";
    
    /**
     * 9999 stays clear of the request codes 1 to 4 below, so both sets can be told apart in one
     * onActivityResult.
     */
    public static final int REQUEST_BIND_PHONE = 9999;
    
	  public static final String PREFERENCE_GLOBAL = "preferenceGlobal";
    
    public static final String PREFERENCE_SHOW_GAME_ID = "showGameId";
    
    public static final String PREFERENCE_LAST_GAMELIST_TIME = "lastGamelistTime"; 
    
    public static final int REQUSET_CODE_LOGIN = 1;
    public static final int REQUSET_CODE_REGISTER = 2;
    public static final int REQUSET_CODE_FIND_PASS = 3;
    public static final int REQUSET_CODE_COMRADE = 4;
    
    // 输入校验返回码
    // #============================#
    public static final int NAME_EMPTY = 0;
    public static final int NAME_NORMAL = 1;
    public static final int NAME_ILLEGAL = 2;
    // #----------------------------#
    public static final int PHONE_EMPTY = 0;
    public static final int PHONE_NORMAL = 1;
    public static final int PHONE_ERROR = 2;
    // #----------------------------#
    public static final int PASS_EMPTY = 0;
    public static final int PASS_NORMAL = 1;
    public static final int PASS_SEQ_NUM = 2;
    public static final int PASS_SIMPLE = 4;
    // #----------------------------#
    public static final int IDCODE_EMPTY = 0;
    public static final int IDCODE_NORMAL = 1;
    public static final int IDCODE_ERROR = 2;
    // #============================#
    
    // Intent键值对
    // #============================#
    public static final String EXTRA_OPEN_ID="third_open_id";
    public static final String EXTRA_APP_NAME="third_app_name";
    public static final String EXTRA_USERID="userid";
    public static final String EXTRA_USERNAME="username";
    public static final String EXTRA_USERIMAGE="userimage";
    public static final String EXTRA_USERSEX="usersex";
    public static final String EXTRA_USERPHONE="userphone";
    public static final String EXTRA_USERTOKEN="usertoken";
    public static final String EXTRA_FULL_IMAGE_URL = "full_image_url";
    public static final String EXTRA_FULL_IMAGE_LIST = "full_image_list";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_GAME_NAME = "gamename";
    /**
     * Equals the literal "float" key that ForumListActivity uses for its float flag.
     */
    public static final String EXTRA_FLOAT = "float";
    
    // #============================#
}
