package net.dortavel.LArcOfficial;

/**
 * Twitter tab: the band's Twitter page in the web screen.
 */
public class TwitterActivity extends BaseWebActivity {
    static final String twitter_url = "http://twitter.com/example_band";

    @Override
    int getTabIndex() {
        return 2;
    }

    @Override
    String getUrl() {
        return twitter_url;
    }
}
