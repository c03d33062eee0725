/*
 * Shows a list of news categories below a two-line header row, and a tap on a category stores that
 * category's URL in the application object, opens NewsWebActivity and closes this screen. The
 * list's position 0 is the header, so row n (n ≥ 1) maps to index n-1 in both the label and URL
 * arrays. The adapter builds its rows in code from the context field, which onCreate sets before
 * the adapter is attached.
 */
package net.dortavel.LArcOfficial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NewsActivity extends GreenBaseActivity {
	
	/**
	 * Application context, assigned in onCreate; getHeaderView and getView build views with it, so
	 * neither may run before onCreate.
	 */
	private Context context;
	
	private FrameLayout.LayoutParams flp;
	private LinearLayout.LayoutParams llp;
	private RelativeLayout.LayoutParams rlp;
	
	/**
	 * Category labels: row n shows items[n-1], and a tap on it opens urls[n-1], so the two arrays
	 * must keep the same length and order.
	 */
	private final String[] items = 
	{"Release","TV","Radio","Magazine","Web","Live","Other"};
	
	private final String[] urls = {
			"http://band.example/app/news_release.php",
			"http://band.example/app/news_tv.php",
			"http://band.example/app/news_radio.php",
			"http://band.example/app/news_magazine.php",
			"http://band.example/app/news_web.php",
			"http://band.example/app/news_live.php",
			"http://band.example/app/news_other.php",
	};

	private ListView listView;
	
	private ItemListAdapter newsListAdapter;
	
	/**
	 * Short aliases for the layout size constants used throughout getHeaderView.
	 */
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	
	/**
	 * Builds a new header each call: a frame holding a horizontal row whose first child is a
	 * weight-1 spacer and whose second is a weight-50 column, so the spacer gets about 1/51 of the
	 * width and the column stacks the title over the subtitle.
	 */
	public View getHeaderView(){
		FrameLayout fl = new FrameLayout(context);
		LinearLayout ll = new LinearLayout(context);
		flp = new FrameLayout.LayoutParams(FP,WC);	
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		fl.addView(ll, flp);
		
		RelativeLayout rl;
		rl = new RelativeLayout(context);
		// Width 0 with a weight makes the row split its width by the weights alone.
		llp = new LinearLayout.LayoutParams(0,WC);
		rl.setGravity(Gravity.CENTER_VERTICAL);
		llp.weight = 1;
		llp.setMargins(3, 5, 3, 5);
		ll.addView(rl,llp);
		
		rlp = new RelativeLayout.LayoutParams(FP,WC);
		 
		LinearLayout llc = new LinearLayout(context);
		llp = new LinearLayout.LayoutParams(0,WC);
		llp.weight = 50;
		llc.setPadding(0, 0, 0, 0);
		llc.setOrientation(LinearLayout.VERTICAL);
		ll.addView(llc,llp);

		TextView text;
		text = new TextView(context);
		text.setText("Example Band NEWS");
		text.setTextSize(16);
		text.setTextColor(Color.WHITE);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		llp = new LinearLayout.LayoutParams(FP,FP);
		llp.weight = 1;
		// The 7-pixel top margin pushes the title down within its half of the column.
		llp.setMargins(0, 7, 0, 0);
		text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		llc.addView(text,llp);

		text = new TextView(context);
		text.setText("CHOOSE YOUR CONTENT");
		text.setTextSize(14);
		text.setTextColor(Color.DKGRAY);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		llp = new LinearLayout.LayoutParams(FP,FP);
		llp.weight = 1;
		text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		llc.addView(text,llp);
		
		return fl;
	}
	
	private class ItemListAdapter extends BaseAdapter 
	implements ListAdapter{
		public ItemListAdapter(){
		}
		@Override
		public int getCount() {
			// header row plus one row per item
			return items.length + 1;
		}
		@Override
		public Object getItem(int pos) {
			// Returns the position itself as an Integer; the click handler works from the position
			// directly instead.
			return pos;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		// The header and the item rows are of two kinds, so the list recycles a view only as
		// the same kind of row.
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int pos) {
			// Header is type 0 and every item row type 1, which must stay within the two types
			// counted above.
			return pos == 0 ? 0 : 1;
		}
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			if(view == null){
				// Rows are built only when no view is passed in. Every other row, new or recycled,
				// then shows items[pos-1], so position 1 shows "Release".
				if(pos==0){
					view = getHeaderView();
				}else{
				
					TextView textView = new TextView(context);
					view = textView;
					textView.setTextColor(Color.WHITE);
					textView.setTextSize(14);
					textView.setTypeface(Typeface.DEFAULT_BOLD);
					textView.setLines(2);
					textView.setPadding(15, 5, 15, 5);
				}
			}
			// Runs for recycled views too, so a reused item row always gets the label for its
			// current position.
			if(pos > 0){
				((TextView)view).setText(items[pos-1]);
			}
			
			return view;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Marks the header row as not enabled, so it cannot be chosen like an item row.
			return position != 0;
		}
	}

	@Override
	int getTabIndex() {
		return 1;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		initTabs();
		((TextView)findViewById(R.id.header_title)).setText("NEWS");
		// Must be set before the adapter below is attached, since building rows needs it.
		context = getApplicationContext();
		listView = (ListView)findViewById(R.id.news_list);
		newsListAdapter = new ItemListAdapter();
		listView.setAdapter(newsListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header row
				if(position > 0){
					// Example: tapping "TV" at position 2 gives i = 1 and urls[1], the news_tv
					// page.
					int i = position - 1;
		    		String u = urls[i];
		    		((GreenApplication)getApplication()).setNewsUrl(u);
					Intent intent = new Intent(NewsActivity.this,NewsWebActivity.class);
					startActivity(intent);
					// Closing this activity after starting the page means the list is not kept
					// behind it.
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

}
