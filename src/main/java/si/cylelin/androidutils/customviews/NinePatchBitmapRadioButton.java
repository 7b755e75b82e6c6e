/*
 * A text view that acts as a radio button: it swaps nine-patch backgrounds on touch and checks
 * itself when a touch is released inside its bounds. setChecked shows the pressed image as the
 * checked look and passes the new state to an optional callback along with a view looked up by id
 * from the parent. It then unchecks sibling buttons of the same group and, only when checking,
 * calls the stored click listener. Grouping covers only direct children of the same parent.
 */
package si.cylelin.androidutils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import si.cylelin.androidutils.R;

public class NinePatchBitmapRadioButton extends TextViewEx
{
    /**
     * Shown when unchecked and not pressed; stays null if the normalImage attribute is absent.
     */
    protected NinePatchDrawable mNormalImage;
    /**
     * Shown both while pressed and while checked.
     */
    protected NinePatchDrawable mPressedImage;

    /**
     * Siblings match by equal names; a null name matches only other siblings whose name is also
     * null.
     */
    private String mGroupName;
    /**
     * 0 when the attribute is absent.
     */
    private int mAssociatedControlId;

    private boolean mIsChecked;

    /**
     * Kept here instead of being passed to the base view, so it runs only from setChecked with a
     * true value, not on ordinary clicks.
     */
    private OnClickListener mOnClickListener;

    private AssociatedControlTickUntickCallback mAssociatedControlTickUntickCallback;

    public NinePatchBitmapRadioButton(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // read attributes
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BitmapButton);
        int normalBitmapResourceId = ta.getResourceId(R.styleable.BitmapButton_normalImage, 0);
        if (normalBitmapResourceId != 0)
        {
            // The resource must be a nine-patch drawable, or this cast throws ClassCastException.
            mNormalImage = (NinePatchDrawable) getResources().getDrawable(normalBitmapResourceId);
        }
        int pressedBitmapResourceId = ta.getResourceId(R.styleable.BitmapButton_pressedImage, 0);
        if (pressedBitmapResourceId != 0)
        {
            mPressedImage = (NinePatchDrawable) getResources().getDrawable(pressedBitmapResourceId);
        }
        ta.recycle();

        TypedArray ta2 = context.obtainStyledAttributes(attrs, R.styleable.BitmapRadioButton);
        mGroupName = ta2.getString(R.styleable.BitmapRadioButton_groupName);
        mAssociatedControlId = ta2.getResourceId(R.styleable.BitmapRadioButton_associatedControl, 0);
        ta2.recycle();

        // A new button starts unchecked, so it shows the normal image.
        if (mNormalImage != null)
        {
            setBackgroundDrawable(mNormalImage);
        }
    }

    public void setOnClickListener(OnClickListener l)
    {
        mOnClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean outsideOfButton = false;
        // The width and height themselves count as inside: with a width of 100, x = 100 is on the
        // button and x = 100.5 is off it.
        if ((event.getX() < 0) || (event.getX() > getWidth()) || (event.getY() < 0) || (event.getY() > getHeight()))
        {
            outsideOfButton = true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The pressed image is shown even if the button is already checked.
            if (mPressedImage != null)
            {
                setBackgroundDrawable(mPressedImage);
            }

        }
        else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
        {
            // The press ends: show the image of the checked state again.
            if (mNormalImage != null)
            {
                setBackgroundDrawable(mIsChecked ? mPressedImage : mNormalImage);
            }

            if (!outsideOfButton && (event.getAction() == MotionEvent.ACTION_UP))
            {
                // A release outside the button or a cancel checks nothing, so dragging off
                // cancels the press.
                setChecked(true, true);
            }
        }
        else
        {
            // while moving, show pressed state only when still over the button
            if (outsideOfButton)
            {
                // Off the button this shows the normal image even when checked; the later up or
                // cancel restores the checked look.
                setBackgroundDrawable(mNormalImage);
            }
            else
            {
                setBackgroundDrawable(mPressedImage);
            }
        }

        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }
    
    public boolean isChecked()
    {
        return mIsChecked;
    }
    
    /**
     * Passing false for untickOthers lets siblings be unchecked without each one unchecking the
     * rest again.
     */
    public void setChecked(boolean value, boolean untickOthers)
    {
        mIsChecked = value;

        setBackgroundDrawable(mIsChecked ? mPressedImage : mNormalImage);

        if (mAssociatedControlTickUntickCallback != null)
        {
            // Assumes the view is attached to a ViewGroup.
            ViewGroup parent = (ViewGroup)getParent();
            View associatedView = parent.findViewById(mAssociatedControlId);
            if(associatedView != null)
            {
                mAssociatedControlTickUntickCallback.tickUntick(associatedView, value);
            }
        }

        if (untickOthers)
        {
            untickOthers();
        }

        // Checking an already checked button calls the listener again; unchecking never calls it.
        if (value && (mOnClickListener != null))
        {
            mOnClickListener.onClick(this);
        }
    }
    
    private void untickOthers()
    {
        ViewGroup parent = (ViewGroup) getParent();

        for (int i = 0; i < parent.getChildCount(); i++)
        {
            if ((parent.getChildAt(i) != this) && (parent.getChildAt(i) instanceof NinePatchBitmapRadioButton))
            {
                NinePatchBitmapRadioButton curRadio = (NinePatchBitmapRadioButton)parent.getChildAt(i); 

                if (curRadio.mGroupName == null)
                {
                    if (mGroupName == null)
                    {
                        // false stops the unchecked sibling from running its own sweep over the
                        // group.
                        curRadio.setChecked(false, false);
                    }
                }
                else
                {
                    if (curRadio.mGroupName.equals(mGroupName))
                    {
                        curRadio.setChecked(false, false);
                    }
                }
            }
        }
    }

    public interface AssociatedControlTickUntickCallback
    {
        void tickUntick(View v, boolean tick);
    }

    public void setAssociatedControlTickUntickCallback(AssociatedControlTickUntickCallback associatedControlTickUntickCallback)
    {
        mAssociatedControlTickUntickCallback = associatedControlTickUntickCallback;
    }
}
