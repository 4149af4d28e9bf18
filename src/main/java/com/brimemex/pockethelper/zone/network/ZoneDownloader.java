/*
 * Builds request parameters for the hero API and passes every fetch to
 * DownloaderTemplate.getBbsServerData. Each method creates a fresh template and an empty payload
 * bean. It puts the service name under "c_service", adds any ids or paging values, and passes an
 * anonymous TypeToken subclass so Gson can see the Result's full generic type at runtime. Every
 * method except getFloatItemDetail posts to HERO_URL; that one takes both the URL and the service
 * name from its caller. The fields are set only in the constructor, and no method depends on
 * another having run first.
 */
package com.brimemex.pockethelper.zone.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.Downloader;
import com.brimemex.base.network.httpurlconnection.DownloaderTemplate;
import com.brimemex.pockethelper.zone.store.FlashImageInfo;
import com.brimemex.pockethelper.zone.store.FlyMaterialInfo;
import com.brimemex.pockethelper.zone.store.HeroCompareInfo;
import com.brimemex.pockethelper.zone.store.HeroListInfo;
import com.brimemex.pockethelper.zone.store.LineupRecommendInfo;
import com.brimemex.pockethelper.zone.store.MatchListInfo;
import com.brimemex.pockethelper.zone.store.bean.FloatItemBean;

import java.util.HashMap;
import java.util.Map;

public class ZoneDownloader {
    /**
     * Context passed to each DownloaderTemplate the methods create.
     */
    private Context mContext;
    /**
     * Assigned once in the constructor.
     */
    private Downloader mDownloader;
    /**
     * The single endpoint for the methods below; requests are told apart only by the c_service
     * value sent with them.
     */
    public static final String HERO_URL = "http://zone.example/ldxy/hero_api";
    /**
     * The constants from here down are the c_service values sent to HERO_URL.
     * LectionListDownloader also reads HERO_URL and GET_LECTION_LIST.
     */
    public static final String GET_HERO_DETAIL = "get_hero_detail";
    public static final String GET_HERO_LIST = "get_hero_list";
    public static final String GET_HERO_MATCH = "get_hero_match";
    public static final String GET_HERO_COMPARE = "get_hero_compare";
    /**
     * The string actually sent for lineup recommendations is "get_zudui". Callers should use the
     * constant rather than a literal.
     */
    public static final String GET_LINEUP_RECOMMEND = "get_zudui";
    public static final String GET_RACE_DETAIL = "get_race_detail";
    public static final String GET_LECTION_LIST = "get_lection_list";
    public static final String GET_LECTION_DETAIL = "get_lection_detail";
    public static final String GET_GOOD_LIST = "get_good_list";
    public static final String GET_GOOD_DETAIL = "get_good_detail";
    public static final String GET_FLASH_IMAGE = "flash_img";
    public static final String GET_FLY_MATERIAL = "get_fly_material";

    public ZoneDownloader(Context context) {
        mContext = context;
        mDownloader = new Downloader(mContext);
    }

    /**
     * The caller chooses both the endpoint and the service name; the id always goes under the key
     * "item_id".
     */
    public Result<FloatItemBean> getFloatItemDetail(String itemId, String url, String api) {
        DownloaderTemplate<FloatItemBean> template = new DownloaderTemplate<FloatItemBean>(mContext);
        FloatItemBean floatItemBean = new FloatItemBean();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", api);
        params.put("item_id", itemId);
        Result<FloatItemBean> output =  template.getBbsServerData(params, url, floatItemBean, new TypeToken<Result<FloatItemBean>>(){});
        return output;
    }

    /**
     * Sends the id under "lection_id" rather than "item_id", so it is not interchangeable with
     * getFloatItemDetail.
     */
    public Result<FloatItemBean> getLectionFloatItemDetail(String itemId) {
        DownloaderTemplate<FloatItemBean> template = new DownloaderTemplate<FloatItemBean>(mContext);
        FloatItemBean floatItemBean = new FloatItemBean();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_LECTION_DETAIL);
        params.put("lection_id", itemId);
        Result<FloatItemBean> output =  template.getBbsServerData(params, HERO_URL, floatItemBean, new TypeToken<Result<FloatItemBean>>(){});
        return output;
    }

    /**
     * Sends the id under "good_id" to the goods detail service.
     */
    public Result<FloatItemBean> getGoodFloatItemDetail(String itemId) {
        DownloaderTemplate<FloatItemBean> template = new DownloaderTemplate<FloatItemBean>(mContext);
        FloatItemBean floatItemBean = new FloatItemBean();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_GOOD_DETAIL);
        params.put("good_id", itemId);
        Result<FloatItemBean> output =  template.getBbsServerData(params, HERO_URL, floatItemBean, new TypeToken<Result<FloatItemBean>>(){});
        return output;
    }

    /**
     * Uses the same service as LectionListDownloader.getLectionListInfo, but the reply is decoded
     * by the template into HeroListInfo instead of being parsed by hand into filters and lections.
     */
    public Result<HeroListInfo> getLectionListInfo() {
        DownloaderTemplate<HeroListInfo> template = new DownloaderTemplate<HeroListInfo>(mContext);
        HeroListInfo heroListInfo = new HeroListInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_LECTION_LIST);
        Result<HeroListInfo> output =  template.getBbsServerData(params,
                HERO_URL,
                heroListInfo,
                new TypeToken<Result<HeroListInfo>>(){});
        return output;
    }

    /**
     * Goods lists are also decoded into HeroListInfo, the same payload type used for lection
     * lists.
     */
    public Result<HeroListInfo> getGoodListInfo() {
        DownloaderTemplate<HeroListInfo> template = new DownloaderTemplate<HeroListInfo>(mContext);
        HeroListInfo heroListInfo = new HeroListInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_GOOD_LIST);
        Result<HeroListInfo> output =  template.getBbsServerData(params,
                HERO_URL,
                heroListInfo,
                new TypeToken<Result<HeroListInfo>>(){});
        return output;
    }

    /**
     * hero_ids is sent exactly as given, in a single parameter; any joining of several ids must
     * happen in the caller.
     */
    public Result<LineupRecommendInfo> getLineupRecommendInfo(String hero_ids) {
        DownloaderTemplate<LineupRecommendInfo> template = new DownloaderTemplate<LineupRecommendInfo>(mContext);
        LineupRecommendInfo lineupRecommendInfo = new LineupRecommendInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_LINEUP_RECOMMEND);
        params.put("hero_ids", hero_ids);
        Result<LineupRecommendInfo> output =  template.getBbsServerData(params,
                HERO_URL,
                lineupRecommendInfo,
                new TypeToken<Result<LineupRecommendInfo>>(){});
        return output;
    }

    /**
     * The GET_HERO_DETAIL reply is decoded into FlyMaterialInfo, the same type that
     * getFlyMaterialInfo returns.
     */
    public Result<FlyMaterialInfo> getHeroDetailInfo(String hero_id) {
        DownloaderTemplate<FlyMaterialInfo> template = new DownloaderTemplate<FlyMaterialInfo>(mContext);
        FlyMaterialInfo flyMaterialInfo = new FlyMaterialInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_HERO_DETAIL);
        params.put("hero_id", hero_id);
        Result<FlyMaterialInfo> output =  template.getBbsServerData(params,
                HERO_URL,
                flyMaterialInfo,
                new TypeToken<Result<FlyMaterialInfo>>(){});
        return output;
    }

    /**
     * Same parameters as getHeroDetailInfo; only the c_service value differs.
     */
    public Result<FlyMaterialInfo> getFlyMaterialInfo(String hero_id) {
        DownloaderTemplate<FlyMaterialInfo> template = new DownloaderTemplate<FlyMaterialInfo>(mContext);
        FlyMaterialInfo flyMaterialInfo = new FlyMaterialInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_FLY_MATERIAL);
        params.put("hero_id", hero_id);
        Result<FlyMaterialInfo> output =  template.getBbsServerData(params,
                HERO_URL,
                flyMaterialInfo,
                new TypeToken<Result<FlyMaterialInfo>>(){});
        return output;
    }

    /**
     * The paging values down_offset and limit travel as strings and are not checked here; zrlb is
     * passed along unchanged.
     */
    public Result<MatchListInfo> getMatchListInfo(String hero_id, String down_offset, String limit, String zrlb) {
        DownloaderTemplate<MatchListInfo> template = new DownloaderTemplate<MatchListInfo>(mContext);
        MatchListInfo matchListInfo = new MatchListInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_HERO_MATCH);
        params.put("hero_id", hero_id);
        params.put("down_offset", down_offset);
        params.put("limit", limit);
        params.put("zrlb", zrlb);
        Result<MatchListInfo> output =  template.getBbsServerData(params,
                HERO_URL,
                matchListInfo,
                new TypeToken<Result<MatchListInfo>>(){});
        return output;
    }

    /**
     * Both hero ids are sent under separate keys, hero1_id and hero2_id, in a single request.
     */
    public Result<HeroCompareInfo> getHeroCompareInfo(String hero1_id, String hero2_id) {
        DownloaderTemplate<HeroCompareInfo> template = new DownloaderTemplate<HeroCompareInfo>(mContext);
        HeroCompareInfo heroCompareInfo = new HeroCompareInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_HERO_COMPARE);
        params.put("hero1_id", hero1_id);
        params.put("hero2_id", hero2_id);
        Result<HeroCompareInfo> output =  template.getBbsServerData(params,
                HERO_URL,
                heroCompareInfo,
                new TypeToken<Result<HeroCompareInfo>>(){});
        return output;
    }

    /**
     * Sends only c_service.
     */
    public Result<FlashImageInfo> getFlashImageInfo() {
        DownloaderTemplate<FlashImageInfo> template = new DownloaderTemplate<FlashImageInfo>(mContext);
        FlashImageInfo flashImageInfo = new FlashImageInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("c_service", GET_FLASH_IMAGE);
        Result<FlashImageInfo> output =  template.getBbsServerData(params,
                HERO_URL,
                flashImageInfo,
                new TypeToken<Result<FlashImageInfo>>(){});
        return output;
    }
}
