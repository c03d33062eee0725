/*
 * Keeps app-wide state that the activities share: the last News and More URLs live only in memory,
 * while the photo resource id is stored in private SharedPreferences. onCreate loads the id, which
 * is 0 when none was saved, and every setPhotoResId writes it back.
 */
package net.dortavel.LArcOfficial;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

// ---------------------------------------------------------------------------------------
// アプリケーション情報
// ---------------------------------------------------------------------------------------
public class GreenApplication extends Application
{
	private final String COMMON_KEY = "L'Appli";

	/**
	 * Null until first set; the web screens set it to an empty string when back leaves a page that
	 * has no history.
	 */
	private String newsurl;
	public void setNewsUrl(String url)
	{
		this.newsurl = url;
	}
	public String getNewsUrl()
	{
		return this.newsurl;
	}

	private String moreurl;
	public void setMoreUrl(String url)
	{
		this.moreurl = url;
	}
	public String getMoreUrl()
	{
		return this.moreurl;
	}

    private int photoResId;
    public void setPhotoResId(int resId)
    {
        this.photoResId = resId;
        saveIni();
    }
    public int getPhotoResId()
    {
        return this.photoResId;
    }

	@Override
	public void onCreate()
	{
		super.onCreate();
		loadIni();
	}

    public void saveIni()
    {
        SharedPreferences pref = getSharedPreferences(COMMON_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("photoResId", this.photoResId);
        editor.commit();
    }

	public void loadIni()
	{
        SharedPreferences pref = getSharedPreferences(COMMON_KEY, Context.MODE_PRIVATE);
        this.photoResId = pref.getInt("photoResId", 0);
	}
}
