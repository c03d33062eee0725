/*
 * Shows a web page inside a tab screen: onCreate builds the layout and tab bar, configures the
 * WebView, loads the subclass's getUrl() and wires the back, forward and reload buttons. The page
 * start and finish callbacks set the loading flag and call updateButtons, which enables, dims and
 * swaps the button images from that flag and the WebView history. A back press, from the on-screen
 * button or the device key, steps back through history. On the News and More tabs with no history
 * left, it instead clears that tab's stored URL and reopens the tab's list activity. onPause and
 * onResume are passed on to the WebView through reflection.
 */
package net.dortavel.LArcOfficial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseWebActivity extends GreenBaseActivity {
    Button backButton;
    Button forwardButton;
    Button reloadButton;
    WebView webView;
    ProgressBar pBar;
    /**
     * True from onPageStarted until onPageFinished; while it is set, updateButtons shows the stop
     * image and the reload button stops loading instead of reloading.
     */
    boolean loading = false;

    /**
     * Becomes true only when the reflective setDomStorageEnabled call below returns without an
     * exception; otherwise it stays false.
     */
    boolean domStorageEnabled = false;

    abstract String getUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web);

        initTabs();

        backButton = (Button)findViewById(R.id.back_button);
        forwardButton = (Button)findViewById(R.id.forward_button);
        reloadButton = (Button)findViewById(R.id.reload_button);

        webView = (WebView)findViewById(R.id.webview);
        pBar = (ProgressBar)findViewById(R.id.progress_bar);

        webView.setVerticalScrollbarOverlay(true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // setLoadWithOverviewMode and setUseWideViewPort exist from API level 7, so earlier
        // versions get a fixed initial scale instead.
        if (Build.VERSION.SDK_INT >= 7) {
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        } else {
            webView.setInitialScale(1);
        }

        // Web Storage は存在する場合のみリフレクションで有効化する
        try {
            Class<?> cls = settings.getClass();
            Class<?>[] signature = new Class[] { Boolean.TYPE };
            Method method = cls.getMethod("setDomStorageEnabled", signature);
            Object[] execArgs = new Object[] { true };
            method.invoke(settings, execArgs);
            domStorageEnabled = true;
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }

        // Progress callbacks feed the bar directly; the page start and finish callbacks below show
        // and hide it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // loading must change before updateButtons, which reads it to choose between the
                // stop and reload images.
                loading = true;
                updateButtons();
                pBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                updateButtons();
                webView.setVisibility(View.VISIBLE);
                pBar.setProgress(10000);
                pBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        // The first load starts only after both clients are set, so its start and finish callbacks
        // already update the buttons and the progress bar.
        webView.loadUrl(getUrl());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same branches as goBack(): history is used first. With no history, tab 1 or 4
                // clears the remembered URL in GreenApplication, restarts its list activity and
                // finishes this one. Other tabs do nothing.
                int index = getTabIndex();
                if (!webView.canGoBack()) {
                    if (index == 1)    // News
                    {
                        ((GreenApplication) getApplication()).setNewsUrl("");
                        Intent intent = new Intent(BaseWebActivity.this, NewsActivity.class);
                        startActivity(intent);
                        finish();
                    } else
                    if (index == 4) {
                        ((GreenApplication) getApplication()).setMoreUrl("");
                        Intent intent = new Intent(BaseWebActivity.this, MoreActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    webView.goBack();
                }
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves as stop while a page loads and as reload otherwise, matching
                // the image chosen in updateButtons.
                if (loading) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }
            }
        });
    }

    /**
     * Runs on every page start and finish. On tabs 0, 2 and 3, back is enabled only when there is
     * history. On the other tabs it stays enabled, because back without history returns to the
     * list. Disabled buttons are dimmed to alpha 128 out of 255.
     */
    void updateButtons() {
        int index = getTabIndex();
        if ((index == 0) || (index == 2) || (index == 3)) {
            backButton.getBackground().setAlpha(webView.canGoBack() ? 255 : 128);
            backButton.setEnabled(webView.canGoBack());
        } else {
            backButton.getBackground().setAlpha(255);
            backButton.setEnabled(true);
        }

        forwardButton.getBackground().setAlpha(webView.canGoForward() ? 255 : 128);
        forwardButton.setEnabled(webView.canGoForward());
        if (loading) {
            reloadButton.setBackgroundResource(R.drawable.btn_stop);
        } else {
            reloadButton.setBackgroundResource(R.drawable.btn_reload);
        }
    }

    /**
     * Default tab index 0; subclasses return their own position, and tab highlighting and back
     * behaviour follow it.
     */
    @Override
    int getTabIndex() {
        return 0;
    }

    /**
     * The key is consumed only when goBack() handled it; otherwise the default handling runs,
     * which finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && goBack()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when it went back in history or switched to the News or More list. Returns
     * false when there is no history on any other tab.
     */
    private boolean goBack() {
        int index = getTabIndex();
        if (!webView.canGoBack()) {
            if (index == 1)    // News
            {
                ((GreenApplication) getApplication()).setNewsUrl("");
                Intent intent = new Intent(this, NewsActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else if (index == 4) {
                ((GreenApplication) getApplication()).setMoreUrl("");
                Intent intent = new Intent(this, MoreActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        } else {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause is looked up by reflection, so where the method is absent only the
        // NoSuchMethodException is printed and the pause carries on.
        try {
            WebView.class.getMethod("onPause").invoke(webView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause, resuming the WebView after the activity's own onResume.
        try {
            WebView.class.getMethod("onResume").invoke(webView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
