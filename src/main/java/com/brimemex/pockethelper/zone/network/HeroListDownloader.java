/*
 * Downloads the hero list and splits its JSON into filter definitions and hero entries, which are
 * packed together into a HeroListInfo. getHeroListInfo supplies the request parameters and the
 * endpoint. getHeroListServerData fetches gzip JSON through the Downloader, copies code and msg,
 * and passes the same result string to parseFilterList and parseHeroList. The two parsers work on
 * their own and each re-parses that string. The Result is filled only when both return non-empty
 * lists, and error code 1003 is set otherwise.
 */
package com.brimemex.pockethelper.zone.network;

import android.content.Context;
import android.util.Log;

import com.androidplus.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.Downloader;
import com.brimemex.base.network.httpurlconnection.DownloaderTemplate;
import com.brimemex.pockethelper.zone.store.HeroListInfo;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;
import com.brimemex.pockethelper.zone.store.bean.KVBean;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeroListDownloader {
    /**
     * Used to build a DownloaderTemplate per call, alongside the shared Downloader.
     */
    private Context mContext;
    private Downloader mDownloader;

    public HeroListDownloader(Context mContext) {
        this.mContext = mContext;
        this.mDownloader = new Downloader(mContext);
    }

    /**
     * Starts from an empty HeroListInfo, so the Result carries a non-null payload even when
     * parsing fails.
     */
    public Result<HeroListInfo> getHeroListInfo() {
        DownloaderTemplate<HeroListInfo> downloaderTemplate = new DownloaderTemplate<HeroListInfo>(mContext);
        HeroListInfo heroListInfo = new HeroListInfo();
        // 请求参数，不带登录信息
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c_service", "get_hero_list");

        Result<HeroListInfo> result = getHeroListServerData(params, "http://api.herodata.example/ldxy/hero_api",
                heroListInfo, new TypeToken<Result<HeroListInfo>>() {
                });


        return result;
    }

    /**
     * Unlike the detail download, this makes no second checkError call on the fetched text before
     * parsing it. A null or malformed body therefore ends up in the catch block as error code
     * 1003.
     */
    public Result<HeroListInfo> getHeroListServerData(Map<String, String> parames, String url, HeroListInfo t, TypeToken<Result<HeroListInfo>> typeToken) {
        Result<HeroListInfo> result = new Result<HeroListInfo>(t);

        if (!mDownloader.checkError(result)) {
            // Fetches the endpoint with the parameters through the Downloader's gzip JSON call.
            String json = mDownloader.getJsonContentGZip(url, parames, (short) 1);
            if (parames == null) {
                Log.d("接口API:", url + "\n" + json);
            } else {
                Log.d("接口API:", url + "\n" + parames.toString() + "\n" + json);
            }

            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("code"))
                    result.setCode(jsonObject.optInt("code"));
                if (jsonObject.has("msg"))
                    result.setMsg(jsonObject.optString("msg"));
                // If "result" is missing, no error code is set and the initial HeroListInfo is
                // returned as is.
                if (jsonObject.has("result")) {
                    String tempResult = jsonObject.optString("result");
                    // Both parsers receive the same JSON text of the result object and read
                    // separate keys from it: filter_box and heros_list.
                    ArrayList<FilterItemBean> filterItemBeanArrayList = parseFilterList(tempResult);
                    ArrayList<HeroItemBean> heroItemBeanArrayList = parseHeroList(tempResult);

                    // A null list from either parser, meaning its key was missing or its array was
                    // empty, or a list left empty after filtering, counts as failure.
                    if (filterItemBeanArrayList != null && filterItemBeanArrayList.size() > 0 && heroItemBeanArrayList != null && heroItemBeanArrayList.size() > 0) {
                        result.setResult(new HeroListInfo(filterItemBeanArrayList, heroItemBeanArrayList));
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
     * Returns null when filter_box is absent or is not a non-empty array, and otherwise a list of
     * kept entries, which may be empty. If an exception is thrown, it is caught here and the list
     * built so far is returned.
     */
    private ArrayList<FilterItemBean> parseFilterList(String tempResult) {
        Log.d("HeroListParser", "run parseFilterList");
        ArrayList<FilterItemBean> filterItemBeanArrayList = new ArrayList<FilterItemBean>();
        String type = null;
        String name = null;
        ArrayList<KVBean> data = new ArrayList<KVBean>();
        String key = null;
        String value = null;
        try {
            JSONObject reObj = new JSONObject(tempResult);
            if (reObj != null && reObj.has("filter_box")) {
                JSONArray jsonArray = reObj.optJSONArray("filter_box");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // data, type and name are reset for each filter so that values from one
                        // entry never reach the next.
                        data = new ArrayList<KVBean>();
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
                                            // Each object in "data" becomes a KVBean, even when it
                                            // has no key or value field.
                                            KVBean kvBean = new KVBean(key, value);
                                            data.add(kvBean);
                                        }
                                    }
                                }
                            }

                            // An entry is kept only if type and name pass the
                            // StringUtil.isNullOrEmpty checks and it has at least one pair. For
                            // example, {"type":"t","name":"n","data":[]} is dropped.
                            if (!StringUtil.isNullOrEmpty(type) && !StringUtil.isNullOrEmpty(name) && data != null && data.size() > 0) {
                                FilterItemBean filterItemBean = new FilterItemBean("hero_filter", type, name, data);
                                filterItemBeanArrayList.add(filterItemBean);
                            }
                        }
                    }
                } else {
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
     * Works like parseFilterList but reads heros_list. It returns null when that array is missing
     * or empty, and otherwise the heroes that pass the field checks.
     */
    private ArrayList<HeroItemBean> parseHeroList(String tempResult) {
        Log.d("HeroListParser", "run parseHeroList");
        ArrayList<HeroItemBean> heroItemBeanArrayList = new ArrayList<HeroItemBean>();
        String id = null;
        String name = null;
        String img = null;
        ArrayList<String> filter_value = new ArrayList<String>();
        try {
            JSONObject reObj = new JSONObject(tempResult);
            if (reObj != null && reObj.has("heros_list")) {
                JSONArray jsonArray = reObj.optJSONArray("heros_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The per-hero fields are cleared at the start of each pass, so a hero
                        // without a field cannot inherit it from the hero before it.
                        filter_value = new ArrayList<String>();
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
                                        // optString turns non-string values into text. For
                                        // example, a filter_value of [3,7] is stored as "3" and
                                        // "7".
                                        String filter_value_id = jsonArrayInner.optString(j);
                                        if (filter_value_id != null) {
                                            filter_value.add(filter_value_id);
                                        }
                                    }
                                }
                            }

                            // A hero is kept only when id, name and img pass the emptiness checks
                            // and it lists at least one filter value; otherwise it is silently
                            // left out.
                            if (!StringUtil.isNullOrEmpty(id) && !StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(img) && filter_value != null && filter_value.size() > 0) {
                                HeroItemBean heroItemBean = new HeroItemBean("hero_filter", id, img, name, filter_value);
                                heroItemBeanArrayList.add(heroItemBean);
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
