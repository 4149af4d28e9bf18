/*
 * Fetches third-party login data, third-party account binding and a KdjnInfo record from the
 * server, and wraps each reply in a typed Result. Each public method first asks NetworkUtil
 * whether the network is usable. If it is, the public method delegates to a private method that
 * builds a UserInfoRequest, takes the JSON string it returns and parses it with JsonHelper. If
 * not, it returns a preset Result with Result.ERROR_NET and the localized retry text. Request and
 * parse exceptions are not caught here and reach the caller.
 */
package com.brimemex.base.user.store;

import android.content.Context;

import com.androidplus.net.NetworkUtil;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpclient.JsonHelper;
import com.brimemex.base.user.info.KdjnInfo;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.user.network.UserInfoRequest;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class ThirdLoginStore {
    private Context mContext;

    public ThirdLoginStore(Context context) {
        mContext = context;
    }

    public Result<UserInfo> getThirdLoginInfo(final String app_name, final String open_id) throws SQLException,
            HttpException, IOException, JSONException {
        // Default result holding a fresh UserInfo; it is replaced wholesale when the network is
        // up, so only the offline branch returns this object.
        Result<UserInfo> thirdLoginInfo = new Result<UserInfo>(new UserInfo());
        if (NetworkUtil.getInstance(mContext).isNetworkOK()) {
            thirdLoginInfo = getThirdLoginInfoFromNetwork(app_name, open_id);
        } else {
            thirdLoginInfo.setCode(Result.ERROR_NET);
            thirdLoginInfo.setMsg(mContext.getString(R.string.net_error_retry_tips));
        }
        return thirdLoginInfo;
    }

    private Result<UserInfo> getThirdLoginInfoFromNetwork(final String app_name, final String open_id)
            throws SQLException, HttpException, IOException, JSONException {

        UserInfoRequest req = new UserInfoRequest();
        String json = req.getThirdLoginRequest(app_name, open_id);
        // The anonymous TypeToken subclass keeps the full generic type Result<UserInfo> at
        // runtime, so Gson can build the nested data object; without the braces the type argument
        // would be erased.
        return JsonHelper.getResult(json, new TypeToken<Result<UserInfo>>() {
        });
    }

    /**
     * Same offline handling as getThirdLoginInfo; all seven strings pass unchanged to
     * getThirdBindRequest.
     */
    public Result<UserInfo> getBindThirdInfo(String appname, String openid, String bind_type, String username,
            String password, String user_icon, String gender) throws SQLException, HttpException,
            IOException, JSONException {
        Result<UserInfo> thirdLoginInfo = new Result<UserInfo>(new UserInfo());
        if (NetworkUtil.getInstance(mContext).isNetworkOK()) {
            thirdLoginInfo = getBindThirdInfoFromNetwork(appname, openid, bind_type, username, password, user_icon,
                    gender);
        } else {
            thirdLoginInfo.setCode(Result.ERROR_NET);
            thirdLoginInfo.setMsg(mContext.getString(R.string.net_error_retry_tips));
        }
        return thirdLoginInfo;
    }

    private Result<UserInfo> getBindThirdInfoFromNetwork(String appname, String openid, String bind_type,
            String username, String password, String user_icon, String gender) throws SQLException, HttpException,
            IOException, JSONException {

        UserInfoRequest req = new UserInfoRequest();
        String json = req.getThirdBindRequest(appname, openid, bind_type, username, password, user_icon, gender);
        return JsonHelper.getResult(json, new TypeToken<Result<UserInfo>>() {
        });
    }

    /**
     * Same pattern as the login methods, but keyed by user id and token and parsed into
     * Result<KdjnInfo>.
     */
    public Result<KdjnInfo> getMyKdjnInfo(String user_id, String user_token) throws SQLException,
            HttpException, IOException, JSONException {
        Result<KdjnInfo> myKdjnInfo = new Result<KdjnInfo>(new KdjnInfo());
        if (NetworkUtil.getInstance(mContext).isNetworkOK()) {
            myKdjnInfo = getMyKdjnFromNetwork(user_id, user_token);
        } else {
            myKdjnInfo.setCode(Result.ERROR_NET);
            myKdjnInfo.setMsg(mContext.getString(R.string.net_error_retry_tips));
        }
        return myKdjnInfo;
    }

    private Result<KdjnInfo> getMyKdjnFromNetwork(String user_id, String user_token) throws SQLException,
            HttpException, IOException, JSONException {

        UserInfoRequest req = new UserInfoRequest();
        String json = req.getMyKdjnRequest(user_id, user_token);
        return JsonHelper.getResult(json, new TypeToken<Result<KdjnInfo>>() {
        });
    }
}
