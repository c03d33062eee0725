package net.dortavel.LArcOfficial;

/**
 * Web page of the News tab. It shows the category URL that NewsActivity stored in GreenApplication.
 */
public class NewsWebActivity extends BaseWebActivity {
    @Override
    int getTabIndex() {
        return 1;
    }

    @Override
    String getUrl() {
        return ((GreenApplication) getApplication()).getNewsUrl();
    }
}
