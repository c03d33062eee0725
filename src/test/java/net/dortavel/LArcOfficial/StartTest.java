package net.dortavel.LArcOfficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import officialsite.OfficialSiteStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does: the MAIN/LAUNCHER activity of the packaged manifest, launched
 * with the app's own GreenApplication, then given window focus. The official site's stand-in
 * (stubs/) is up, so Home shows the fetched top image.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static ActivityController<? extends Activity> launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> activity =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activity, main).setup();
        shadowOf(controller.get().getMainLooper()).idle();
        controller.windowFocusChanged(true);
        awaitTopImage();
        return controller;
    }

    /** Waits for Home's top image fetch, then runs what it handed to the UI thread. */
    static void awaitTopImage() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("home-top-image")) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that {@code from} started {@code screen} and runs that screen as the host would. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void startsHomeWithItsTopImage() throws Exception {
        AppStatus.singleton = null; // a new process has no store yet
        OfficialSiteStub.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GreenApplication);

        Activity home = launch().get();

        assertTrue(home instanceof HomeActivity);
        assertTrue(((LinearLayout) home.findViewById(R.id.tab_layout_0)).isSelected());
        ImageView top = (ImageView) home.findViewById(R.id.l_home_view);
        assertNotNull(((BitmapDrawable) top.getDrawable()).getBitmap());
        assertEquals(200, OfficialSiteStub.lastStatus);
    }
}
