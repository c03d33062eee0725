/*
 * Lists the More tab's links as text rows and opens the one chosen. A tap stores that entry's URL
 * in GreenApplication, then opens the web address through an ACTION_VIEW intent. For the last
 * entry it instead switches to AboutActivity and finishes. The adapter builds each row from the
 * items array, while the urls array at the same index supplies the target.
 */
package net.dortavel.LArcOfficial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

//----------------------------------------------------------------
// その他画面
//----------------------------------------------------------------
public class MoreActivity extends GreenBaseActivity {
	private Context context;
	private ListView listView;
	private ItemListAdapter moreListAdapter;

	/**
	 * items and urls are parallel: both need the same length and order. The last entry must stay
	 * the About entry, because the click handler routes by position.
	 */
	private final String[] items = { "Official Site", "Official Fanclub", "Mobile Site", "Goods", "Facebook", "about" };
	private final String[] urls = { "http://www.official-site.example/index.html?id=lapplijp",
			"http://www.official-site.example/jp/fanclub-login/login.html?id=lapplijp",
			"http://sp.mobile-site.example/",
			"http://shopping.shop-site.example/sp/item_List.php?c1=330&id=lapplijp",
			"http://www.facebook.com/pages/example-page/000000000000000",
			"about" };

	@Override
	int getTabIndex() {
		return 4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);

		initTabs();
		TextView headerTitleTextView = (TextView) findViewById(R.id.header_title);
		headerTitleTextView.setText("MORE");

		// Stored for the adapter, which creates its TextViews with it.
		context = getApplicationContext();

		// Viewの取得
		listView = (ListView) findViewById(R.id.news_list);

		// Adapterを生成
		moreListAdapter = new ItemListAdapter();

		// ListViewにAdapterを設定
		listView.setAdapter(moreListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = urls[position];
				((GreenApplication) getApplication()).setMoreUrl(url);

				// With six entries, positions 0 to 4 pass this test and go to an external viewer;
				// position 5 fails it and opens the About screen.
				if ((position >= 0) && (position < items.length - 1)) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(urls[position]));
					startActivity(intent);
				} else {
					Intent intent = new Intent(MoreActivity.this, AboutActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// --------------------------------------------------------------------------------
	// カスタムアダプタークラス
	// --------------------------------------------------------------------------------
	private class ItemListAdapter extends BaseAdapter implements ListAdapter {
		public ItemListAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return items.length;
		}

		/**
		 * Returns the boxed position, not the label.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// レイアウト設定
			if (view == null) {
				// Rows are created with the application context and fixed at two lines of height
				// each; a recycled view keeps this styling.
				TextView textView = new TextView(context);
				view = textView;

				textView.setTextColor(Color.WHITE);
				textView.setTextSize(14.0f);
				textView.setTypeface(Typeface.DEFAULT_BOLD);
				textView.setPadding(15, 5, 15, 5);
				textView.setLines(2);
			}
			// 再利用されたViewにも現在の項目名を設定する
			((TextView) view).setText(items[position]);
			return view;
		}
	}
}
