/*
 * Sends requests to the app server for the personal section and returns the parsed Result produced
 * by DownloaderTemplate. getMessageList sends no parameters, and sendFeedBAck sends the user id
 * and the feedback text. Each call creates a new DownloaderTemplate bound to the stored Context.
 */
package com.brimemex.pockethelper.person.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.DownloaderTemplate;
import com.brimemex.pockethelper.person.bean.MessageResult;

import java.util.HashMap;

public class PersonOwersDownloader{
	private static final String SEND_FEEDBACK = "http://helper-api.example/ldxy/cms_api/reportfeedback";
	private static final String GET_SIGN_URL = "http://helper-api.example/ldxy/user_api/user_sign_in";
	private static final String GET_MYCDKEYS_URL = "http://helper-api.example/ldxy/user_api/get_user_prize";
	private static final String GET_MESSAGE_URL = "http://helper-api.example/ldxy/user_api/new_msg_list";
	private Context mContext;
	public PersonOwersDownloader(Context context){
		mContext = context;
	}
	
	public Result<MessageResult> getMessageList() {
        DownloaderTemplate<MessageResult> loader = new DownloaderTemplate<MessageResult>(mContext);
        // The anonymous TypeToken subclass keeps the generic Result<MessageResult> type at
        // runtime, so Gson can parse the nested payload.
        return loader.getAppServerData(new HashMap<String, String>(), GET_MESSAGE_URL,
        		new MessageResult(),
                new TypeToken<Result<MessageResult>>() {
        });
    }
	
	public Result<Void> sendFeedBAck(String fromuid, String description) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id goes out under the key "address" and the feedback text under
        // "reportfeedback"; null is passed where getMessageList passes an empty MessageResult.
        params.put("address", fromuid);
        params.put("reportfeedback", description);
        DownloaderTemplate<Void> loader = new DownloaderTemplate<Void>(mContext);
        return loader.getAppServerData(params, SEND_FEEDBACK,
                null, new TypeToken<Result<Void>>() {
                });
    }
}
