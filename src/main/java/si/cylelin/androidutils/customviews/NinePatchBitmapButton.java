/*
 * Text view whose background switches between two nine-patch drawables on touch. It shows the
 * pressed one on down and while the finger stays inside, and the normal one on up, on cancel or
 * after leaving the bounds. The click listener is kept in a field and called from onTouchEvent on
 * an up inside the bounds, not by the platform's click handling.
 */
package si.cylelin.androidutils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import si.cylelin.androidutils.R;

public class NinePatchBitmapButton extends TextViewEx
{
	protected NinePatchDrawable mNormalImage;
	protected NinePatchDrawable mPressedImage;

	public NinePatchBitmapButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// Uses the BitmapButton normal and pressed images. Both resources must be nine-patches, or the cast
		// throws ClassCastException.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BitmapButton);
		
        int normalBitmapResourceId = a.getResourceId(R.styleable.BitmapButton_normalImage, 0);
        
        if (normalBitmapResourceId != 0) {
            mNormalImage = (NinePatchDrawable) getResources().getDrawable(normalBitmapResourceId);
        }

        int pressedBitmapResourceId = a.getResourceId(R.styleable.BitmapButton_pressedImage, 0);
        
        if (pressedBitmapResourceId != 0)
        {
        	mPressedImage = (NinePatchDrawable) getResources().getDrawable(pressedBitmapResourceId);
        }
        a.recycle();

        if (mNormalImage != null)
        {
        	setBackgroundDrawable(mNormalImage);
        }
	}

	
	/**
	 * Held here rather than given to the super class, so only the up-inside check below triggers
	 * it.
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
		boolean outsideOfButton = false;
		
		// The edges count as inside: an up at x equal to the width still clicks.
		if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight())
		{
			outsideOfButton = true;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
        	if (mPressedImage!=null)
        	{
        		setBackgroundDrawable(mPressedImage);
        	}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
        	// The normal background comes back on every up, inside or outside.
        	if (mNormalImage!=null)
        	{
        		setBackgroundDrawable(mNormalImage);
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
			// A cancel ends the press like leaving the bounds does.
			if (outsideOfButton || (event.getAction() == MotionEvent.ACTION_CANCEL))
			{
	        	if (mNormalImage!=null)
	        	{
	        		setBackgroundDrawable(mNormalImage);
	        	}
			}
			else
			{
	        	if (mPressedImage!=null)
	        	{
	        		setBackgroundDrawable(mPressedImage);
	        	}
			}
		}
        // Every event is consumed and the super class's touch handling is never called, so the
        // view gets the whole gesture.
        return true;
	}	
}
