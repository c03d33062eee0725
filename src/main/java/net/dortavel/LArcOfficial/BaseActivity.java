/*
 * Logs each lifecycle callback of the activities that extend it, with native and Java heap figures
 * on create, destroy, low memory and finalize. It also keeps a static count of instances per
 * class. onCreate raises the count and finalize lowers it, each under the map's lock, and each
 * prints every nonzero count.
 */
package net.dortavel.LArcOfficial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import java.util.HashMap;

public class BaseActivity extends Activity {
	
	/**
	 * Simple class name of the subclass; it tags the log lines and keys instanceCounts, so two
	 * classes with the same simple name share one count.
	 */
	protected String TAG;
	
	private static HashMap<String, Integer> instanceCounts = new HashMap<String, Integer>();

	public BaseActivity() {
		super();
		TAG = getClass().getSimpleName();
	}

	@Override
	public void onLowMemory() {
		Log.e(TAG, "@@@@@@ onLowMemory @@@@@@");
		
		logMemoryUsage();
		
		System.gc();
		
		super.onLowMemory();
	}
	
	private void logMemoryUsage() {
		// Native heap figures come from Debug and Java heap figures from Runtime, all shown in
		// kilobytes.
		Log.e(TAG, "Debug totalMemory[KB] = " + Debug.getNativeHeapSize() / 1024);
		Log.e(TAG, "Debug usedMemory[KB] = " + Debug.getNativeHeapAllocatedSize() / 1024);
		Log.e(TAG, "Debug freeMemory[KB] = " + Debug.getNativeHeapFreeSize() / 1024);
		
		Runtime runtime = Runtime.getRuntime();
		Log.e(TAG, "totalMemory[KB] = " + (int)(runtime.totalMemory() / 1024));
		Log.e(TAG, "usedMemory[KB] = " + (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024));
		Log.e(TAG, "freeMemory[KB] = " + (int)(runtime.freeMemory() / 1024));
		Log.e(TAG, "maxMemory[KB] = " + (int)(runtime.maxMemory() / 1024));		
	}

	@Override
	protected void finalize() {
		Log.e(TAG, "@@@@@@ finalize @@@@@@");
		
		System.gc();
		
		logMemoryUsage();
		
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Counts fall only when the collector finalizes an instance. A nonzero count therefore
		// includes destroyed activities that have not yet been collected. The finalizer thread
		// and the main thread both use the map, so each holds its lock.
		synchronized (instanceCounts) {
			decrementCount();
			
			printCounts();
		}
	}

	private void incrementCount() {
		Integer count = instanceCounts.get(TAG);
		if (count == null) {
			instanceCounts.put(TAG, 1);
		} else {
			instanceCounts.put(TAG, count + 1);
		}
	}

	private void decrementCount() {
		Integer count = instanceCounts.get(TAG);
		if (count == null) {
			// A finalize with no recorded create stores -1, so a count can go negative.
			instanceCounts.put(TAG, -1);
		} else {
			instanceCounts.put(TAG, count - 1);
		}
	}
	
	private void printCounts() {
		for (String key : instanceCounts.keySet()) {
			int count = instanceCounts.get(key);
			// Zero counts are skipped, so only classes with outstanding instances are listed.
			if (count != 0) {
				Log.e("Instance count", "  " + key + " x " + String.valueOf(count));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// System.gc only requests a collection, so the logged figures may still include garbage.
		System.gc();
		Log.e(TAG, "@@ onDestroy @@");
		logMemoryUsage();
		super.onDestroy();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.gc();
		Log.e(TAG, "@ onCreate @");
		logMemoryUsage();
		
		synchronized (instanceCounts) {
			incrementCount();
			
			printCounts();
		}
	}

	@Override
	protected void onPause() {
		Log.e(TAG, "@ onPause @");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "@ onStop @");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.e(TAG, "@ onRestart @");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.e(TAG, "@ onStart @");
		super.onStart();
	}


	@Override
	protected void onResume() {
		Log.e(TAG, "@ onResume @");
		super.onResume();
	}
}
