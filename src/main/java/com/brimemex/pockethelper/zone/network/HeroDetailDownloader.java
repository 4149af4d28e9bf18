/*
 * Fetches one hero's detail page from the hero API and turns its JSON into a list of typed content
 * boxes. getHeroDetail builds the request parameters and hands them to getHeroDetailServerData.
 * That method sends the request through a DownloaderTemplate, copies the response's code and msg
 * into a Result, and then maps each entry of result.zone_list to an InfoBoxBean, TextBoxBean,
 * AttributeBoxBean or ImageBoxBean using Gson. Both methods share the Context and Downloader set
 * up in the constructor.
 */
package com.brimemex.pockethelper.zone.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.Downloader;
import com.brimemex.base.network.httpurlconnection.DownloaderTemplate;
import com.brimemex.pockethelper.zone.store.bean.BaseBoxBean;
import com.brimemex.pockethelper.zone.store.bean.attributebox.AttributeBoxBean;
import com.brimemex.pockethelper.zone.store.bean.imagebox.ImageBoxBean;
import com.brimemex.pockethelper.zone.store.bean.infobox.InfoBoxBean;
import com.brimemex.pockethelper.zone.store.bean.textbox.TextBoxBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeroDetailDownloader {
    public static final String GET_HERO_DETAIL = "get_hero_detail";
    /**
     * Fixed JSON sample built as one concatenated literal. It uses the same code/msg/result
     * envelope that getHeroDetailServerData reads, but its result holds a "content" array of
     * numbered sections rather than a "zone_list" array.
     */
    public static final String TEST_DATA="{\"code\":0,\"msg\":\"\"," +
            "\"result\":{" +
            "\"content\":[" +
            "{\"type\":1," +
            "\"detail\":\"头图\"," +
            "\"datas\":" +
            "[" +
            "{\"hero_id\":1,\"hero_name\":\"某某英雄\",\"article_id\":143946,\"image_path\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg\",\"type\":1,\"article_url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html\"}," +
            "{\"hero_id\":1,\"hero_name\":\"某某英雄\",\"article_id\":143946,\"image_path\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg\",\"type\":2,\"article_url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html\"}," +
            "{\"hero_id\":55,\"hero_name\":\"某某英雄\",\"article_id\":143946,\"image_path\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg\",\"type\":1,\"article_url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html\"}" +
            "]" +
            "},{\"type\":2,\"detail\":\"功能 \",\"datas\":" +
            "[" +
            "{\"fid\":\"1\",\"has_new\":\"1\",\"title\":\"智能组队\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"update_time\":145111232323}," +
            "{\"fid\":\"2\",\"has_new\":\"0 \",\"title\":\"英雄资料\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"update_time\":145111232323}," +
            "{\"fid\":\"3\",\"has_new\":\"0\",\"title\":\"物品资料\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"update_time\":145111232323}," +
            "{\"fid\":\"4\",\"has_new\":\"0\",\"title\":\"英雄对比\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"update_time\":145111232323}," +
            "{\"fid\":\"5 \",\"has_new\":\"0\",\"title\":\"最强阵容\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"update_time\":145111232323}," +
            "{\"fid\":\"6 \",\"has_new\":\"0 \",\"title\":\"最强英雄\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"update_time\":145111232323}," +
            "{\"fid\":\"7 \",\"has_new\":\"1 \",\"title\":\"新手入门\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"update_time\":145111232323}" +
            "]" +
            "}," +
            "{" +
            "\"type\":3," +
            "\"detail\":\"今日焦点\"," +
            "\"datas\":" +
            "[" +
            "{\"article_id\":143946,\"digest\":\"新闻detail\",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"推荐 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":1,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"活动 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"提醒 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":3,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"公告 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":4,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_coun\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"推荐 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":1,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}" +
            "]" +
            "}," +
            "{\"type\":4,\"detail\":\"热门资讯 \",\"datas\":" +
            "[" +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-热门资讯 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-热门资讯 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-热门资讯 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-热门资讯 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}" +
            "]" +
            "}," +
            "{\"type\":5,\"detail\":\"精彩视频 \",\"datas\":" +
            "[" +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-精彩视频 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-精彩视频 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-精彩视频 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}" +
            "]" +
            "}" +
            "]"+
            "}}";


    /**
     * Kept so that each call can build a fresh DownloaderTemplate bound to the same Context.
     */
    private Context mContext;
    /**
     * Shared by every request from this instance; it does the error checks and is passed into the
     * template's fetch call.
     */
    private Downloader mDownloader;

    /**
     * The Downloader is created once here, so an instance must be built before any fetch is made.
     */
    public HeroDetailDownloader(Context mContext) {
        this.mContext = mContext;
        this.mDownloader = new Downloader(mContext);
    }

    /**
     * Returns the Result from getHeroDetailServerData unchanged. On success it holds the parsed
     * boxes; otherwise it holds the empty list it started with, plus any code, msg or error code
     * that was set.
     */
    public Result<ArrayList<BaseBoxBean>> getHeroDetail(String heroId) {
        DownloaderTemplate<ArrayList<BaseBoxBean>> downloaderTemplate = new DownloaderTemplate<ArrayList<BaseBoxBean>>(mContext);
        // 请求参数，不带登录信息
        HashMap<String, String> params = new HashMap<String, String>();
        // Names the server-side operation; the same endpoint URL serves other c_service values,
        // such as get_hero_list in HeroListDownloader.
        params.put("c_service", GET_HERO_DETAIL);
        params.put("hero_id", heroId);

        // The empty list passed here becomes the Result's initial payload, so a failed or
        // incomplete parse still returns a non-null list.
        Result<ArrayList<BaseBoxBean>> result = getHeroDetailServerData(params, "http://api.herodata.example/ldxy/hero_api",
                new ArrayList<BaseBoxBean>(), downloaderTemplate);

        return result;
    }

    /**
     * Fills the Result in stages, and each stage runs only if the one before it passed: a
     * pre-check on the Result, the fetch, a check on the raw response, and then JSON parsing. If
     * "result" or "zone_list" is absent, the Result keeps the initial list and no error code is
     * set.
     */
    public Result<ArrayList<BaseBoxBean>> getHeroDetailServerData(Map<String, String> parames, String url, ArrayList<BaseBoxBean> t, DownloaderTemplate<ArrayList<BaseBoxBean>> downloaderTemplate) {
        Result<ArrayList<BaseBoxBean>> result = new Result<ArrayList<BaseBoxBean>>(t);

        // The request is sent only when checkError reports no problem for the new Result;
        // otherwise the Result is returned untouched.
        if (!mDownloader.checkError(result)) {
            // Fetches the response body as a string, using the template together with this
            // instance's Downloader.
            String json = downloaderTemplate.getBbsServerResultString(url, parames, mDownloader);
            // Logs with or without the parameter map, so that a null map is never dereferenced by
            // toString.
            if (parames == null) {
                Log.d("接口API:", url + "\n" + json);
            } else {
                Log.d("接口API:", url + "\n" + parames.toString() + "\n" + json);
            }

            // A second check, this time against the fetched text; parsing runs only if it passes.
            if (!mDownloader.checkError(result, json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // code and msg are copied only when present, so a response without them keeps
                    // whatever defaults Result was given.
                    if (jsonObject.has("code"))
                        result.setCode(jsonObject.optInt("code"));
                    if (jsonObject.has("msg"))
                        result.setMsg(jsonObject.optString("msg"));
                    if (jsonObject.has("result")) {
                        // optString returns the "result" object's JSON text, which is then parsed
                        // again into its own JSONObject.
                        String tempResult = jsonObject.optString("result");
                        JSONObject reObj = new JSONObject(tempResult);
                        // Only a zone_list key leads to parsing; a result object without it leaves
                        // the Result's payload and error code as they were.
                        if (reObj != null && reObj.has("zone_list")) {
                            JSONArray jsonArray = reObj.optJSONArray("zone_list");
                            Gson gson = new Gson();
                            // A zone_list that is empty, or that is not an array (optJSONArray
                            // then gives null), is treated as a failure and sets error code 1003.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<BaseBoxBean> baseBoxBeanArrayList = new ArrayList<BaseBoxBean>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // The same element is read twice: as a JSONObject to inspect
                                    // "type", and as raw text for Gson to deserialize.
                                    JSONObject obj = jsonArray.optJSONObject(i);
                                    String objStr = jsonArray.optString(i);
                                    // Elements that are not objects, or that have no type, are
                                    // skipped without error.
                                    if (obj != null && obj.has("type")) {
                                        String type = obj.optString("type");
                                        // The type string chooses the bean class. For example, a
                                        // zone_list of
                                        // [{"type":"text_box",...},{"type":"video_box"}] gives a
                                        // one-element list holding a TextBoxBean, because
                                        // unmatched types are dropped.
                                        if ("info_box".equals(type)) {
                                            InfoBoxBean infoBoxBean = gson.fromJson(objStr, InfoBoxBean.class);
                                            baseBoxBeanArrayList.add(infoBoxBean);
                                        } else if ("text_box".equals(type)) {
                                            TextBoxBean textBoxBean = gson.fromJson(objStr, TextBoxBean.class);
                                            baseBoxBeanArrayList.add(textBoxBean);
                                        } else if ("attribute_box".equals(type)) {
                                            AttributeBoxBean attributeBoxBean = gson.fromJson(objStr, AttributeBoxBean.class);
                                            baseBoxBeanArrayList.add(attributeBoxBean);
                                        } else if ("image_box".equals(type)) {
                                            ImageBoxBean imageBoxBean = gson.fromJson(objStr, ImageBoxBean.class);
                                            baseBoxBeanArrayList.add(imageBoxBean);
                                        }
                                    }
                                }
                                // Stores a copy of the built list. If every element was skipped,
                                // this is an empty list and no error code is set.
                                result.setResult(new ArrayList<BaseBoxBean>(baseBoxBeanArrayList));
                            } else {
                                result.setErrorCode(1003);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or Gson failure, such as a body that is not valid JSON, is
                    // reported as error code 1003. Fields set before the failure, such as code or
                    // msg, stay on the Result.
                    result.setErrorCode(1003);
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
