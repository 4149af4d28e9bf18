/*
 * Tests that the guard service starts the floating service only when the activity manager does not
 * list it as running. The config installs a shadow whose getRunningServices returns an ArrayList
 * copy of Robolectric's list. The test then drives two start commands: the first with no services
 * listed, the second with FloatingService listed.
 */
package com.brimemex.pockethelper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GuardServiceTest.DeviceListActivityManager.class)
public class GuardServiceTest {

    /** 设备返回ArrayList（GuardService按它强转），Robolectric的列表不是 */
    @Implements(ActivityManager.class)
    public static class DeviceListActivityManager extends ShadowActivityManager {
        @Implementation
        protected List<RunningServiceInfo> getRunningServices(int maxNum) {
            // Copies into a new ArrayList, keeping the contents and order that the base shadow
            // returns.
            return new ArrayList<RunningServiceInfo>(super.getRunningServices(maxNum));
        }
    }

    @Test
    public void startsFloatingServiceOnlyWhenNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class).create();
        // No services are listed yet, so this command must start FloatingService.
        guard.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FloatingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        RunningServiceInfo running = new RunningServiceInfo();
        running.service = new ComponentName(app, FloatingService.class);
        // Lists FloatingService as running through the base shadow's setServices; the overridden
        // getRunningServices then returns a copy of that list.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // Cleared so that the null check below sees only what the second command started.
        shadowOf(app).clearStartedServices();
        guard.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        guard.destroy();
    }
}
