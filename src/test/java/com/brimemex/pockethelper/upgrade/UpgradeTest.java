/*
 * Drives the app's upgrade flow against a StubServer that is started once per class. About's check
 * button shows an UpgradeProgressDialog, which ends in either an UpgradeDialog offering the
 * download or a toast. Tests rewrite the installed versionCode through the package manager shadow,
 * so one manifest yields different outcomes. Checks and downloads finish asynchronously, so each
 * outcome is awaited with until(). The last test bypasses the screen, calls UpgradeManager
 * directly and records every listener callback in order.
 */
package com.brimemex.pockethelper.upgrade;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.person.AboutActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.Data;
import stubserver.StubServer;

/** The upgrade from About, against the manifest of the stand-in server (code 3, minCode 1, badCode 2). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Used to read strings and to reach the package manager, connectivity and started-activity
     * shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any test opens About.
        StubServer.start();
    }

    private void installedVersion(int code) {
        // Writes into the package info Robolectric keeps for this app, so the next version check
        // reads the given code as the installed one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    /** Taps "check" on About and returns the dialog that the check ends in. */
    private AlertDialog check(AboutActivity about) throws Exception {
        about.findViewById(R.id.check_update).performClick();
        // Read right after the click, the latest dialog must be the checking dialog; the dialog
        // the check ends in is looked up only after this one closes.
        final Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking instanceof UpgradeProgressDialog);
        // The checking dialog being dismissed marks the end of the check.
        until(() -> !checking.isShowing());
        // When the check ends in a toast, the latest dialog is still the checking one, so null is
        // returned.
        return ShadowDialog.getLatestDialog() instanceof UpgradeDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void aNewerVersionDownloadsWithProgressAndGoesToTheInstaller() throws Exception {
        JsonObject manifest = Data.load("person/phoneversion.json").getAsJsonObject();
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_verson_code)).getText().toString());

        AlertDialog found = check(about);
        String message = shadowOf(found).getMessage().toString();
        assertTrue(message.contains(manifest.get("name").getAsString()));
        assertTrue(message.contains(manifest.get("desc").getAsString()));
        assertFalse(message.contains(app.getString(R.string.upgrade_dialog_badversion)));

        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the download's progress dialog is the latest
        // dialog when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        final UpgradeProgressDialog progress = (UpgradeProgressDialog) ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing());
        // The manifest's size serves three checks: it is the progress maximum, the final progress
        // (size of size), and the length of the saved file.
        int size = manifest.get("size").getAsInt();
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getProgress());

        // After the download the app starts a VIEW intent with the package-archive MIME type; the
        // path in its data URI is the downloaded file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(size, new File(install.getData().getPath()).length());
    }

    @Test
    public void theNewestVersionIsToldSo() throws Exception {
        // Code 3 equals the manifest's code, so nothing newer is found; check returns null and the
        // outcome is the upgrade_latest toast.
        installedVersion(3);
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

        assertNull(check(about));
        assertEquals(app.getString(R.string.upgrade_latest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheDownloadIsRefused() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        AlertDialog found = check(about);
        // Network info is cleared only after the dialog is up, so the check itself ran online and
        // only the download meets no network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, null);
        }

        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The upgrade dialog closed and is still the latest dialog, so no progress dialog was
        // opened for the refused download.
        assertFalse(found.isShowing());
        assertEquals(found, ShadowDialog.getLatestDialog());
    }

    /** Installed versions 0..3: under minCode and in badCode force, code and above is newest; a missing package fails. */
    @Test
    public void theManifestDecidesNewestNeededAndForced() throws Exception {
        // Each outcome callback appends one token, so the list's order is the order of outcomes.
        final List<String> seen = new ArrayList<String>();
        UpgradeManager manager = new UpgradeManager(app);
        // onCheckStart and onCheckStop add nothing, so the list grows by exactly one entry per
        // check.
        manager.setOnCheckVersionListener(new UpgradeManager.OnCheckVersionListener() {
            public void onCheckStart() {
            }

            public void onCheckStop() {
            }

            public void onNeedUpgradeFound(Upgrade upgrade, boolean force) {
                seen.add(force ? "force" : "found");
            }

            public void onNewest() {
                seen.add("newest");
            }

            public void onNotFound() {
                seen.add("none");
            }
        });
        manager.setOnErrorListener(new UpgradeManager.OnErrorListener() {
            public void onError(int error) {
                seen.add("error " + error);
            }
        });
        // Each wait for version + 1 entries keeps the checks from overlapping, since
        // installedVersion changes package state that every check reads.
        for (int version = 0; version <= 3; version++) {
            installedVersion(version);
            manager.start(true);
            // n is a final copy because the lambda cannot capture the changing loop variable.
            final int n = version + 1;
            until(() -> seen.size() == n);
        }
        // The server has no file at this path, so the download ends in onError, recorded here with
        // code 2.
        manager.downloadFile("http://update.example/android/ldxy/missing.apk");
        until(() -> seen.size() == 5);

        // Trace: 0 is below minCode 1, giving force; 1 gives found; 2 is badCode, giving force; 3
        // equals code, giving newest; the missing file gives error 2.
        assertEquals("[force, found, force, newest, error 2]", seen.toString());
    }
}
