/*
 * Shows a home image on the first tab and refreshes it from the network at most once a day per
 * activity instance. When the window gains focus, onWindowFocusChanged shows the stored image
 * scaled to the view's width. If a refresh is due, it also starts a thread that calls getHttp with
 * conditional-request headers. A 200 reply stores the new bytes and validators, then runs the
 * focus handler again on the UI thread to show them; a 304 only refreshes the validators.
 */
package net.dortavel.LArcOfficial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomeActivity extends GreenBaseActivity {
	static final String top_image_url = "https://official-site.example/lappli/l_home.png";
	AppStatusStore	status_store;
	long			image_binary_renew_time = 0;

	@Override
	int getTabIndex() {
		return 0;
	}

	/**
	 * Status code, body and response headers of one GET; the body is null for 304. Headers are
	 * kept in a HashMap, so getHeader matches a name only as the server spelled it.
	 */
	public static class HttpResult {
		int					response_code;
		byte[]				result_binary;
		Map<String,String>	result_header;

		public HttpResult(int response_code, byte[] result_binary, Map<String,String> result_header) {
			this.response_code = response_code;
			this.result_binary = result_binary;
			this.result_header = result_header;
		}

		public int getResponseCode() {
			return response_code;
		}

		public byte [] getResultBinary() {
			return result_binary;
		}

		public String getHeader(String name) {
			return result_header.get(name);
		}
	}

	// HTTP 通信実行
	public HttpResult getHttp(String url, Map<String,String> header) throws Exception {
		HttpClient		http_client = new DefaultHttpClient();
		try {
			HttpRequestBase	http_request = new HttpGet(url);

			if ( header != null ) {
				for (String key : header.keySet()) {
					http_request.setHeader(key, header.get(key));
				}
			}

			HttpResponse http_response = http_client.execute(http_request);
			Map<String,String>	response_headers = new HashMap<String,String>();
			// When a header name repeats, the last value wins.
			for ( Header h : http_response.getAllHeaders() ) {
				response_headers.put(h.getName(), h.getValue());
			}

			int response_code = http_response.getStatusLine().getStatusCode();
			if ( response_code == 200 ) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				http_response.getEntity().writeTo(baos);
				return new HttpResult( response_code, baos.toByteArray(), response_headers );

			} else if ( response_code == 304 ) {
				return new HttpResult( response_code, null, response_headers );
			}

			// Any status other than 200 or 304 becomes an Exception whose message is the code,
			// such as "404".
			throw new Exception("" + response_code);

		} finally {
			// Closes the connection, also when the body of a reply was left unread.
			http_client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		initTabs();

		status_store = AppStatus.getInstance(this);

		// Stays hidden until the first focus callback has sized and filled it.
		findViewById( R.id.l_home_view ).setVisibility(View.INVISIBLE);

		updateLanguage();
	}

	void updateLanguage() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// ウィンドウが表示された後に処理しないと隙間や幅が取れない
		if ( hasFocus )
		{
			byte[] image_binary = status_store.get_binary(AppStatus.home_top_image_binary);

			// 更新は毎日行う
			if ( image_binary_renew_time == 0 || image_binary_renew_time + 86400L * 1000L < System.currentTimeMillis() )
			{
				image_binary_renew_time = System.currentTimeMillis();

				final String	etag = status_store.get(AppStatus.home_top_image_etag);
				final String	lastmodified = status_store.get(AppStatus.home_top_image_lastmodified);
				final byte[]	cached_binary = image_binary;

				// The fetch runs off the UI thread. A new image is stored there and then shown by
				// running this method again on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try
						{
							HashMap<String,String> header = new HashMap<String,String>();

							// Validators are sent only when cached bytes exist, so an empty cache
							// asks for the full image.
							if ( cached_binary != null && cached_binary.length > 0 )
							{
								if ( etag != null && etag.length() > 0 ) header.put("If-None-Match", etag);
								if ( lastmodified != null && lastmodified.length() > 0 ) header.put("If-Modified-Since", lastmodified);
							}

							HttpResult result = getHttp(top_image_url, header);
							switch ( result.response_code )
							{
							case 200:
							case 304:
								status_store.set(AppStatus.home_top_image_etag, result.getHeader("ETag"));
								status_store.set(AppStatus.home_top_image_lastmodified, result.getHeader("Last-Modified"));
								break;
							default:
								break;
							}

							// ロード完了
							switch ( result.response_code )
							{
							case 200:
								status_store.set_binary(AppStatus.home_top_image_binary, result.result_binary);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Runs again and reads the fresh bytes from the store; the
										// renew time was just set, so this second pass starts no
										// new fetch.
										onWindowFocusChanged(hasWindowFocus());
									}
								});
								break;
							}
						}
						catch ( Exception e )
						{
						}
					}
				}, "home-top-image").start();
			}

			ImageView	image_view = (ImageView)findViewById( R.id.l_home_view );

			if ( image_binary != null && image_binary.length > 0 )
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray(image_binary, 0, image_binary.length);
				if ( bitmap != null )
				{
					bitmap.setDensity( Bitmap.DENSITY_NONE );
					// Keeps the aspect ratio at the view's width using integer arithmetic: a
					// 640×320 image in a 480-pixel-wide view becomes 480×240.
					bitmap = Bitmap.createScaledBitmap(bitmap, image_view.getWidth(), bitmap.getHeight() * image_view.getWidth() / bitmap.getWidth(), true);
					image_view.setImageBitmap( bitmap );
				}
			}

			image_view.setVisibility(View.VISIBLE);
		}
	}
}
