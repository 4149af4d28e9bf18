/*
 * Fetches the home content through HomeDownloader and DownloaderTemplate against StubServer and
 * checks the outcomes the screens branch on. A good reply must mirror home_content.json zone for
 * zone. No network must give ERROR_NET. An empty or non-JSON reply must give ERROR_NO_RESULT on
 * either read path. get() builds a DownloaderTemplate directly, so any URL can go through the app
 * path or the forum path with empty params.
 */
package com.brimemex.pockethelper.home.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.DownloaderTemplate;
import com.brimemex.pockethelper.home.bean.HomeDataResult;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.Data;
import stubserver.StubServer;

/** The home content through the real transport, and the error paths the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class HomeDownloaderTest {
    /**
     * The Robolectric application, whose ConnectivityManager the no-network test changes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before the downloads.
        StubServer.start();
    }

    @Test
    public void homeContentHoldsTheZonesOfTheServerData() throws Exception {
        Result<HomeDataResult> result = new HomeDownloader(context).getHomeContent();

        assertTrue(result.isHasReturnValidCode());
        JsonArray zones = Data.load("home/home_content.json").getAsJsonObject().getAsJsonArray("zone_list");
        // The zone count, and then each zone's type and data count at the same index, must match
        // the file, so order is checked too.
        assertEquals(zones.size(), result.getResult().getZone_list().size());
        for (int i = 0; i < zones.size(); i++) {
            HomeDataResult.HomeZoneBean zone = result.getResult().getZone_list().get(i);
            assertEquals(zones.get(i).getAsJsonObject().get("type").getAsString(), zone.getType());
            assertEquals(zones.get(i).getAsJsonObject().getAsJsonArray("datas").size(), zone.getDatas().size());
        }
    }

    @Test
    public void withoutNetworkNoRequestIsMade() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are nulled, so neither Wi-Fi nor mobile counts as connected.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, null);
        }

        Result<HomeDataResult> result = new HomeDownloader(context).getHomeContent();

        // The error code must be ERROR_NET, and the result must not count as a valid reply.
        assertEquals(Result.ERROR_NET, result.getErrorCode());
        assertFalse(result.isHasReturnValidCode());
    }

    @Test
    public void anEmptyOrUnparsableReplyGivesNoResult() {
        // An unknown action, and an image read by both paths, must all end as ERROR_NO_RESULT
        // rather than as parse failures.
        assertEquals(Result.ERROR_NO_RESULT, get("http://cms.example/ldxy/cms_api/no_such_action", false).getErrorCode());
        assertEquals(Result.ERROR_NO_RESULT, get("http://images.example/home/head_1.png", false).getErrorCode());
        assertEquals(Result.ERROR_NO_RESULT, get("http://images.example/home/head_1.png", true).getErrorCode());
    }

    @Test
    public void theForumPathReadsAPlainReply() {
        // The forum path reads the home content URL and must still yield a parsed, non-empty zone
        // list.
        Result<HomeDataResult> result = get(HomeDownloader.GET_HOME_CONTENT, true);

        assertTrue(result.isHasReturnValidCode());
        assertFalse(result.getResult().getZone_list().isEmpty());
    }

    private Result<HomeDataResult> get(String url, boolean forumPath) {
        DownloaderTemplate<HomeDataResult> template = new DownloaderTemplate<HomeDataResult>(context);
        TypeToken<Result<HomeDataResult>> type = new TypeToken<Result<HomeDataResult>>() {
        };
        HashMap<String, String> params = new HashMap<String, String>();
        // forumPath picks getBbsServerData, otherwise getAppServerData; both take the same params,
        // result object and TypeToken.
        return forumPath ? template.getBbsServerData(params, url, new HomeDataResult(), type)
                : template.getAppServerData(params, url, new HomeDataResult(), type);
    }
}
