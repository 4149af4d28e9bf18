/*
 * Fetches the lection list from the hero API and decodes the JSON reply by hand with org.json.
 * getLectionListInfo sets the c_service parameter and hands off to getLectionListServerData. That
 * method downloads the body through the shared Downloader, copies code and msg onto a Result, and
 * passes the text of the "result" member to parseFilterList and parseHeroList. Only when both
 * parsers return non-empty lists does the Result receive a new LectionListInfo. Otherwise, or when
 * a JSON step throws, the Result gets error code 1003.
 */
package com.brimemex.pockethelper.zone.network;

import android.content.Context;
import android.util.Log;

import com.androidplus.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.Downloader;
import com.brimemex.base.network.httpurlconnection.DownloaderTemplate;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;
import com.brimemex.pockethelper.zone.store.bean.KVBean;
import com.brimemex.pockethelper.zone.store.bean.LectionListInfo;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function: 用来下载LectionList的网络类。
 */
public class LectionListDownloader {
    /**
     * Context given to the constructor; it is used to build the Downloader.
     */
    private Context mContext;
    /**
     * Created once in the constructor and reused by every call to getLectionListServerData, both
     * for the error check and for the fetch itself.
     */
    private Downloader mDownloader;

    public LectionListDownloader(Context context) {
        mContext = context;
        mDownloader = new Downloader(mContext);
    }

    /**
     * Sends only the service name GET_LECTION_LIST to ZoneDownloader.HERO_URL. The empty
     * LectionListInfo is the payload the Result starts with; it is replaced only if both lists
     * parse successfully.
     */
    public Result<LectionListInfo> getLectionListInfo() {
        DownloaderTemplate<LectionListInfo> template = new DownloaderTemplate<LectionListInfo>(mContext);
        LectionListInfo lectionListInfo = new LectionListInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", ZoneDownloader.GET_LECTION_LIST);
        Result<LectionListInfo> output = getLectionListServerData(params,
                ZoneDownloader.HERO_URL,
                lectionListInfo,
                new TypeToken<Result<LectionListInfo>>() {
                });
        return output;
    }

    /**
     * Returns at once with the Result built around t if mDownloader.checkError reports a problem,
     * so no request is made in that case. Otherwise the Result is filled in order: code, then msg,
     * then the parsed payload. Code and msg stay set even when the payload is later rejected with
     * error code 1003.
     */
    public Result<LectionListInfo> getLectionListServerData(Map<String, String> params, String url, LectionListInfo t, TypeToken<Result<LectionListInfo>> typeToken) {
        Result<LectionListInfo> result = new Result<LectionListInfo>(t);
        if (mDownloader.checkError(result)) {
            return result;
        }
        // 获取json内容
        String jsonstrings = mDownloader.getJsonContentGZip(url, params, (short) 1);
        // The null check changes only the log text; the request above has already been sent with
        // whatever params held.
        if (params == null) {
            Log.d("接口API:", url + "\n" + jsonstrings);
        } else {
            Log.d("接口API:", url + "\n" + params.toString() + "\n" + jsonstrings);
        }
        try {
            // A body that is not a JSON object throws here and lands in the catch below, which
            // sets error code 1003.
            JSONObject jo = new JSONObject(jsonstrings);
            if (jo.has("code")) {
                result.setCode(jo.optInt("code"));
            }
            if (jo.has("msg")) {
                result.setMsg(jo.optString("msg"));
            }
            // If "result" is absent, neither setResult nor setErrorCode is called, so the caller
            // sees only the code and msg copied above.
            if (jo.has("result")) {
                // optString returns the nested value as JSON text, which lets each parser re-read
                // it on its own. A value that does not parse as an object makes both parsers
                // return empty lists, which fails the size check below.
                String tempResult = jo.optString("result");
                ArrayList<FilterItemBean> filterItemBeanArrayList = parseFilterList(tempResult);
                ArrayList<HeroItemBean> heroItemBeanArrayList = parseHeroList(tempResult);
                // Example: a reply with two valid filter groups but no lections_list gives a null
                // hero list, so error code 1003 is set and setResult is never called.
                if (filterItemBeanArrayList != null && filterItemBeanArrayList.size() > 0 && heroItemBeanArrayList != null && heroItemBeanArrayList.size() > 0) {
                    result.setResult(new LectionListInfo(filterItemBeanArrayList, heroItemBeanArrayList));
                } else {
                    // 服务器内容错误
                    result.setErrorCode(1003);
                }
            }
        } catch (Exception e) {
            // Any exception thrown while reading code, msg or result ends up here.
            result.setErrorCode(1003);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when filter_box is missing, is not an array or is empty. Otherwise it returns
     * only the complete groups, which may be none. If an exception occurs, it returns whatever
     * list was built so far; this is empty when the text itself does not parse.
     */
    private ArrayList<FilterItemBean> parseFilterList(String tempResult) {
        Log.d("LectionLog", "run parseFilterList");
        ArrayList<FilterItemBean> filterItemBeanArrayList = new ArrayList<>();
        try {
            JSONObject reObj = new JSONObject(tempResult);
            if (reObj != null && reObj.has("filter_box")) {
                JSONArray jsonArray = reObj.optJSONArray("filter_box");
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList<KVBean> kvBeanArrayList = new ArrayList<>();
                    String key = null;
                    String value = null;
                    // Each element of filter_box becomes at most one FilterItemBean.
                    // kvBeanArrayList is recreated for each element, so pairs never carry over
                    // from one group to the next.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        kvBeanArrayList = new ArrayList<>();
                        String type = null;
                        String name = null;
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            if (obj.has("type")) {
                                type = obj.optString("type");
                            }
                            if (obj.has("name")) {
                                name = obj.optString("name");
                            }
                            if (obj.has("data")) {
                                JSONArray jsonArrayInner = obj.optJSONArray("data");
                                // Entries in data that are not objects are skipped. Each object
                                // entry adds one KVBean.
                                if (jsonArrayInner != null && jsonArrayInner.length() > 0) {
                                    for (int j = 0; j < jsonArrayInner.length(); j++) {
                                        JSONObject objInner = jsonArrayInner.optJSONObject(j);
                                        if (objInner != null) {
                                            if (objInner.has("key")) {
                                                key = objInner.optString("key");
                                            }
                                            if (objInner.has("value")) {
                                                value = objInner.optString("value");
                                            }
                                            kvBeanArrayList.add(new KVBean(key, value));
                                        }
                                    }
                                }
                            }
                            // Example: {"type":"t","name":"n","data":[{"key":"a","value":"b"}]}
                            // yields FilterItemBean("lection_filter","t","n",[KVBean("a","b")]).
                            // The same element with an empty data array is dropped, because it
                            // needs at least one pair and a type and name that
                            // StringUtil.isNullOrEmpty does not flag.
                            if (!StringUtil.isNullOrEmpty(type) && !StringUtil.isNullOrEmpty(name) && kvBeanArrayList != null && kvBeanArrayList.size() > 0) {
                                filterItemBeanArrayList.add(new FilterItemBean("lection_filter", type, name, kvBeanArrayList));
                            }
                        }
                    }
                } else {
                    // Returning null rather than an empty list marks the section as absent. The
                    // caller treats both cases as a failure.
                    filterItemBeanArrayList = null;
                }
            } else {
                filterItemBeanArrayList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterItemBeanArrayList;
    }

    /**
     * Follows the same contract as parseFilterList, applied to lections_list: null when the
     * section is missing or empty, only complete items otherwise, and a partial list if an
     * exception occurs.
     */
    private ArrayList<HeroItemBean> parseHeroList(String tempResult) {
        Log.d("LectionLog", "run parseHeroList");
        ArrayList<HeroItemBean> heroItemBeanArrayList = new ArrayList<>();
        try {
            JSONObject reObj = new JSONObject(tempResult);
            if (reObj != null && reObj.has("lections_list")) {
                JSONArray jsonArray = reObj.optJSONArray("lections_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList<String> stringArrayList = new ArrayList<>();
                    // stringArrayList is recreated for each lection, so filter values belong only
                    // to the element they were read from.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stringArrayList = new ArrayList<>();
                        String id = null;
                        String name = null;
                        String img = null;
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            if (obj.has("id")) {
                                id = obj.optString("id");
                            }
                            if (obj.has("name")) {
                                name = obj.optString("name");
                            }
                            if (obj.has("img")) {
                                img = obj.optString("img");
                            }
                            if (obj.has("filter_value")) {
                                JSONArray jsonArrayInner = obj.optJSONArray("filter_value");
                                if (jsonArrayInner != null && jsonArrayInner.length() > 0) {
                                    for (int j = 0; j < jsonArrayInner.length(); j++) {
                                        // optString turns numeric entries into text, so filter
                                        // values such as 3 are stored as "3".
                                        String filter_value = jsonArrayInner.optString(j);
                                        if (filter_value != null) {
                                            stringArrayList.add(filter_value);
                                        }
                                    }
                                }
                            }
                            // A lection is kept only if id, name and img are all non-empty and it
                            // carries at least one filter value. Example: an item with no img is
                            // dropped even if its other fields are valid.
                            if (!StringUtil.isNullOrEmpty(id) && !StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(img) && stringArrayList != null && stringArrayList.size() > 0) {
                                // The constructor takes img before name, which is not the order in
                                // which they are read above.
                                heroItemBeanArrayList.add(new HeroItemBean("lection_filter", id, img, name, stringArrayList));
                            }
                        }
                    }
                } else {
                    heroItemBeanArrayList = null;
                }
            } else {
                heroItemBeanArrayList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return heroItemBeanArrayList;
    }
}
