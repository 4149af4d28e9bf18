/*
 * Fetches one page of the question list. The paging values and search keyword go into a parameter
 * map, and the request itself is handed to DownloaderTemplate.getBbsServerData.
 */
package com.brimemex.pockethelper.answer.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.DownloaderTemplate;

import java.util.HashMap;

public class AnswerDownloader {
    private Context mContext;
    private final static String ANSWER_URL = "http://helper.example/ldxy/hero_api";
    private final static String GET_QUESTION_LIST = "get_question_list";

    public AnswerDownloader(Context mContext){
        this.mContext = mContext;
    }

    public Result<AnswerListInfo> getAnswerListInfo(String down_offset, String limit,String keyword) {
        DownloaderTemplate<AnswerListInfo> template = new DownloaderTemplate<AnswerListInfo>(mContext);
        AnswerListInfo info = new AnswerListInfo();
        HashMap<String,String> paramsMap = new HashMap<String,String>();
        // c_service selects the server operation. down_offset, limit and keyword are passed
        // through as given, and a null value is allowed in the HashMap.
        paramsMap.put("c_service", GET_QUESTION_LIST);
        paramsMap.put("down_offset", down_offset);
        paramsMap.put("limit", limit);
        paramsMap.put("keyword", keyword);
        // The anonymous TypeToken subclass keeps the full Result<AnswerListInfo> type at runtime
        // for Gson, which erasure would otherwise lose.
        return template.getBbsServerData(paramsMap, ANSWER_URL, info,
                new TypeToken<Result<AnswerListInfo>>() {
                });
    }
}
