/*
 * Tests the tab bar and the More and About screens. Each tab shows its icon and the current tab is
 * selected. A tap finishes the screen and starts the chosen one. GreenApplication's more URL
 * records which page is open between More and About. StartTest.started checks the next started
 * intent and sets up that screen, so a test can follow the screens in the order a user meets them.
 */
package net.dortavel.LArcOfficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    GreenApplication app() {
        return (GreenApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void theTabBarMarksTheCurrentTabAndATapSwitchesScreens() {
        // Tab i's image must be created from icons[i]. News, at index 1, is expected to use
        // icon_news_ov_9patch.
        int[] images = {R.id.tab_image_0, R.id.tab_image_1, R.id.tab_image_2, R.id.tab_image_3, R.id.tab_image_4};
        int[] icons = {R.drawable.icon_home_9patch, R.drawable.icon_news_ov_9patch, R.drawable.icon_tweet_9patch,
                R.drawable.icon_photo_9patch, R.drawable.icon_more_9patch};
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        for (int i = 0; i < images.length; i++) {
            ImageView image = (ImageView) news.findViewById(images[i]);
            assertEquals(icons[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // The layout at the screen's own index, 1 for News, must be the selected one.
        assertTrue(news.findViewById(R.id.tab_layout_1).isSelected());

        // Tapping tab 3 finishes News and starts PhotoActivity, so the old screen is not left
        // underneath.
        news.findViewById(R.id.tab_layout_3).performClick();
        assertTrue(news.isFinishing());
        StartTest.started(news, PhotoActivity.class);
    }

    @Test
    public void moreOpensLinksOutsideAndAboutInPlace() {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        ListView list = (ListView) more.findViewById(R.id.news_list);

        // An outside link stores its URL as the more URL and starts an ACTION_VIEW intent for it.
        // More keeps running.
        shadowOf(list).clickFirstItemContainingText("Official Site");
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.official-site.example/index.html?id=lapplijp"), view.getData());
        assertEquals("http://www.official-site.example/index.html?id=lapplijp", app().getMoreUrl());
        assertFalse(more.isFinishing());

        // About instead stores the word about, finishes More and starts AboutActivity.
        shadowOf(list).clickFirstItemContainingText("about");
        assertEquals("about", app().getMoreUrl());
        assertTrue(more.isFinishing());
        StartTest.started(more, AboutActivity.class);
    }

    /**
     * Sets the more URL to about, as tapping About in More does, before setting up the screen.
     */
    AboutActivity openAbout() {
        app().setMoreUrl("about");
        return Robolectric.setupActivity(AboutActivity.class);
    }

    /**
     * Leaving About must empty the more URL, finish About and start More again.
     */
    void returnedToMore(AboutActivity about) {
        assertEquals("", app().getMoreUrl());
        assertTrue(about.isFinishing());
        StartTest.started(about, MoreActivity.class);
    }

    @Test
    public void aboutShowsItsTextAndBackReturnsToMore() {
        AboutActivity about = openAbout();
        int[] texts = {R.id.comment1_text, R.id.comment2_text, R.id.comment3_text, R.id.comment4_text, R.id.comment5_text};
        int[] strings = {R.string.about_comment1, R.string.about_comment2, R.string.about_comment3,
                R.string.about_comment4, R.string.about_comment5};
        for (int i = 0; i < texts.length; i++) {
            // Each of the five text views must show its own about_comment string, compared as
            // plain text.
            assertEquals(about.getString(strings[i]), ((TextView) about.findViewById(texts[i])).getText().toString());
        }

        about.findViewById(R.id.back_button).performClick();
        returnedToMore(about);

        about = openAbout();
        // The back key must be consumed, since dispatchKeyEvent returns true, and it must leave
        // About the same way as the back button.
        assertTrue(about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        returnedToMore(about);
    }
}
