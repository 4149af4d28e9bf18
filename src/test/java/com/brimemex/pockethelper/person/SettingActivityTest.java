/*
 * Tests the settings screen: the cache size label and cache clearing, the checks and sending of
 * the feedback form, and the About link. The feedback test reaches FeedBackActivity by building it
 * from the intent the settings screen started. Asynchronous work is awaited through the toast it
 * ends with.
 */
package com.brimemex.pockethelper.person;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.base.util.FileUtil;
import com.brimemex.pockethelper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** Settings: the cache size and its clearing, feedback and its checks, About. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void theCacheSizeShowsAndClearingEmptiesIt() throws Exception {
        // Writes 3000 bytes into a subfolder of both the internal and the external cache dir, so
        // the label has to count both dirs and nested files: 6000 in total.
        for (File dir : new File[] {app.getCacheDir(), app.getExternalCacheDir()}) {
            new File(dir, "sub").mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, "sub/data"));
            out.write(new byte[3000]);
            out.close();
        }
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        final TextView size = (TextView) setting.findViewById(R.id.tv_cache_size);
        assertEquals(FileUtil.formatFileSize(6000), size.getText().toString());

        setting.findViewById(R.id.layout_clean).performClick();
        // Clearing runs asynchronously; its completion toast is the signal that both the label and
        // the files can be checked.
        until(() -> "清除完毕".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(FileUtil.formatFileSize(0), size.getText().toString());
        // The two dirs are summed, so a file left behind in either one fails this check.
        assertEquals(0, FileUtil.calculateFileSize(app.getCacheDir()) + FileUtil.calculateFileSize(app.getExternalCacheDir()));
        setting.findViewById(R.id.layout_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentAndAShortOrContactlessOneRefused() throws Exception {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.layout_feedback).performClick();
        // Robolectric does not launch the started intent; building the activity from that intent
        // keeps its extras.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        EditText text = (EditText) feedback.findViewById(R.id.edit_feedback);
        EditText contact = (EditText) feedback.findViewById(R.id.edit_address);
        text.setText("消息列表打开后一直在加载");

        // With text but no contact, the form is refused for the missing contact before the length
        // is looked at.
        feedback.findViewById(R.id.send_btn).performClick();
        assertEquals("请输入QQ号，便于我们联系", ShadowToast.getTextOfLatestToast());

        contact.setText("12345678");
        // 7 characters with the spaces and 3 without, so the text is under 10 whether or not it is
        // trimmed.
        text.setText("  太短了  ");
        feedback.findViewById(R.id.send_btn).performClick();
        assertEquals("输入的意见少于10个字符，请返回修改后重试！", ShadowToast.getTextOfLatestToast());

        // 12 characters, enough to pass; sending then waits for the success toast and expects the
        // form to close.
        text.setText("消息列表打开后一直在加载");
        feedback.findViewById(R.id.send_btn).performClick();
        until(() -> "意见反馈成功.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
    }
}
