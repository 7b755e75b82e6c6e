/*
 * Image view that acts as a button with three bitmaps (normal, pressed and disabled), decoded from
 * layout attributes in the constructor. Each time the shown state changes, getBitmapToDraw picks
 * that state's bitmap, can stretch it to the view size, and hands it to addText, which paints the
 * label centred on a new copy. onSizeChanged sets the first image, onTouchEvent swaps images as
 * the finger goes down, moves and lifts, and setEnabled switches to or from the disabled image.
 * The click listener is kept in a field and called from onTouchEvent, not by the platform's click
 * handling.
 */
package si.cylelin.androidutils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import si.cylelin.androidutils.R;
import si.cylelin.androidutils.Util;

public class BitmapButton extends ImageView
{
	protected Bitmap mNormalImage;
	protected Bitmap mPressedImage;
	protected Bitmap mDisabledImage;
	/**
	 * When true, each image is stretched to the view's current width and height before the text is
	 * drawn.
	 */
	protected boolean mScaleBitmap = false;
		
	/**
	 * Kept apart from the View's own enabled flag: setEnabled below does not call the super class,
	 * so only this field changes.
	 */
	private boolean mIsEnabled = true;
	
	protected String mButtonText;
	protected String mFontName;
	protected int mNormalTextColor;
	protected int mPressedTextColor;
	protected int mDisabledTextColor;
	protected int mTextSize;
	/**
	 * Added to the text baseline, so a positive value moves the label down.
	 */
	protected int mTextVerticalOffsetPx;
	
	public BitmapButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// Omitted values default to white text, 30 px size, no offset and no scaling.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BitmapButton);
		
        // A resource id of 0 means the attribute is absent, and the image stays null.
        int normalBitmapResourceId = a.getResourceId(R.styleable.BitmapButton_normalImage, 0);
        
        mScaleBitmap = a.getBoolean(R.styleable.BitmapButton_scaleBitmap, false);
        
        if (normalBitmapResourceId != 0)
        {
            mNormalImage = BitmapFactory.decodeResource(getResources(), normalBitmapResourceId);
        }

        int pressedBitmapResourceId = a.getResourceId(R.styleable.BitmapButton_pressedImage, 0);
        
        if (pressedBitmapResourceId != 0)
        {
        	mPressedImage = BitmapFactory.decodeResource(getResources(), pressedBitmapResourceId);
        }
        
        int disabledBitmapResourceId = a.getResourceId(R.styleable.BitmapButton_disabledImage, 0);
        
        if (disabledBitmapResourceId != 0)
        {
        	mDisabledImage = BitmapFactory.decodeResource(getResources(), disabledBitmapResourceId);
        }
        
        // getText gives null when the attribute is not set, so mButtonText stays null and no label
        // is drawn.
        if (a.getText(R.styleable.BitmapButton_text)!=null)
        {
        	mButtonText = a.getText(R.styleable.BitmapButton_text).toString(); 
	    }
        
        if (a.getText(R.styleable.BitmapButton_fontName)!=null)
        {
        	mFontName = a.getText(R.styleable.BitmapButton_fontName).toString(); 
	    }
        
        mNormalTextColor = a.getColor(R.styleable.BitmapButton_textColor, Color.WHITE);
        mPressedTextColor = a.getColor(R.styleable.BitmapButton_textColorPressed, Color.WHITE);
        mDisabledTextColor = a.getColor(R.styleable.BitmapButton_textColorDisabled, Color.WHITE);
        mTextSize = a.getDimensionPixelSize(R.styleable.BitmapButton_textSize, 30);
        mTextVerticalOffsetPx = a.getDimensionPixelSize(R.styleable.BitmapButton_textVerticalOffset, 0);
        // The TypedArray must be released once every value has been read; reading from it after
        // recycle is not allowed.
        a.recycle();
	}

	private enum BitmapType
	{
		Normal,
		Pressed,
		Disabled
	}
	
	/**
	 * Builds a new bitmap for the given state on every call, with the text colour taken from that
	 * state. Scaling uses the current view size, which is why the first image is set from
	 * onSizeChanged; until then nothing is scaled. A state without a bitmap gives null.
	 */
	private Bitmap getBitmapToDraw(BitmapType bitmapType)
	{
		Bitmap result = null;
		int textColor = Color.WHITE;
		switch (bitmapType)
		{
			case Normal:
				result = mNormalImage;
				textColor = mNormalTextColor;
				break;
			case Pressed:
				result = mPressedImage;
				textColor = mPressedTextColor;
				break;
			case Disabled:
				result = mDisabledImage;
				textColor = mDisabledTextColor;
				break;
		}
		
		// The size check matters because a scaled bitmap cannot be made with a width or height of
		// 0, which is what the view has before layout.
		if (mScaleBitmap && (result != null) && (getWidth() > 0) && (getHeight() > 0))
		{
			result = Bitmap.createScaledBitmap(result, getWidth(), getHeight(), true);
		}
		
		if ((mButtonText != null) && (result != null))
		{
			Typeface typeface = null;
			
			if (mFontName != null)
			{
				// The typeface is loaded from the assets again on each call, so every state change
				// reads the font file.
				typeface = Typeface.createFromAsset(this.getContext().getAssets(), mFontName);
			}
			
			result = addText(result, mButtonText, typeface, mTextSize, mTextVerticalOffsetPx, textColor);
		}
		
		return result;
	}
	
	private static Bitmap addText(Bitmap bm, String text, Typeface typeface, int textSize, int textVerticalOffsetPx, int textColor)
	{
		// The source bitmap is left as it is. A blank bitmap of the same size and config gets the
		// source drawn at its origin and then the text.
		Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
		Canvas canvas = new Canvas(result);
		
		TextPaint paint = new TextPaint();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		
		if (typeface != null)
		{
			paint.setTypeface(typeface);
		}
		
		canvas.drawBitmap(bm, 0, 0, paint);
		
	    Rect textRect = new Rect();
	    // textRect holds the tight bounds of the whole label, including any descenders.
	    paint.getTextBounds(text, 0, text.length(), textRect);
	    
	    Rect textRectNoDescenders = new Rect();
	    // With j, p, g, q and y removed, the first remaining character gives a glyph height
	    // without descenders. An I stands in when no character remains.
	    paint.getTextBounds(text.replaceAll("[jpgqy]", "") + "I", 0, 1, textRectNoDescenders);

	    // Centres the text box horizontally. For example, a 200 px wide bitmap and 80 px of text
	    // give x = 100 - 40 = 60.
	    int x = bm.getWidth() / 2 - textRect.width() / 2;
	    
	    // The descender depth: full text height minus the height of one non-descending glyph.
	    int descenderHeight = textRect.height() - textRectNoDescenders.height();
	    
	    // Places the baseline so the box without descenders is centred vertically. For example,
	    // height 100, text height 30, descenders 8 and offset 0 give y = 50 + 15 - 8 = 57.
	    int y = (bm.getHeight() / 2 + textRect.height() / 2) - descenderHeight + textVerticalOffsetPx;
	    
		// The colour is set only after the bitmap has been drawn, so it applies to the text alone.
		paint.setColor(textColor);
		canvas.drawText(text, x, y, paint);
		
		return result;
	}
	
	/**
	 * The first image is set here, once the final width and height needed for scaling are known.
	 * A button disabled before then shows its disabled image.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if(mNormalImage!=null)
		{
			setImageBitmap(getBitmapToDraw(mIsEnabled ? BitmapType.Normal : BitmapType.Disabled));
		}
	}
	
	/**
	 * Stored here and never passed to the super class, so a click happens only through the
	 * up-inside check in onTouchEvent.
	 */
	private View.OnClickListener mOnClickListener;
	
	@Override
	public void setOnClickListener(View.OnClickListener l)
	{
		mOnClickListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Logs DOWN, UP, MOVE or OTHER for every touch event, whether the button is enabled or
		// not.
		Log.d(Util._LOGKEY, event.getAction() == MotionEvent.ACTION_DOWN ? "DOWN" : event.getAction() == MotionEvent.ACTION_UP ? "UP" : event.getAction() == MotionEvent.ACTION_MOVE? "MOVE" : "OTHER");
		
		// While disabled, events are still consumed, but the image does not change and no click is
		// sent.
		if(mIsEnabled)
		{
			boolean outsideOfButton = false;
			
			// The edges count as inside: a touch at x equal to the width still clicks.
			if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight())
			{
				outsideOfButton = true;
			}
			
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
	        	if (mPressedImage!=null)
	        	{
	        		setImageBitmap(getBitmapToDraw(BitmapType.Pressed));
	        	}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
	        	// The normal image comes back on every up, inside or outside, but only an up
	        	// inside calls the listener.
	        	if (mNormalImage!=null)
	        	{
	        		setImageBitmap(getBitmapToDraw(BitmapType.Normal));
	        	}

	        	if (!outsideOfButton)
	        	{
		            if (mOnClickListener != null)
		            {
		            	mOnClickListener.onClick(this);
		            }
	        	}
			}
			else
			{
				// Moves and other actions track the finger. Leaving the bounds or a cancel shows
				// the normal image, and returning shows the pressed image again.
				if (outsideOfButton || (event.getAction() == MotionEvent.ACTION_CANCEL))
				{
		        	if (mNormalImage!=null)
		        	{
		        		setImageBitmap(getBitmapToDraw(BitmapType.Normal));
		        	}
				}
				else
				{
		        	if (mPressedImage!=null)
		        	{
		        		setImageBitmap(getBitmapToDraw(BitmapType.Pressed));
		        	}
				}
			}
		}
        // Every event is consumed, so the view receives the whole gesture. The super class's touch
        // handling is never called.
        return true;
	}
	
	/**
	 * A 0 id clears that image without changing what is shown. A new normal image is shown at
	 * once, with scaling and text applied, and a new pressed image is used from the next touch.
	 */
	public void	setNormalPressedImageResourceIds(int normalResourceId, int pressedResourceId) 
	{
		if (normalResourceId == 0)
		{
			mNormalImage = null;
		}
		else
		{
			mNormalImage = BitmapFactory.decodeResource(getResources(), normalResourceId);
			setImageBitmap(getBitmapToDraw(BitmapType.Normal));
		}
		
		if (pressedResourceId == 0)
		{
			mPressedImage = null;
		}
		else
		{
			mPressedImage = BitmapFactory.decodeResource(getResources(), pressedResourceId);
		}
	}	
	
	/**
	 * Overrides the View method so that it reports this class's own flag.
	 */
	public boolean isEnabled()
	{
		return mIsEnabled;
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		mIsEnabled = enabled;
		// If the chosen state has no bitmap, getBitmapToDraw gives null and the image is cleared.
		setImageBitmap(enabled ? getBitmapToDraw(BitmapType.Normal) : getBitmapToDraw(BitmapType.Disabled));
	}
}
