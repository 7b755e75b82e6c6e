/*
 * Full-screen notice screen with no title bar, whose text uses the Bevan font from assets. Its
 * continue button opens the home screen and the back key sends the task to the background. In both
 * cases the activity is left in place rather than finished.
 */
package com.valvinex.stagediver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class NonIpkoUsers extends Activity 
{
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nonipkousers);

		//Make Font Changes
		Typeface fontType =
			Typeface.createFromAsset(getAssets(), "Bevan.ttf");
		TextView nonIpkoUsersText = 
			(TextView) findViewById(R.id.nonIpkoUsersText);
		nonIpkoUsersText.setTypeface(fontType);	

		//Exit Button
		final View continueButton = findViewById(R.id.continueButton);
		View.OnClickListener continueButtonListener = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				exitAction();                
			}
		};
		continueButton.setOnClickListener(continueButtonListener);

	}

	private void exitAction() 
	{
		// Starts the home screen with a new-task flag; this activity stays in its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	//Send the task to the background instead of closing it on back
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the back key is intercepted; every other key keeps its default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			moveTaskToBack(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
