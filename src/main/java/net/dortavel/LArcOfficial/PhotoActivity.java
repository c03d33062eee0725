/*
 * Shows an image in a WebView and, when the accelerometer reports a shake, loads a random one of
 * sixteen photos from the app's assets. The sensor listener is registered in onCreate, released in
 * onPause (which also nulls sensorMgr), and registered again in onResume only when sensorMgr is
 * null. onSensorChanged samples readings at most every 100 ms and derives a speed from the change
 * in the summed axes; above the threshold it calls phoneShaken, which picks a random photo and
 * passes it to loadImage.
 */
package net.dortavel.LArcOfficial;

import android.graphics.Color;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PhotoActivity extends GreenBaseActivity implements SensorListener{

	/**
	 * Compared with the speed from onSensorChanged: change in summed acceleration per millisecond,
	 * multiplied by 10000.
	 */
	private static final int SHAKE_THRESHOLD = 2000;
	 
    private SensorManager sensorMgr;
    private float last_x;
    private float last_y;
    private float last_z;
    /**
     * With -1 the first reading passes the 100 ms check with a very large diffTime, so its speed
     * is near zero and it only records the starting values.
     */
    private long lastUpdate = -1;
    private float x, y, z;

	@Override
	int getTabIndex() {
		return 3;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		
		initTabs();
		loadImage("l_pht_bg.png");

        /* センサーマネージャーを表す変数 */
        sensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);
        // registerListener returns false when the device has no accelerometer.
        boolean accelSupported = sensorMgr.registerListener(
                this,
                SensorManager.SENSOR_ACCELEROMETER,
                SensorManager.SENSOR_DELAY_GAME);
         
        if (!accelSupported) {
            /* センサーが対応していなかった時の処理 */
            // クローズ
            sensorMgr.unregisterListener(
                    this,
                    SensorManager.SENSOR_ACCELEROMETER);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // re-register after onPause released the listener
        if (sensorMgr == null) {
            sensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);
            if (!sensorMgr.registerListener(this,
                    SensorManager.SENSOR_ACCELEROMETER,
                    SensorManager.SENSOR_DELAY_GAME)) {
                sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            }
        }
    }

    // リスナをはずす
    @Override
    protected void onPause() {
        if (sensorMgr != null) {
            sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            // Nulling the manager tells onResume that the listener has to be registered again.
            sensorMgr = null;
        }
        super.onPause();
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // 100msごとに判定
            if ((curTime - lastUpdate) > 100) {

                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];

                // Example: the sum of the axes going from 9.8 to 12.0 over 101 ms gives 2.2 / 101
                // * 10000 ≈ 218, no shake; a change of 22 over 101 ms gives ≈ 2178, above 2000.
                float speed = Math.abs(x+y+z - last_x -last_y-last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    // 端末を振った時の処理
                	phoneShaken();
                }
                // Updated only on sampled readings, so the next comparison spans the same interval
                // as diffTime.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }
    
    /**
     * Base names of the shake photos; getRandPhotoResName adds the ".jpg" extension.
     */
    final String photoIds[] = { 
    		"l_ph_01",
    		"l_ph_02",
    		"l_ph_03",
    		"l_ph_04",
    		"l_ph_05",
    		"l_ph_06",
    		"l_ph_07",
    		"l_ph_08",
    		"l_ph_09",
    		"l_ph_10",
    		"l_ph_11",
    		"l_ph_12",
    		"l_ph_13",
    		"l_ph_14",
    		"l_ph_15",
    		"l_ph_16"
    };

    private void phoneShaken(){
    	
    	String img =  getRandPhotoResName();
    	loadImage(img);
    }

    private String getImageUrlFromName(String imgSrc){
    	return "file:///android_asset/" + imgSrc;
    }

    private String getRandPhotoResName(){
    	
    	// Math.random() is in [0, 1), so the index is 0 to 15; for example 0.99 * 16 = 15.84 gives
    	// 15, "l_ph_16.jpg".
    	int index = (int)Math.floor(Math.random() * photoIds.length);
    	return photoIds[index] + ".jpg";
    }
    
    /**
     * Called from onCreate with the background image and again on each shake; every call reapplies
     * the settings and client to the same WebView.
     */
    private void loadImage(String imgSrc){
    	
    	
    	// image file
    	String imgUrl  = getImageUrlFromName(imgSrc);
    	
    	WebView webview = (WebView)findViewById(R.id.image_webview);

    	final WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
    	ws.setSupportZoom(true);
    	ws.setBuiltInZoomControls(true);

    	webview.setWebViewClient(new WebViewClient() {
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			// Returning false lets the WebView load the URL itself instead of handing it to
    			// another app.
    			return false;
    		}
    	});

    	ws.setUseWideViewPort(true);
    	Display disp = ((WindowManager)getSystemService(
    			WINDOW_SERVICE)).getDefaultDisplay();
    	int wid = disp.getWidth();
    	// setInitialScale takes a percentage: a 480-pixel-wide display gives 75, and a 720-pixel
    	// one gives 720 * 75 / 480 = 112 after integer division.
    	int sw = (wid*75/480);


    	webview.setInitialScale(sw);
    	webview.setBackgroundColor(Color.BLACK);
    	
    	webview.clearHistory();
    	webview.loadUrl(imgUrl);
    
    }
   
	
}
