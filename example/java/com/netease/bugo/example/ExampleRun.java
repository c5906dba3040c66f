/*
 * Sets up one Robolectric test that runs the example game end to end in a single JVM. BugoService
 * is built and bound first, so a later bindService to it receives that binder. Then the game
 * activity is set up and the main looper is drained in up to ten rounds, each launching one
 * activity the app started.
 */
package com.netease.bugo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.netease.bugo.sdk.core.BugoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example game under Robolectric. It does the host's part only, what Android does on a
 * device and Robolectric does not: the bound service gets BugoService's own binder, and each
 * activity the app starts is created.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, BugoService.class);
        // The service goes through create() before onBind, the same order Android uses for a bound
        // service.
        IBinder binder = Robolectric.buildService(BugoService.class, service).create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), binder);

        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Ten rounds bound the loop: each round launches at most one started activity, so any
        // launches beyond the tenth stay unstarted.
        for (int i = 0; i < 10; i++) {
            // Idling first runs posted work, such as play() posted after the ready event, before
            // looking for new activity starts.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> activity = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(activity, started).setup();
            }
        }
    }
}
