/*
 * Shows the about screen as tab 4 of the shared tab bar. It loads the about layout and fills five
 * text views from string resources, using one size and color from Defines. The on-screen back
 * button and the hardware back key both call goBack. goBack resets the application's more URL,
 * opens MoreActivity and finishes this activity, so leaving this screen lands on MoreActivity
 * rather than on whatever was below it in the stack.
 */
package net.dortavel.LArcOfficial;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends GreenBaseActivity {
	@Override
	int getTabIndex() {
		return 4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// コンテントビューをレイアウト指定.
		setContentView(R.layout.about);
		
		// タブの初期化.
		initTabs();

		// About本文
		{
			// All five blocks use the same Defines size and color, so the about style is changed
			// in Defines, not here.
			TextView comment1_text = (TextView)findViewById(R.id.comment1_text);
			comment1_text.setText(getString(R.string.about_comment1));
			comment1_text.setTextSize(Defines.ABOUT_TEXT_SIZE);
			comment1_text.setTextColor(Defines.ABOUT_TEXT_COLOR);

			TextView comment2_text = (TextView)findViewById(R.id.comment2_text);
			comment2_text.setText(getString(R.string.about_comment2));
			comment2_text.setTextSize(Defines.ABOUT_TEXT_SIZE);
			comment2_text.setTextColor(Defines.ABOUT_TEXT_COLOR);

			TextView comment3_text = (TextView)findViewById(R.id.comment3_text);
			comment3_text.setText(getString(R.string.about_comment3));
			comment3_text.setTextSize(Defines.ABOUT_TEXT_SIZE);
			comment3_text.setTextColor(Defines.ABOUT_TEXT_COLOR);

			TextView comment4_text = (TextView)findViewById(R.id.comment4_text);
			comment4_text.setText(getString(R.string.about_comment4));
			comment4_text.setTextSize(Defines.ABOUT_TEXT_SIZE);
			comment4_text.setTextColor(Defines.ABOUT_TEXT_COLOR);

			TextView comment5_text = (TextView)findViewById(R.id.comment5_text);
			comment5_text.setText(getString(R.string.about_comment5));
			comment5_text.setTextSize(Defines.ABOUT_TEXT_SIZE);
			comment5_text.setTextColor(Defines.ABOUT_TEXT_COLOR);
		}
		
		// 戻るボタンのクリックイベントの設定.
		Button back_button = (Button)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch(keycode) {
		case KeyEvent.KEYCODE_BACK:
			// 戻るを実行
			if(goBack()) {
				return true;
			}
			break;
		}
		return super.onKeyDown(keycode, e);
	}

	private boolean goBack() {
		GreenApplication ga = (GreenApplication)getApplication();
		// The application-level more URL is reset before MoreActivity starts, and finish() then
		// removes this screen, so back from MoreActivity does not return here.
		ga.setMoreUrl("");
		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
		finish();
		return true;
	}
}
