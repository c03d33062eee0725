/*
 * Tests the screens built on BaseWebActivity. A News category row stores its URL in
 * GreenApplication and opens NewsWebActivity on that URL. Going back empties the URL and returns
 * to NewsActivity. TwitterActivity's web view client switches the bar's buttons while a page
 * loads. openRadioNews follows the taps a user makes, so each back path starts from a freshly
 * opened page.
 */
package net.dortavel.LArcOfficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * The URL that the Radio row must store and load.
     */
    static final String RADIO = "http://band.example/app/news_radio.php";

    GreenApplication app() {
        return (GreenApplication) RuntimeEnvironment.getApplication();
    }

    NewsWebActivity openRadioNews() {
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        ListView list = (ListView) news.findViewById(R.id.news_list);
        // Row 0 is not enabled, so it can't be tapped. The scroll test counts it as the row before
        // the categories.
        assertFalse(list.getAdapter().isEnabled(0));
        shadowOf(list).clickFirstItemContainingText("Radio");
        assertTrue(news.isFinishing());
        // The tap stores the URL and finishes News. NewsWebActivity reads the URL back through
        // getNewsUrl.
        assertEquals(RADIO, app().getNewsUrl());
        return StartTest.started(news, NewsWebActivity.class);
    }

    @Test
    public void aNewsCategoryOpensItsPageAndBackReturnsToTheList() {
        NewsWebActivity web = openRadioNews();
        // webView and backButton are fields of the activity that the test reads directly.
        assertEquals(RADIO, shadowOf(web.webView).getLastLoadedUrl());

        // The on-screen back button and the back key below must each clear the news URL, finish
        // the page and start NewsActivity.
        web.backButton.performClick();
        assertEquals("", app().getNewsUrl());
        assertTrue(web.isFinishing());
        StartTest.started(web, NewsActivity.class);

        web = openRadioNews();
        // dispatchKeyEvent must return true, so the back key is consumed by the screen.
        assertTrue(web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("", app().getNewsUrl());
        assertTrue(web.isFinishing());
        StartTest.started(web, NewsActivity.class);
    }

    @Test
    public void scrolledNewsRowsShowTheirOwnCategory() {
        String[] items = {"Release", "TV", "Radio", "Magazine", "Web", "Live", "Other"};
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        ListView list = (ListView) news.findViewById(R.id.news_list);
        // Scrolling 300 pixels moves at least one row off the top. So each visible child must show
        // the category for its own position, not text left from a reused row.
        list.scrollListBy(300);
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            // Position p shows items[p - 1] because position 0 is the disabled first row. For
            // example, with first visible position 2, child 0 must show TV.
            assertEquals(items[list.getFirstVisiblePosition() + i - 1], row.getText().toString());
        }
    }

    /**
     * Gives the drawable resource that a view's background was created from.
     */
    int backgroundId(android.view.View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void theTwitterTabOpensItsPageAndTheBarFollowsTheLoad() {
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        news.findViewById(R.id.tab_layout_2).performClick();
        TwitterActivity twitter = StartTest.started(news, TwitterActivity.class);
        assertEquals(TwitterActivity.twitter_url, shadowOf(twitter.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(twitter.webView).getWebViewClient();
        // The client is called directly to start a page without network access. While the page
        // loads, back and forward must be disabled and drawn at alpha 128, and reload must show
        // the stop image.
        client.onPageStarted(twitter.webView, TwitterActivity.twitter_url, null);
        assertFalse(twitter.backButton.isEnabled());
        assertEquals(128, twitter.backButton.getBackground().getAlpha());
        assertFalse(twitter.forwardButton.isEnabled());
        assertEquals(128, twitter.forwardButton.getBackground().getAlpha());
        assertEquals(R.drawable.btn_stop, backgroundId(twitter.reloadButton));

        // Finishing the load turns the stop image back into reload.
        client.onPageFinished(twitter.webView, TwitterActivity.twitter_url);
        assertEquals(R.drawable.btn_reload, backgroundId(twitter.reloadButton));
    }
}
