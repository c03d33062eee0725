/*
 * Declares the app's persisted status keys, each written as table/key, with their defaults, and
 * hands out one shared AppStatusStore over the SQLite-backed AppStatusDBAndroid. The store derives
 * its tables from these keys, so every key here lands in table home.
 */
package net.dortavel.LArcOfficial;

import android.content.Context;

public class AppStatus {
	// 最近のホーム画面のトップ画像情報
	public static final String home_top_image_etag			= "home/top_image_etag";		// トップ画像URLのETag
	public static final String home_top_image_lastmodified	= "home/top_image_lastmodified";// トップ画像URLのLast-Modified
	public static final String home_top_image_binary		= "home/top_image_binary";		// トップ画像バイナリ(Base64)

	// デフォルトのストア設定値
	public static final String default_value_list[][] = new String[][] {
		{ home_top_image_etag,			"", },			// トップ画像URLのETag
		{ home_top_image_lastmodified,	"", },			// トップ画像URLのLast-Modified
		{ home_top_image_binary,		"", },			// トップ画像バイナリ(Base64)
	};

	// 事前テーブル作成
	public static final String precreate_table_list[] = new String[] {
	};

	// キャッシュ済みストア
	static AppStatusStore singleton = null;

	// ストア取得
	public static AppStatusStore getInstance(Context ctx) {
		// The first caller's context builds the store; later calls return that same store whatever
		// context they pass.
		if(singleton == null) {
			singleton = new AppStatusStore(
				new AppStatusDBAndroid(ctx),
				default_value_list,
				precreate_table_list
			);
		}
		return singleton;
	}
}
