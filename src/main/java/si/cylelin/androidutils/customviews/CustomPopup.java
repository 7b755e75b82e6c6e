package si.cylelin.androidutils.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import si.cylelin.androidutils.R;

/**
 * Class for displaying simple custom popups using a RelativeLayout inside a Dialog.
 *
 */
public class CustomPopup
{
	private Dialog mDialog;
	private int mBackgroundResourceId;
	private int mButtonPressedBackgroundResourceId;
	private CustomPopupButtonListener mButtonListener;
	
	protected Context mContext;
	protected View mContents;
	private RelativeLayout mPopupContents;	

	public interface CustomPopupButtonListener
	{
		enum ButtonType 
		{
			CloseButton
		}
		
		void buttonClicked(ButtonType button);
	}
	
	/**
	 * Instances come only from preparePopup.
	 */
	private CustomPopup() { }

	/**
	 * Prepare new CustomPopup object.
	 */
	public static CustomPopup preparePopup(Context context, int popupBackgroundResourceId, int popupPressedButtonBackgroundResourceId, int contentLayoutResourceId)
	{
		View contents = LayoutInflater.from(context).inflate(contentLayoutResourceId, null);
		
		return preparePopup(context, popupBackgroundResourceId, popupPressedButtonBackgroundResourceId, contents);
	}
	
	public static CustomPopup preparePopup(Context context, int popupBackgroundResourceId, int popupPressedButtonBackgroundResourceId, View contents)
	{
		CustomPopup result = new CustomPopup();
		
		result.mContext = context;

		result.mContents = contents;
		
        result.mPopupContents = new RelativeLayout(context);
        result.mPopupContents.setBackgroundResource(popupBackgroundResourceId);
        result.mBackgroundResourceId = popupBackgroundResourceId;
        result.mButtonPressedBackgroundResourceId = popupPressedButtonBackgroundResourceId;

        result.mDialog = new Dialog(context, R.style.doNotDim);
        
        return result;        
	}
	
	/**
	 * Show custom popup.
	 */	
	public void show(Integer customWidthPx)
	{
		show(customWidthPx, null);
	}

	/**
	 * Show custom popup using DIPs.
	 */	
	public void showDip(Integer customWidthDip, Integer customHeightDip)
	{
		// Density converts dip to px; at density 2.0, 150 dip becomes 300 px. Both arguments are
		// unboxed here, so neither may be null.
		float scale = mContents.getContext().getResources().getDisplayMetrics().density;
		
		show((int)(customWidthDip * scale), (int)(customHeightDip * scale));
	}
	
	/**
	 * Sets a listener to be invoked when the dialog is dismissed.
	 * @param listener	The OnDismissListener to use.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		mDialog.setOnDismissListener(listener);
	}
	
	/**
	 * Sizes the window to the background's own size, then overrides each dimension given as
	 * non-null pixels.
	 */
	public void show(Integer customWidthPx, Integer customHeightPx)
	{
		mContents.requestFocus();
		
		RelativeLayout.LayoutParams paramsPopupContents = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        // Shown before, the contents are still in the frame and are added anew.
        mPopupContents.removeView(mContents);
        mPopupContents.addView(mContents, paramsPopupContents);

        mDialog.setContentView(mPopupContents);

        Drawable background = mContext.getResources().getDrawable(mBackgroundResourceId);
        
        // Any background that is not a bitmap is cast to a nine-patch, which uses its minimum
        // size. Other drawable types throw ClassCastException.
        if (background instanceof BitmapDrawable)
        {
	        BitmapDrawable backgroundBitmapDrawable = (BitmapDrawable)background;
	        Bitmap backgroundBitmap = backgroundBitmapDrawable.getBitmap();
			
			mDialog.getWindow().getAttributes().width = backgroundBitmap.getWidth();
			mDialog.getWindow().getAttributes().height = backgroundBitmap.getHeight();
        }
        else
        {
        	NinePatchDrawable backgroundNinePatchDrawable = (NinePatchDrawable)background;

			mDialog.getWindow().getAttributes().width = backgroundNinePatchDrawable.getMinimumWidth();
			mDialog.getWindow().getAttributes().height = backgroundNinePatchDrawable.getMinimumHeight();        	
        }
		
        if (customWidthPx != null)
        {
        	mDialog.getWindow().getAttributes().width = customWidthPx;
        }
        
        if (customHeightPx != null)
        {
        	mDialog.getWindow().getAttributes().height = customHeightPx;
        }

        mDialog.show();
	}
	
	/**
	 * @return Returns the contents of the popup.
	 */
	public View getContents()
	{
		return mContents;
	}
	
	/**
	 * Finds the first descendant of the popup contents with the given ID.
	 * @param id The id to search for.
	 * @return The view that has the given id in the hierarchy or null
	 */
	public View findViewById(int id)
	{
		return mContents.findViewById(id);
	}
	
	/**
	 * Hides the popup; show shows it again.
	 */
	public void close()
	{
		mDialog.dismiss();
	}
	
	/**
	 * Set or remove button listener for rectangular area. If the event is in rectangular button area listener will be called on ACTION_UP event.
	 */
	public void setCloseButtonListener(final Rect closeButtonArea, CustomPopupButtonListener buttonListener)
	{
		boolean display = buttonListener != null;
		
		mButtonListener = buttonListener;
		
		if (display)
		{
	        mPopupContents.setOnTouchListener(new View.OnTouchListener()
	        {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
		            // Any release restores the normal background, even one outside the area.
		            if (event.getAction() == MotionEvent.ACTION_UP)
		            {
		            	mPopupContents.setBackgroundResource(mBackgroundResourceId);
		            }
					
		            // Coordinates are truncated to int, and Rect.contains excludes the right and
		            // bottom edges. A release inside fires the listener even if the press started
		            // outside.
		            if (closeButtonArea.contains((int) event.getX(), (int) event.getY()))
		            {
		            	if (event.getAction() == MotionEvent.ACTION_UP)
		            	{
		            		if (mButtonListener != null)
		            		{
			            		mButtonListener.buttonClicked(CustomPopupButtonListener.ButtonType.CloseButton);
		            		}
		            	}
		            	
		            	if (event.getAction() == MotionEvent.ACTION_DOWN)
		            	{
			            	mPopupContents.setBackgroundResource(mButtonPressedBackgroundResourceId);
		            	}
		            }
		            
					return true;
				}
	        	
	        });
		}
		else
		{
			mPopupContents.setOnTouchListener(null);
		}
	}
}
