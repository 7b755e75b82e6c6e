/*
 * Turns the area below a button into an extra touch target. A touch listener on a host view checks
 * each registered button and calls that button's click listener when a press starts under it.
 * ButtonHackInfo pairs each button with the listener to invoke. The list is read on each touch, so
 * buttons added to it later are also checked.
 */
package si.cylelin.androidutils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public class ButtonSensitivityHack
{
	public static class ButtonHackInfo
	{
		private View 				mButton;
		private View.OnClickListener	mButtonAction;
		
		public ButtonHackInfo(View button, View.OnClickListener buttonAction)
		{
			mButton 		= button;
			mButtonAction 	= buttonAction;
		}
		
		public View getButton() { return mButton; }
		public View.OnClickListener getAction() { return mButtonAction; }
	}

	public static void enableButtonsHackSensitivityTillBottomOfScreen(final ViewGroup activityHost,
			final List<ButtonHackInfo> buttonHackInfos)
	{
		
		activityHost.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				for (ButtonHackInfo curButtonInfo : buttonHackInfos)
				{
					View button = curButtonInfo.getButton();
					
		        	// Offset of the button's parents relative to the host view.
		        	int topOffset = 0;
		        	int leftOffset = 0;
		        	
		        	ViewParent curViewParent = button.getParent();
		        	// Sums the parent offsets up to the host, because getHitRect is in the
		        	// parent's coordinates while the event is in the host's. For example, a parent
		        	// 100 px down, a hit rect bottom of 50 and a touch at y 200 give 200 - 100 =
		        	// 100 >= 50, which fires.
		        	while ((curViewParent != null) && (curViewParent instanceof ViewGroup) && (curViewParent != activityHost))
		        	{
		        		ViewGroup vg = (ViewGroup)curViewParent;
		        		topOffset += vg.getTop();
		        		leftOffset += vg.getLeft();
		        		curViewParent = curViewParent.getParent();
		        	}
		        	
					Rect buttonHitRect = new Rect();
					button.getHitRect(buttonHitRect);
					
					// Only the DOWN of a gesture counts, when it lies within the button's
					// horizontal span and at or below its bottom edge.
					if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getX() - leftOffset >= buttonHitRect.left) && (event.getX() - leftOffset <= buttonHitRect.right) &&  (event.getY() - topOffset >= buttonHitRect.bottom)  )
					{
						curButtonInfo.getAction().onClick(button);
					}
				}
				
				// Returning false leaves the event unconsumed, so the host's normal touch handling
				// still runs.
				return false;
			}
		});
    }
    
    
}
