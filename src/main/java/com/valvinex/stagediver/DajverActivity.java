/*
 * Main menu screen. It hides the title bar and loads the main layout. On low-density screens it
 * swaps in a shorter title. It wires three buttons that open the character picker, the help screen
 * and the highscores list. The highscores listener is kept in a variable so the same listener can
 * also be registered with ButtonSensitivityHack against the activity's host layout.
 */
package com.valvinex.stagediver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import si.cylelin.androidutils.ButtonSensitivityHack;
import si.cylelin.androidutils.customviews.ButtonEx;

public class DajverActivity extends Activity {

	private static final String PREDEFINED_IPKO_OPERATOR_CODE = "29341";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before setContentView, so it is in effect when the layout's buttons are inflated.
		ButtonEx.setFontName(this, "Bevan.ttf");

		// remove title bar - do it *before* setting content view
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		// special 120dpi treatment
		if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
			// On 120 dpi screens the title gets the ldpi string. The string is parsed with
			// Html.fromHtml so its markup shows as styled text. The subtitle is set to GONE so it
			// takes no space.
			TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
			mainTitle.setText(Html.fromHtml(getString(R.string.itakDajverColoredLdpi)));
			TextView mainSubTitle = (TextView) findViewById(R.id.mainSubTitle);
			mainSubTitle.setVisibility(View.GONE);
		}

		View playButton = findViewById(R.id.playButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// proceed to game
				Intent i = new Intent(DajverActivity.this, PickCharacterActivity.class);
				startActivity(i);
			}
		});
		View infoButton = findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// proceed instructions
				Intent i = new Intent(DajverActivity.this, HelpActivity.class);
				startActivity(i);
			}
		});
		// Kept as a named variable because it is registered twice: on the button and in the
		// sensitivity list below.
		View.OnClickListener highscoreClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// proceed highscore
				Intent i = new Intent(DajverActivity.this, HighscoresActivity.class);
				startActivity(i);
			}
		};
		View highscoresButton = findViewById(R.id.highscoresButton);
		highscoresButton.setOnClickListener(highscoreClickListener);

        // fake button sensitivity
        ViewGroup activityHost = (ViewGroup) findViewById(R.id.dajverActivityHost);
		// Only the highscores button is put in this list; play and info keep their plain click
		// listeners.
		ArrayList<ButtonSensitivityHack.ButtonHackInfo> buttonHackInfos = new ArrayList<ButtonSensitivityHack.ButtonHackInfo>();
		buttonHackInfos.add(new ButtonSensitivityHack.ButtonHackInfo(highscoresButton, highscoreClickListener));
		ButtonSensitivityHack.enableButtonsHackSensitivityTillBottomOfScreen(activityHost, buttonHackInfos);

	}
	
}
