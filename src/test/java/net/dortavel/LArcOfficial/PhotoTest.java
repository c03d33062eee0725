/*
 * Checks PhotoActivity against a shadow accelerometer. The activity starts on the background
 * asset, and a strong reading after a calm one swaps in a random photo asset. Pausing takes the
 * sensor listener off and resuming puts it back. reading moves the shadow clock forward by the
 * given gap before each event. shownAsset takes the last URL the web view loaded and opens that
 * asset, which fails unless it is packaged.
 */
package net.dortavel.LArcOfficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    WebView web;

    /** Delivers an accelerometer reading {@code afterMillis} after the last one. */
    void reading(long afterMillis, float value) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(afterMillis));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {value, value, value}).build());
    }

    /** The asset that the photo view shows, checked to be in the packaged assets. */
    String shownAsset() throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        String asset = url.substring("file:///android_asset/".length());
        RuntimeEnvironment.getApplication().getAssets().open(asset).close();
        return asset;
    }

    @Test
    public void showsTheBackgroundAndAShakeShowsARandomPhoto() throws Exception {
        // The sensor is added before setup, when the activity registers its listener.
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<PhotoActivity> photo = Robolectric.buildActivity(PhotoActivity.class).setup();
        web = (WebView) photo.get().findViewById(R.id.image_webview);
        assertEquals("l_pht_bg.png", shownAsset());

        reading(1000, 0f);
        assertEquals("l_pht_bg.png", shownAsset());
        reading(150, 20f);
        // The pick is random, so only the name pattern is checked: l_ph_01.jpg up to l_ph_16.jpg.
        assertTrue(shownAsset().matches("l_ph_(0[1-9]|1[0-6])\\.jpg"));

        // Loading the background by hand resets the view, so the next readings show whether a
        // photo replaces it.
        web.loadUrl("file:///android_asset/l_pht_bg.png");
        reading(150, 20.5f);
        reading(50, 40f);
        // Readings of 20.5 and then 40 only 50 ms apart leave the background shown. So a strong
        // reading alone does not always swap the photo.
        assertEquals("l_pht_bg.png", shownAsset());

        // Pausing must leave no sensor listeners, and resuming must register exactly one.
        photo.pause();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        photo.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }
}
