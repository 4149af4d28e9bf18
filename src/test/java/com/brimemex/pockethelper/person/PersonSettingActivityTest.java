/*
 * Tests the person settings activity: changing the avatar from the gallery, changing it from the
 * camera across a recreation, changing the gender and binding a phone. Each test logs in a new
 * account through PersonTesting and launches the activity with its own getLaunchIntent. Dialogs
 * are driven through ShadowDialog, and activity results are fed in by hand because Robolectric
 * starts no other screen. Uploads and profile updates finish asynchronously, so the tests wait
 * with until on the stored UserInfo or on the views before they assert.
 */
package com.brimemex.pockethelper.person;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.user.BindPhoneActivity;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.pockethelper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.Users;

/** Person settings, opened as the Mine tab opens it, for a user with no phone bound. */
@RunWith(RobolectricTestRunner.class)
public class PersonSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private PersonSettingActivity open() {
        // Builds the launch extras from the UserInfo that PersonTesting.login stored; gender and
        // phone are unset there, so the screen starts with no phone bound.
        UserInfo u = UserManager.getInstance(app).getUser();
        return Robolectric.buildActivity(PersonSettingActivity.class, PersonSettingActivity.getLaunchIntent(app,
                u.getUserId(), u.getIcon(), u.getGender(), u.getUserName(), u.getPhone())).setup().get();
    }

    @Test
    public void changeTheAvatarFromAPickedPhoto() throws Exception {
        final Users.User u = PersonTesting.login("八戒");
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // An 8×8 black JPEG in the app's cache dir is enough to exercise the upload path; its
        // content is never checked.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        PersonSettingActivity setting = open();

        setting.findViewById(R.id.layout_avatar).performClick();
        // The avatar dialog reuses the gender dialog's button ids; sex_woman is the one that leads
        // to the gallery pick asserted next.
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_woman).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric launches nothing, so the file Uri of the photo is delivered directly as the
        // result of the pick.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The server's icon URL with &size=big appended reaches the stored user only after the
        // upload round trip, so the test waits for the suffix before comparing exactly.
        until(() -> UserManager.getInstance(app).getUser().getIcon().endsWith("&size=big"));
        assertEquals(u.info.get("icon") + "&size=big", UserManager.getInstance(app).getUser().getIcon());
        final ImageView avatar = (ImageView) setting.findViewById(R.id.user_avator);
        // The view starts with default_avatar; waiting until its drawable comes from another
        // source shows that the new picture was set on it.
        until(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedChangesTheAvatar() throws Exception {
        final Users.User u = PersonTesting.login("悟空");
        UserInfo info = UserManager.getInstance(app).getUser();
        ActivityController<PersonSettingActivity> controller = Robolectric.buildActivity(PersonSettingActivity.class,
                PersonSettingActivity.getLaunchIntent(app, info.getUserId(), info.getIcon(), null, null, null)).setup();

        controller.get().findViewById(R.id.layout_avatar).performClick();
        // In the avatar dialog, sex_man leads to the camera, and the camera intent names the
        // output file in EXTRA_OUTPUT.
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_man).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        // The test acts as the camera: it creates the parent directory and writes a photo where
        // the activity asked for one.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Recreating the activity before the result arrives means the output path has to survive
        // the recreation, and the avatar dialog must not come back showing.
        PersonSettingActivity setting = controller.recreate().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The camera result carries no data, so the activity can only find the photo through the
        // path it kept.
        shadowOf(setting).receiveResult(camera, Activity.RESULT_OK, null);

        until(() -> UserManager.getInstance(app).getUser().getIcon().endsWith("&size=big"));
        assertEquals(u.info.get("icon") + "&size=big", UserManager.getInstance(app).getUser().getIcon());
    }

    @Test
    public void changeTheGenderAndBindAPhone() throws Exception {
        final Users.User u = PersonTesting.login("沙僧");
        PersonSettingActivity setting = open();
        final TextView sex = (TextView) setting.findViewById(R.id.text_sex);
        TextView phone = (TextView) setting.findViewById(R.id.text_phone);
        // Login stored no gender, and the screen shows 女 in that case; the phone row shows the
        // not-bound text.
        assertEquals("女", sex.getText().toString());
        assertEquals(setting.getString(R.string.person_phone_not_bind), phone.getText().toString());

        setting.findViewById(R.id.layout_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_man).performClick();
        // Waits for the label to change; after that, both the server's record and the stored user
        // must hold male.
        until(() -> "男".equals(sex.getText().toString()));
        assertEquals("male", u.info.get("gender"));
        assertEquals("male", UserManager.getInstance(app).getUser().getGender());

        setting.findViewById(R.id.layout_phone).performClick();
        Intent bind = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The bind screen returns the number under userphone; once it is shown, the row is no
        // longer clickable and its arrow is not visible.
        shadowOf(setting).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra("userphone", "13600000001"));
        assertEquals("13600000001", phone.getText().toString());
        assertFalse(setting.findViewById(R.id.layout_phone).isClickable());
        assertTrue(setting.findViewById(R.id.person_phone_arrow).getVisibility() != View.VISIBLE);
    }
}
