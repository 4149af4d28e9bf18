/*
 * Turns a JSON reply into a typed Result. getData and getDataWithMaps first run checkError, which
 * returns the Result early with ERROR_NET when offline. Otherwise they fetch a string from
 * getFromRequest and parse it with JsonHelper. Subclasses override getFromRequest to supply the
 * body. Exceptions are caught, never thrown, and recorded as ERROR_NO_RESULT.
 */
package com.brimemex.base.util;

import android.content.Context;

import com.androidplus.net.NetworkUtil;
import com.androidplus.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpclient.JsonHelper;
import com.brimemex.base.user.network.UserInfoRequest;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;

public class SimpleRequsetHelper {
    Context mContext;

    public SimpleRequsetHelper(Context ctx) {
        mContext = ctx;
    }

    public <T> Result<T> getData(final TypeToken<Result<T>> typeToken) {
        Result<T> data = new Result<T>();
        if (checkError(data)) {
            return data;
        }

        try {
            String responseStr = getFromRequest();
            data = JsonHelper.getResult(responseStr, typeToken);
        } catch (Exception e) {
            // On failure, data is still the initial Result because the assignment runs only on
            // success. checkError runs again here: if the network dropped meanwhile, it sets
            // ERROR_NET; otherwise ERROR_NO_RESULT is set only when no message is present.
            if (!checkError(data) && StringUtil.isNullOrEmpty(data.getMsg())) {
                data.setCode(Result.ERROR_NO_RESULT);
                data.setMsg(mContext.getString(R.string.no_result_retry_tips));
            }
            e.printStackTrace();
        }
        return data;
    }

    public <T> Result<T> getDataWithMaps(final String setPath, Map<String, String> map, final TypeToken<Result<T>> typeToken) {
        Result<T> data = new Result<T>();
        if (checkError(data)) {
            return data;
        }
        String responseStr = "";
        try {
            responseStr = getFromRequest(setPath, map);
            data = JsonHelper.getResult(responseStr, typeToken);
        } catch (Exception e) {
            // Unlike getData, the code and message are overwritten unconditionally, with no second
            // network check.
            data.setCode(Result.ERROR_NO_RESULT);
            data.setMsg(mContext.getString(R.string.no_result_retry_tips));
            e.printStackTrace();
        }
        return data;
    }

    /**
     * This reads a local raw resource, so it works offline too.
     */
    public <T> Result<T> getDataFromLocal(final int rawResource, final TypeToken<Result<T>> typeToken) {
        Result<T> data = new Result<T>();
        String responseStr = "";
        try {
            // There is no network check here; any read or parse exception becomes ERROR_NO_RESULT.
            responseStr = new ReadLocalResource(mContext).getRawResource(rawResource);
            data = JsonHelper.getResult(responseStr, typeToken);
        } catch (Exception e) {
            data.setCode(Result.ERROR_NO_RESULT);
            data.setMsg(mContext.getString(R.string.no_result_retry_tips));
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns true and fills code and message when offline; when online it leaves data unchanged.
     */
    private boolean checkError(Result<?> data) {
        boolean isError = true;
        if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
            data.setCode(Result.ERROR_NET);
            data.setMsg(mContext.getString(R.string.net_error_retry_tips));
        } else {
            isError = false;
        }
        return isError;
    }

    /**
     * The default body is empty; subclasses override it to supply the reply that getData parses.
     */
    protected String getFromRequest() throws HttpException, IOException {
        return "";
    }

    protected String getFromRequest(String setPath, Map<String, String> map) throws HttpException, IOException {
        UserInfoRequest req = new UserInfoRequest();
        return req.getMapRequest(setPath, map);
    }
}
