/*
 * A TextView that applies two optional XML attributes: a font asset path, loaded once per path
 * into a cache shared by all instances, and an HTML string that is rendered as styled text.
 */
package si.cylelin.androidutils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

import si.cylelin.androidutils.R;

public class TextViewEx extends TextView
{
    /**
     * Keyed by asset path; being static, each font is created once and then reused for as long as
     * the class stays loaded.
     */
    private static HashMap<String, Typeface> sTypeFaces = new HashMap<>();

    public TextViewEx(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // read attributes for custom font
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewEx);

        String fontName = ta.getString(R.styleable.TextViewEx_fontName);

        if (fontName != null)
        {
            if (!sTypeFaces.containsKey(fontName))
            {
                sTypeFaces.put(fontName, Typeface.createFromAsset(context.getAssets(), fontName));
            }

            this.setTypeface(sTypeFaces.get(fontName));
        }

        // html text
        String htmlText = ta.getString(R.styleable.TextViewEx_htmlText);
        if (htmlText != null)
        {
            // Replaces any text that the base constructor set from the plain text attribute.
            this.setText(Html.fromHtml(htmlText));
        }
        ta.recycle();
    }
}
