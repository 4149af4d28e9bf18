/*
 * Opens the share panel from an article screen and from builders on a plain Activity. It checks
 * which channels the panel lists, that a tap shares through the right platform, and that the panel
 * closes. Showing the panel only queues an intent for ShareSDKUIShell, which Robolectric records.
 * open() then builds that activity from the caller's next started intent. Channels are found by
 * their Platform tag. The record callback collects the name of each platform it is given.
 */
package com.tortatix.tiger.sharewarpper.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDKUIShell;

import com.brimemex.pockethelper.article.ArticleDetailActivity;
import com.brimemex.pockethelper.article.bean.ArticleModel;
import com.tortatix.sharewrapper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {
    /**
     * Platform names in the order the callback saw them. JUnit 4 makes a new test instance per
     * test, so each test starts with this list empty.
     */
    private final List<String> shared = new ArrayList<String>();

    private final ShareContentCustomizeCallback record = new ShareContentCustomizeCallback() {
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            shared.add(platform.getName());
        }
    };

    /**
     * Every panel built here carries this link, image, summary and title, and reports to record.
     */
    private ShareCommonBuilder.Build build(Activity caller) {
        return new ShareCommonBuilder.Build(caller, "http://news.example/ldxy/article/1.html",
                "http://share.example/css/images/ldxy.jpg", "摘要", "标题").setCustomShareCallback(record);
    }

    /** 面板在宿主Activity里打开 */
    private static Activity open(Activity caller) {
        // getNextStartedActivity consumes the queued intent, so each open() needs its own show()
        // before it.
        return Robolectric.buildActivity(ShareSDKUIShell.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
    }

    /** 面板里的平台名，按显示顺序 */
    private static List<View> items(ViewGroup root, List<String> names) {
        List<View> list = new ArrayList<View>();
        collect(root, list, names);
        return list;
    }

    private static void collect(View v, List<View> list, List<String> names) {
        // A Platform-tagged view counts as one channel and its subtree is not walked. The
        // depth-first walk yields channels in layout order.
        if (v.getTag() instanceof Platform) {
            list.add(v);
            names.add(((TextView) v.findViewById(R.id.app_name)).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), list, names);
            }
        }
    }

    private static void idle() {
        // Runs the share completion and finish that a channel click posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void articleShareButtonOpensPanelThatSharesAndCloses() {
        ArticleModel m = new ArticleModel();
        m.setArticleId("1");
        m.setUrl("http://news.example/ldxy/article/1.html");
        Activity article = Robolectric.buildActivity(ArticleDetailActivity.class, ArticleDetailActivity.getStartIntent(
                RuntimeEnvironment.getApplication(), m, 0, "test", null)).setup().get();
        article.findViewById(com.brimemex.pockethelper.R.id.top_rightBtn).performClick();
        // The top-right button opens a menu pop-up, whose share button starts the panel.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.brimemex.pockethelper.R.id.top_shareBtn).performClick();
        Activity panel = open(article);
        List<String> names = new ArrayList<String>();
        List<View> items = items((ViewGroup) panel.findViewById(R.id.share_channal_layout), names);
        assertEquals(Arrays.asList("新浪微博", "腾讯微博", "QQ", "微信", "微信朋友圈", "QQ空间"), names);

        // The article screen's builder has no record callback, so only the close is checked here.
        items.get(0).performClick();
        idle();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void gridHidesPlatformsSharesAndCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // With QQ and Sina Weibo hidden, four channels remain. Index 1 is then the one whose
        // platform is WEIXIN.
        build(caller).setHiddenPlantformList(new ArrayList<String>(Arrays.asList(ShareCommonBuilder.QQ,
                ShareCommonBuilder.SINAWEIBO))).show();
        Activity panel = open(caller);
        List<String> names = new ArrayList<String>();
        List<View> items = items((ViewGroup) panel.findViewById(R.id.share_channal_layout), names);
        assertEquals(Arrays.asList("腾讯微博", "微信", "微信朋友圈", "QQ空间"), names);

        items.get(1).performClick();
        idle();
        assertEquals(Arrays.asList(ShareCommonBuilder.WEIXIN), shared);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void localPictureWithoutLinkShares() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(caller.getCacheDir(), "share.png");
        // Creates the file empty; the share only takes its path.
        picture.createNewFile();
        ShareView view = new ShareView(caller);
        view.setImagePath(picture.getPath());
        // With both link and image URL null, this share has only the local picture.
        view.setUrl(null);
        new ShareCommonBuilder.Build(caller, null, null, "摘要", "标题").setCustomShare(view)
                .setCustomShareCallback(record).show();
        Activity panel = open(caller);
        List<String> names = new ArrayList<String>();
        // The QQ channel is looked up by its label, not by index.
        items((ViewGroup) panel.findViewById(R.id.share_channal_layout), names).get(names.indexOf("QQ")).performClick();
        idle();
        assertEquals(Arrays.asList(ShareCommonBuilder.QQ), shared);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void cancelAndBackdropClose() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs once for the cancel button and once for the backdrop, each time on a new panel.
        for (int id : new int[] {R.id.share_cancelBtn, R.id.main_layout}) {
            build(caller).show();
            Activity panel = open(caller);
            assertFalse(panel.isFinishing());
            panel.findViewById(id).performClick();
            // Advances 100 ms of looper time instead of plain idling, so a close posted with a
            // short delay also runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(panel.isFinishing());
        }
        // Closing without tapping a channel must share nothing.
        assertTrue(shared.isEmpty());
    }

    @Test
    public void customRowPanelShares() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        build(caller).setCustomShare(new HorizontalScrollShareView(caller)).show();
        Activity panel = open(caller);
        List<String> names = new ArrayList<String>();
        // The horizontal view places its channels under linear_scroll_layout, not under
        // share_channal_layout.
        List<View> items = items((ViewGroup) panel.findViewById(R.id.linear_scroll_layout), names);
        assertEquals(6, names.size());
        items.get(names.indexOf("QQ")).performClick();
        idle();
        assertEquals(Arrays.asList(ShareCommonBuilder.QQ), shared);
        assertTrue(panel.isFinishing());
    }
}
