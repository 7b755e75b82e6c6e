/*
 * Lets the player page through three characters and start a game with the chosen one. onResume
 * loads one bitmap per entry of CHARACTERS_TO_DISPLAY into the static sCharactersBitmap cache, and
 * mCurrentCharacterIndex selects which bitmap and name are shown. Arrow taps and horizontal flings
 * both go through switchCharacter, which slides the current character out, advances the index and
 * slides the next one in. Continue either starts GameActivity directly or first shows a help
 * popup, depending on a stored preference. onPause, back and each button that opens another
 * activity drop the bitmap cache, so the next onResume reloads it.
 */
package com.valvinex.stagediver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import si.cylelin.androidutils.ButtonSensitivityHack;
import si.cylelin.androidutils.customviews.CustomPopup;

public class PickCharacterActivity extends Activity 
{
	/**
	 * Size of the help popup in density-independent pixels, passed to CustomPopup.showDip.
	 */
	public static final int HELP_POPUP_WIDTH_DIP = 335;
	public static final int HELP_POPUP_HEIGHT_DIP = 383;

	/**
	 * SharedPreferences file and key that remember whether the help popup should appear before a
	 * game.
	 */
	private static final String PREFERENCES_NAME = "DajverGeneralPreferences";
	private static final String PREFERENCE_WANT_HELP_POPUP = "WantHelpPopup";
	
	/**
	 * With no stored value the popup is shown, so the first press of continue opens help.
	 */
	private static final boolean DEFAULT_WANT_HELP = true;
	private static final int ANIMATION_DURATION_MS = 300;
	
	/**
	 * The order here defines the character indices: index 0 is Guitarist, and startGame hands the
	 * entry at mCurrentCharacterIndex to the game.
	 */
	private static final Character.CharacterType[] CHARACTERS_TO_DISPLAY = new Character.CharacterType[] { Character.CharacterType.Guitarist, Character.CharacterType.Singer, Character.CharacterType.Synthetizer };
	
	/**
	 * Static, so it is shared by every instance of the activity. Null means the bitmaps must be
	 * reloaded in onResume. Its length matches CHARACTERS_TO_DISPLAY because both are indexed with
	 * mCurrentCharacterIndex.
	 */
	private static Bitmap[] sCharactersBitmap;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        MyUtil.setContentViewCustomTitlebar(this, R.layout.pickcharacteractivity);
        
        View highScoresButton = findViewById(R.id.highscoresButton);
        highScoresButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(PickCharacterActivity.this, HighscoresActivity.class);
				startActivity(i);
				
				// The cache is dropped whenever another activity is opened; onResume reloads it
				// when the user comes back.
				sCharactersBitmap = null;
			}
		});
        
        View helpButton = findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(PickCharacterActivity.this, HelpActivity.class);
				startActivity(i);
				
				sCharactersBitmap = null;
			}
		});
        
        View nextArrow = findViewById(R.id.nextArrow);
        nextArrow.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				 switchCharacter(true);
			}
		});

        View previousArrow = findViewById(R.id.previousArrow);
        previousArrow.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				 switchCharacter(false);
			}
		});

        // The detector is fed from onTouchEvent, so it only sees touches that no child view
        // consumed.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() 
        {
        	@Override
        	public boolean onScroll(MotionEvent e1, MotionEvent e2,
        			float distanceX, float distanceY) 
        	{
        		// Returning true claims scroll movements as handled; no scrolling behaviour is
        		// attached to them.
        		return true;
        	}
        	
        	@Override
        	public boolean onFling(MotionEvent e1, MotionEvent e2,
        			float velocityX, float velocityY) 
        	{
        		// A fling counts only when its horizontal speed beats its vertical speed. A
        		// leftward fling (negative velocityX) advances to the next character, and a
        		// rightward one goes back.
        		if (Math.abs(velocityX) > Math.abs(velocityY))
        		{
					Log.d(MyUtil.LOG_KEY, "fling!");
	        		switchCharacter(velocityX < .0f);
        		}

        		return true;
        	}
		});

        
        View continueButton = findViewById(R.id.continueButton);
        View.OnClickListener continueClickListener = new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The stored preference is read on every press, so a choice saved from the popup
				// takes effect at the next continue.
				if (getWantHelp(PickCharacterActivity.this))
					showHelpPopup();
				else
					startGame();
			}
		};
        continueButton.setOnClickListener(continueClickListener);
        
        // -----------------------------------------------------------------------
        // button press sensitivity hack
        // -----------------------------------------------------------------------
		ViewGroup activityHost = (ViewGroup)findViewById(R.id.pickCharacterActivityHost);
		
		// Routes presses that start below the continue button to the same listener. A press
		// anywhere under the button, within its horizontal span, then acts like tapping it.
		final ArrayList<ButtonSensitivityHack.ButtonHackInfo> buttonHackInfos = new ArrayList<ButtonSensitivityHack.ButtonHackInfo>(); 
		buttonHackInfos.add(new ButtonSensitivityHack.ButtonHackInfo(continueButton, continueClickListener));
		
		ButtonSensitivityHack.enableButtonsHackSensitivityTillBottomOfScreen(activityHost, buttonHackInfos);
    }
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Releases the cached bitmaps and clears the view's reference to them while the activity
		// is not visible.
		sCharactersBitmap = null;

		ImageView characterDisplay = (ImageView) findViewById(R.id.characterDisplay);
		characterDisplay.setImageBitmap(null);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Reloads the cache after onPause or navigation cleared it; otherwise the existing bitmaps
		// are reused.
		if (sCharactersBitmap == null)
		{
			sCharactersBitmap = new Bitmap[CHARACTERS_TO_DISPLAY.length];
			for (int i = 0; i < sCharactersBitmap.length; i++) 
			{
				sCharactersBitmap[i] = Character.getBitmapForCharacter(this, CHARACTERS_TO_DISPLAY[i]);
			} 
		}
		
		ImageView characterDisplay = (ImageView) findViewById(R.id.characterDisplay);
		// mCurrentCharacterIndex is an instance field. A new activity instance starts at index 0,
		// while a resumed one shows the character picked before.
		characterDisplay.setImageBitmap(sCharactersBitmap[mCurrentCharacterIndex]);

		TextView characterName = (TextView) findViewById(R.id.characterName);
		characterName.setText(Character.getCharacterName(CHARACTERS_TO_DISPLAY[mCurrentCharacterIndex]));
	}
	
	@Override
	public void onBackPressed() 
	{
       	// Back opens DajverActivity instead of calling super.onBackPressed(), so the default back
       	// handling does not finish this activity.
       	Intent i = new Intent(this, DajverActivity.class);
    	startActivity(i);
    	
    	sCharactersBitmap = null;
	}
	
	private void switchCharacter(final boolean increase) 
	{
		final ImageView characterDisplay = (ImageView) findViewById(R.id.characterDisplay);
		final TextView characterName = (TextView) findViewById(R.id.characterName);

		// The travel distance is half the screen width plus the image width. For example, a 480 px
		// screen and a 200 px image move 440 px.
		final int pixelsToMove = (getWindowManager().getDefaultDisplay().getWidth() / 2) + characterDisplay.getWidth(); 
   		// Phase one slides the image and name left when increasing and right when decreasing; the
   		// same animation object runs on both views.
   		TranslateAnimation anim = new TranslateAnimation(0, (increase ? -1 : 1) * pixelsToMove, 0, 0);
		anim.setDuration(ANIMATION_DURATION_MS);
		anim.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// The index, bitmap and name change only once the outgoing slide ends. Phase two
				// then brings the new character in from the opposite side, for example from +440
				// px to 0 when increasing.
				updateCharacterIndex(increase);
				characterDisplay.setImageBitmap(sCharactersBitmap[mCurrentCharacterIndex]);
				characterName.setText(Character.getCharacterName(CHARACTERS_TO_DISPLAY[mCurrentCharacterIndex]));
		   		TranslateAnimation anim = new TranslateAnimation((increase ? 1 : -1) * pixelsToMove, 0, 0, 0);
				anim.setDuration(ANIMATION_DURATION_MS);
				characterDisplay.startAnimation(anim);
				characterName.startAnimation(anim);
			}
		});
		characterDisplay.startAnimation(anim);
		characterName.startAnimation(anim);
	}

	// -----------------------------------------------------------------------
	// help popup
	// -----------------------------------------------------------------------
	private void showHelpPopup() 
	{
		final CustomPopup popup = CustomPopup.preparePopup(this, R.drawable.pop_up_background, R.drawable.pop_up_background, R.layout.quickhelp_popup);
		
		final CheckBox iCanManageCheckbox = (CheckBox) popup.findViewById(R.id.iCanManageCheckbox);
		iCanManageCheckbox.setTypeface(Typeface.createFromAsset(getAssets(), "Bevan.ttf"));
		
		View playButton = popup.getContents().findViewById(R.id.playButton);
		playButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A checked box means the player declines future help, so the preference is stored
				// inverted. commit writes it synchronously before the game starts.
				setWantHelp(PickCharacterActivity.this, !iCanManageCheckbox.isChecked());
				popup.close();
				startGame();
			}
		});
		popup.showDip(HELP_POPUP_WIDTH_DIP, HELP_POPUP_HEIGHT_DIP);
	}

	private void startGame() 
	{
		Intent i = new Intent(this, GameActivity.class);
		// The chosen CharacterType travels to GameActivity as an extra under the key
		// CharacterTypeParam.
		i.putExtra("CharacterTypeParam", CHARACTERS_TO_DISPLAY[mCurrentCharacterIndex]);
		startActivity(i);

		sCharactersBitmap = null;
	}

	private static boolean getWantHelp(Context context) 
	{
		SharedPreferences prefs = PickCharacterActivity.getPrefs(context);
		return prefs.getBoolean(PREFERENCE_WANT_HELP_POPUP, DEFAULT_WANT_HELP);
	}

	private static void setWantHelp(Context context, boolean wantHelp)
	{
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean(PREFERENCE_WANT_HELP_POPUP, wantHelp);
		editor.commit();
	}

	private static SharedPreferences getPrefs(Context context) 
	{
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	protected void updateCharacterIndex(boolean increase) 
	{
		// Wraps around the list. With three characters, decreasing from 0 gives -1 + 3 = 2, and
		// increasing from 2 gives 3 % 3 = 0. The length is read from sCharactersBitmap, so the
		// cache must be loaded when this runs.
		mCurrentCharacterIndex += (increase ? 1 : -1);
		if (mCurrentCharacterIndex < 0) 
			mCurrentCharacterIndex += sCharactersBitmap.length;
		if (mCurrentCharacterIndex >= sCharactersBitmap.length) 
			mCurrentCharacterIndex %= sCharactersBitmap.length;
	}

	private int mCurrentCharacterIndex = 0;
	
	private GestureDetector mGestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The detector's return value is ignored, and every event still reaches the default
		// handling.
		mGestureDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

}
