/*
 * Button that applies one shared typeface loaded from the assets by setFontName. Only buttons
 * created after that call get it, and earlier ones keep their font.
 */
package si.cylelin.androidutils.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonEx extends Button
{
	private static Typeface sFont;	
	
	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (sFont != null)
		{
			setTypeface(sFont);
		}
	}
	
	public static void setFontName(Context context, String fontName)
	{
		sFont = Typeface.createFromAsset(context.getAssets(), fontName);
	}	
}
