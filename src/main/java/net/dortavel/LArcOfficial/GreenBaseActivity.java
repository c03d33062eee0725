/*
 * Provides the five-tab bar shared by the screens and the window setup they all use. onCreate
 * removes the title bar and sets a fade animation before any subclass calls setContentView, since
 * requestWindowFeature has to come first. Each subclass then calls initTabs after setting its
 * layout, so the tab views exist to be found.
 */
package net.dortavel.LArcOfficial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class GreenBaseActivity extends BaseActivity {
    /**
     * Parallel arrays indexed by tab position 0 to 4. Each must keep five entries in the same
     * order, because initTabs reads all of them with one index.
     */
    final int[] ICONS = {R.id.tab_image_0, R.id.tab_image_1, R.id.tab_image_2, R.id.tab_image_3, R.id.tab_image_4};
    final int[] ICON_IMAGES = {R.drawable.icon_home_9patch, R.drawable.icon_news_9patch, R.drawable.icon_tweet_9patch, R.drawable.icon_photo_9patch, R.drawable.icon_more_9patch};
    final int[] ICON_IMAGES_SELECTED = {R.drawable.icon_home_ov_9patch, R.drawable.icon_news_ov_9patch, R.drawable.icon_tweet_ov_9patch, R.drawable.icon_photo_ov_9patch, R.drawable.icon_more_ov_9patch};
    final int[] LAYOUTS = {R.id.tab_layout_0, R.id.tab_layout_1, R.id.tab_layout_2, R.id.tab_layout_3, R.id.tab_layout_4};
    final Class<?>[] CLASSES = {HomeActivity.class, NewsActivity.class, TwitterActivity.class, PhotoActivity.class, MoreActivity.class};

    abstract int getTabIndex();

    void initTabs() {
        for (int i = 0; i < CLASSES.length; ++i) {
            final int index = i;

            LinearLayout tab_layout = (LinearLayout) findViewById(LAYOUTS[i]);
            ImageView image_view = (ImageView) findViewById(ICONS[i]);

            if (index == getTabIndex()) {
                tab_layout.setSelected(true);
                image_view.setImageResource(ICON_IMAGES_SELECTED[i]);
            } else {
                image_view.setImageResource(ICON_IMAGES[i]);
            }

            tab_layout.setClickable(true);
            tab_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tab, including the current one, starts its activity and finishes this
                    // one, so the previous tab screen does not remain behind it.
                    Intent intent = new Intent(GreenBaseActivity.this, CLASSES[index]);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.FadeAnimation);
    }
}
