/*
 * Constants for the About screen's text: black colour and a size of 11.
 */
package net.dortavel.LArcOfficial;

import android.graphics.Color;

//----------------------------------------------------------------
// 各種定義
//----------------------------------------------------------------
public class Defines
{
	// Aboutテキスト
	public static final int    ABOUT_TEXT_COLOR = Color.BLACK;
	public static final float  ABOUT_TEXT_SIZE = 11.0f;

}
