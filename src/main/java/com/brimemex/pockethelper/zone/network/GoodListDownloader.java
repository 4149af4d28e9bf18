/*
 * Fetches the get_good_list response and parses its result into filter groups from filter_box and
 * items from goods_list, wrapped in a GoodListInfo. getGoodListInfo builds the request parameters
 * and delegates to getGoodListServerData. That method checks the downloader, fetches gzip JSON,
 * and copies code and msg. It then runs both private parsers on the same result string. The result
 * only carries a new GoodListInfo when both parsed lists are non-empty. Otherwise, or when parsing
 * throws, errorCode is set to 1003.
 */
package com.brimemex.pockethelper.zone.network;

import android.content.Context;
import android.util.Log;

import com.androidplus.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.Downloader;
import com.brimemex.base.network.httpurlconnection.DownloaderTemplate;
import com.brimemex.pockethelper.zone.store.GoodListInfo;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;
import com.brimemex.pockethelper.zone.store.bean.KVBean;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodListDownloader {
	private Context mContext;
	/**
	 * One Downloader per instance, used both for the pre-request error check and for the fetch
	 * itself.
	 */
	private Downloader mDownloader;

	public GoodListDownloader(Context context) {
		mContext = context;
		mDownloader = new Downloader(mContext);
	}

	public Result<GoodListInfo> getGoodListInfo() {
		new DownloaderTemplate<GoodListInfo>(mContext);
		// Empty starting payload; it stays in the result whenever parsing does not succeed or the
		// response lacks a result key.
		GoodListInfo goodListInfo = new GoodListInfo();
		HashMap<String, String> parames = new HashMap<String, String>();
		// c_service selects the server operation; it is the only parameter sent.
		parames.put("c_service", "get_good_list");
		Result<GoodListInfo> pageData = getGoodListServerData(parames, "http://api.example/ldxy/hero_api",
				goodListInfo, new TypeToken<Result<GoodListInfo>>() {
				});
		return pageData;
	}

	public Result<GoodListInfo> getGoodListServerData(Map<String, String> parames, String url,
			GoodListInfo goodListInfo, TypeToken<Result<GoodListInfo>> token) {
		Result<GoodListInfo> result = new Result<GoodListInfo>(goodListInfo);
		// The request is sent only when checkError returns false for this result; otherwise the
		// result goes back with its starting payload and no network call.
		if (!mDownloader.checkError(result)) {
			String jsonStr = mDownloader.getJsonContentGZip(url, parames, (short) 1);
			if (parames == null) {
				// Logs the URL, parameters when present, and the raw body for every call.
				Log.d("接口API:", url + "\n" + jsonStr);
			} else {
				Log.d("接口API:", url + "\n" + parames.toString() + "\n" + jsonStr);
			}
            String tempResult;
			try {
				// A missing or non-JSON body throws here and lands in the catch, which sets
				// errorCode 1003.
				JSONObject object = new JSONObject(jsonStr);

                // code and msg are copied only when present, so the result keeps its own defaults
                // for absent keys.
                if (object.has("code")) {
                    result.setCode(object.optInt("code"));
                }

                if (object.has("msg")) {
                    result.setMsg(object.optString("msg"));
                }

                // Without a result key neither parser runs and no error code is set, so the caller
                // gets the starting empty GoodListInfo.
                if (object.has("result")) {
                    // The nested object is taken back as a string, and each parser builds its own
                    // JSONObject from it.
                    tempResult = object.optString("result");
                    ArrayList<FilterItemBean> filterHeroList = parseFilterList(tempResult);
                    ArrayList<HeroItemBean> heroList = parseHeroList(tempResult);
                    // Both lists must be non-empty. Example: two valid filter groups with an empty
                    // goods_list leaves heroList empty, so the result gets 1003 and no new
                    // payload.
                    if(filterHeroList != null && filterHeroList.size() > 0&& heroList != null && heroList.size() > 0){
                        result.setResult(new GoodListInfo(filterHeroList, heroList));
                    } else {
                        result.setErrorCode(1003);
                    }
                }
            } catch (Exception e) {
                result.setErrorCode(1003);
                e.printStackTrace();
            }
		}
		return result;
	}

    /**
     * Returns null when filter_box is absent or empty, and a list of valid groups otherwise. If
     * tempResult is not a JSON object, the catch returns the still-empty list, which the caller
     * also rejects.
     */
    private  ArrayList<FilterItemBean> parseFilterList(String tempResult){
        String type = null;
        String name = null;
        String key = null;
        String value = null;
        Log.d("ZipengS", "run parseFilterList");
        ArrayList<FilterItemBean> filterItemBeanArrayList = new ArrayList<FilterItemBean>();
        ArrayList<KVBean> kvBeanArrayList = new ArrayList<KVBean>();

        try {
            JSONObject reObj = new JSONObject(tempResult);
            if(reObj != null && reObj.has("filter_box")) {
                JSONArray jsonArray = reObj.optJSONArray("filter_box");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A fresh pair list per group, so each FilterItemBean owns its own data
                        // list.
                        kvBeanArrayList = new ArrayList<KVBean>();
                        type = null;
                        name = null;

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
                                            // One KVBean is added per object entry in data;
                                            // non-object entries are skipped.
                                            kvBeanArrayList.add(new KVBean(key, value));
                                        }
                                    }
                                }
                            }
                            // A group is kept only with non-empty type and name and at least one
                            // pair. Example: type "hero" with an empty data array is dropped.
                            // Every kept group is tagged good_filter.
                            if (!StringUtil.isNullOrEmpty(type) && !StringUtil.isNullOrEmpty(name) && kvBeanArrayList != null && kvBeanArrayList.size() > 0) {
                                filterItemBeanArrayList.add(new FilterItemBean("good_filter", type, name, kvBeanArrayList));
                            }
                        }
                    }
                } else {
                    // Null here, like an empty list, makes the caller set errorCode 1003.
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
     * Mirrors parseFilterList for goods_list. It returns null when the array is absent or empty,
     * and the list built so far if parsing throws.
     */
    private  ArrayList<HeroItemBean> parseHeroList(String tempResult){
        Log.d("ZipengS", "run parseHeroList");
        String id = null;
        String name = null;
        String img = null;
        String filter_value = null;
        ArrayList<HeroItemBean> heroItemBeanArrayList = new ArrayList<HeroItemBean>();
        ArrayList<String> stringArrayList = new ArrayList<String>();

        try {
            JSONObject reObj = new JSONObject(tempResult);
            if(reObj != null && reObj.has("goods_list")) {
                JSONArray jsonArray = reObj.optJSONArray("goods_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A fresh filter value list per item, so items never share the same list.
                        stringArrayList = new ArrayList<String>();
                        id = null;
                        name = null;
                        img = null;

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
                                        // Each array slot is taken as a string and collected as
                                        // one of the item's filter values.
                                        filter_value = jsonArrayInner.optString(j);
                                        if(filter_value != null){
                                            stringArrayList.add(filter_value);
                                        }
                                    }
                                }
                            }
                            // An item is kept only with non-empty id, name and img and at least
                            // one filter value. Note the constructor receives img before name.
                            if (!StringUtil.isNullOrEmpty(id) && !StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(img) && stringArrayList != null && stringArrayList.size() > 0) {
                                heroItemBeanArrayList.add(new HeroItemBean("good_filter", id, img, name, stringArrayList));
                            }
                        }
                    }
                } else {
                    // Null here leads the caller to set errorCode 1003, the same as an empty list.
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
