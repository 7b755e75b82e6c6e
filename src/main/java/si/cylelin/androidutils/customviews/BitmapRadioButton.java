/*
 * Image view that works as a radio button. A click checks it and unchecks the other
 * BitmapRadioButtons under the same parent that share its group name. The platform click slot
 * holds an internal listener that calls setChecked, and the user's listener is kept apart and
 * called at the end of every setChecked. An optional callback gets the sibling view whose id is
 * given in the associatedControl attribute, with each new checked state.
 */
package si.cylelin.androidutils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import si.cylelin.androidutils.R;

public class BitmapRadioButton extends ImageView
{
	protected Bitmap mNormalImage;
	protected Bitmap mPressedImage;

	/**
	 * Called on every state change, including when this button is unchecked by a sibling, with
	 * this button as the argument.
	 */
	protected View.OnClickListener mMyListener;

	private boolean mIsChecked;
	/**
	 * A null group only matches other buttons whose group is also null.
	 */
	private String mGroupName;
	/**
	 * 0 when the attribute is absent. The callback is then skipped unless the parent has a view
	 * with that id.
	 */
	private int mAssociatedControlId;
	private AssociatedControlTickUntickCallback mAssociatedControlTickUntickCallback;
	
	public interface AssociatedControlTickUntickCallback
	{
		void tickUntick(android.view.View associatedView, boolean isChecked);
	}
	
	public BitmapRadioButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// Reads the normal and pressed images from the BitmapButton attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BitmapButton);
		
        int normalBitmapResourceId = a.getResourceId(R.styleable.BitmapButton_normalImage, 0);
        
        if (normalBitmapResourceId != 0) {
            mNormalImage = BitmapFactory.decodeResource(getResources(), normalBitmapResourceId);
        }

        int pressedBitmapResourceId = a.getResourceId(R.styleable.BitmapButton_pressedImage, 0);
        
        if (pressedBitmapResourceId != 0)
        {
        	mPressedImage = BitmapFactory.decodeResource(getResources(), pressedBitmapResourceId);
        }
        a.recycle();

        if (mNormalImage != null)
        {
        	setImageBitmap(mNormalImage);
        }
        
        // The associated control is the id of a sibling view passed to the tick callback.
        TypedArray a1 = context.obtainStyledAttributes(attrs, R.styleable.BitmapRadioButton);

        mGroupName = a1.getString(R.styleable.BitmapRadioButton_groupName);
        mAssociatedControlId = a1.getResourceId(R.styleable.BitmapRadioButton_associatedControl, 0);
        a1.recycle();

        // Internal click handling; the user's listener is kept in mMyListener
        super.setOnClickListener(new OnClickListener() {
       	 public void onClick(View v) {
       		// Clicking a checked button does nothing, so a button cannot be unchecked by tapping
       		// it, and the listener is not called.
       		if(mIsChecked) return;
       		BitmapRadioButton.this.setChecked(true, true);
       	 }
       });

        // Every button starts unchecked, whatever image was set above.
        mIsChecked = false;
        
        
        setImageBitmap(mNormalImage);
	}
	
	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) 
	{
		// Not passed to the super class, because replacing the internal listener there would stop
		// clicks from checking the button.
		mMyListener = l;
	}

	public boolean isChecked()
	{
		return mIsChecked;
	}

	public void setChecked(boolean value, boolean untickOthers)
	{
		mIsChecked = value;
		// With no pressed image, a checked button shows nothing.
		setImageBitmap(mIsChecked ? mPressedImage : mNormalImage);

		if (mAssociatedControlTickUntickCallback != null)
		{
			// findViewById on the parent searches the parent and all views below it, so the
			// associated control does not have to be a direct sibling.
			ViewGroup parentGroup = (ViewGroup) getParent();
			View associatedView = parentGroup.findViewById(mAssociatedControlId);
			if (associatedView != null)
			{
				mAssociatedControlTickUntickCallback.tickUntick(associatedView, value);
			}
		}
		
		// Siblings are reset with untickOthers false, so they do not start their own sweep.
		if(untickOthers) untickOthers();
		
		if(mMyListener != null )
		{
			// The listener is called for checking and unchecking alike, so it must read isChecked
			// to tell them apart.
			mMyListener.onClick(this);
		}
	}

	private void untickOthers()
	{
		ViewGroup parentGroup = (ViewGroup) getParent();

		// Only direct children of the parent are visited, so buttons in other containers are never
		// unchecked.
		for (int i=0; i<parentGroup.getChildCount(); i++)
		{
			if (parentGroup.getChildAt(i) != this)
			{
				if(parentGroup.getChildAt(i) instanceof BitmapRadioButton)
				{
					BitmapRadioButton curRadio = (BitmapRadioButton) parentGroup.getChildAt(i);

					// Group names must match exactly. For example, if this button's group is "a",
					// a sibling in "a" is unchecked, while siblings in "b" or with no group stay
					// as they are.
					if (curRadio.mGroupName == null)
					{
						if(mGroupName == null)
							curRadio.setChecked(false, false);
					}
					else if (curRadio.mGroupName.equals(mGroupName))
					{
						curRadio.setChecked(false, false);
					}
				}
			}
		}
	}

	public void setAssociatedControlTickUntickCallback(AssociatedControlTickUntickCallback associatedControlTickUntickCallback)
	{
		mAssociatedControlTickUntickCallback = associatedControlTickUntickCallback;
	}

	/**
	 * A 0 id clears that image without changing the view. A new normal image is shown at once, and
	 * the pressed image replaces it when the button is checked.
	 */
	public void setNormalPressedImageResourceIds(int normalResourceId, int pressedResourceId) 
	{
		if (normalResourceId == 0)
		{
			mNormalImage = null;
		}
		else
		{
			mNormalImage = BitmapFactory.decodeResource(getResources(), normalResourceId);
			setImageBitmap(mNormalImage);
		}
		
		if (pressedResourceId == 0)
		{
			mPressedImage = null;
		}
		else
		{
			mPressedImage = BitmapFactory.decodeResource(getResources(), pressedResourceId);
		}
		
		// A checked button goes on showing its pressed image.
		if(mIsChecked) setImageBitmap(mPressedImage);
	}	
}
