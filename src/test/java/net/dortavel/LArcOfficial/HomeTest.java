/*
 * Drives Home's top image through the app's fetch and its AppStatusStore cache against
 * OfficialSiteStub. A first launch gets status 200 and stores the validators and the bytes. A
 * later Home sends those validators back and gets 304, and a stopped server leaves the stored
 * bytes to be shown. Each test clears AppStatus.singleton and starts the server first. Afterwards
 * it lifts any hold and calls start() again, which does nothing while the server is still up.
 * StartTest.launch and awaitTopImage do the waiting, so the assertions read settled state.
 */
package net.dortavel.LArcOfficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import java.util.concurrent.CountDownLatch;
import officialsite.OfficialSiteStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    AppStatusStore store;

    @Before
    public void startSite() throws Exception {
        // A null singleton means the process has no store yet. It is cleared before the server is
        // started for the test.
        AppStatus.singleton = null;
        OfficialSiteStub.start();
    }

    @After
    public void siteUpAgain() throws Exception {
        // A hold left set would make every later request wait. start() brings back a server that a
        // test stopped.
        OfficialSiteStub.hold = null;
        OfficialSiteStub.start();
    }

    /**
     * Fails with a NullPointerException when the view has no drawable yet, and with a
     * ClassCastException when the drawable is not a BitmapDrawable.
     */
    Bitmap shownImage(Activity home) {
        ImageView view = (ImageView) home.findViewById(R.id.l_home_view);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void firstFocusFetchesStoresAndShowsTheImage() throws Exception {
        ActivityController<? extends Activity> controller = StartTest.launch();
        Activity home = controller.get();
        store = AppStatus.getInstance(home);

        // A first launch sends no If-None-Match and is given the full image.
        assertEquals(200, OfficialSiteStub.lastStatus);
        assertFalse(OfficialSiteStub.lastRequestHeaders.containsKey("if-none-match"));
        assertFalse(store.get(AppStatus.home_top_image_etag).isEmpty());
        assertFalse(store.get(AppStatus.home_top_image_lastmodified).isEmpty());
        byte[] stored = store.get_binary(AppStatus.home_top_image_binary);
        Bitmap site = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The stored bytes must decode to the site image, which is 640 pixels wide.
        assertEquals(640, site.getWidth());

        int viewWidth = home.findViewById(R.id.l_home_view).getWidth();
        Bitmap shown = shownImage(home);
        assertEquals(viewWidth, shown.getWidth());
        // The shown bitmap is scaled to the view's width with its aspect ratio kept, using integer
        // division. For example, a 640 by 480 image in a 320-wide view is expected to be 480 * 320
        // / 640 = 240 high.
        assertEquals(site.getHeight() * viewWidth / site.getWidth(), shown.getHeight());

        // lastStatus is reset to 0, so a value still 0 after the focus cycle and the wait means no
        // request reached the server.
        OfficialSiteStub.lastStatus = 0;
        controller.windowFocusChanged(false).windowFocusChanged(true);
        StartTest.awaitTopImage();
        assertEquals("fetched at most once a day", 0, OfficialSiteStub.lastStatus);
    }

    @Test
    public void theScreenStaysFreeWhileTheImageIsOnItsWay() throws Exception {
        // An uncounted latch makes the server wait up to 5 seconds before replying, so the screen
        // can be checked while the fetch is pending.
        OfficialSiteStub.hold = new CountDownLatch(1);
        OfficialSiteStub.lastStatus = 0;

        // The activity is built directly because launch would join the fetch thread and so wait
        // out the hold.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true).get();
        ImageView view = (ImageView) home.findViewById(R.id.l_home_view);
        assertEquals(0, OfficialSiteStub.lastStatus);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNull(view.getDrawable());

        // Releasing the latch lets the reply go out. awaitTopImage then joins the fetch thread and
        // runs what it posted to the main looper.
        OfficialSiteStub.hold.countDown();
        StartTest.awaitTopImage();
        assertEquals(200, OfficialSiteStub.lastStatus);
        assertEquals(view.getWidth(), shownImage(home).getWidth());
    }

    @Test
    public void aNewHomeScreenRevalidatesAndShowsTheCachedImage() throws Exception {
        // The first launch fills the store with the validators that the second launch is expected
        // to send back.
        StartTest.launch();
        store = AppStatus.getInstance(null);
        String etag = store.get(AppStatus.home_top_image_etag);
        String lastModified = store.get(AppStatus.home_top_image_lastmodified);

        Activity home = StartTest.launch().get();

        assertEquals(etag, OfficialSiteStub.lastRequestHeaders.get("if-none-match"));
        assertNotNull(lastModified);
        assertEquals(lastModified, OfficialSiteStub.lastRequestHeaders.get("if-modified-since"));
        // The server answered 304, so the full-width bitmap in the view must come from the stored
        // bytes.
        assertEquals(304, OfficialSiteStub.lastStatus);
        assertEquals(home.findViewById(R.id.l_home_view).getWidth(), shownImage(home).getWidth());
    }

    @Test
    public void theCachedImageShowsWhenTheSiteIsDown() throws Exception {
        StartTest.launch();
        // With the listening socket closed, the second launch's request never reaches the server,
        // and lastStatus stays 0.
        OfficialSiteStub.stop();
        OfficialSiteStub.lastStatus = 0;

        Activity home = StartTest.launch().get();

        assertEquals(0, OfficialSiteStub.lastStatus);
        assertEquals(home.findViewById(R.id.l_home_view).getWidth(), shownImage(home).getWidth());
    }
}
