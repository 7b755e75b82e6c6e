/*
 * Screen for posting a typed message to the Facebook wall. The share button reads the comment
 * field when it is clicked. It then goes through FacebookHandling.doWithFacebook, which may
 * authorize first, into MyUtil.facebookPostOnWall. A toast appears only when that call reports
 * success. The highscores and new-game buttons open those screens without finishing this one.
 */
package com.valvinex.stagediver;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.Facebook;

import java.util.ArrayList;

import si.cylelin.androidutils.ButtonSensitivityHack;

public class FacebookShareActivity extends ActivityUsingFacebook {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they would return null.
		MyUtil.setContentViewCustomTitlebar(this, R.layout.facebookshareactivity);
		
		View highscoreButton = findViewById(R.id.highscoresButton);
		highscoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // proceed to highscores
				Intent i = new Intent(FacebookShareActivity.this, HighscoresActivity.class);
				startActivity(i);
			}
        });

        View newGameButton = findViewById(R.id.newgameButton);
        newGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FacebookShareActivity.this, PickCharacterActivity.class);
				startActivity(i);
			}
        });
        
        EditText fbCommentEntry = (EditText) findViewById(R.id.fbCommentEntry);
        // Gives the text field the same Bevan asset font used elsewhere in the app.
        fbCommentEntry.setTypeface(Typeface.createFromAsset(getAssets(), "Bevan.ttf"));

        View facebookPublishButton = findViewById(R.id.fbShareButton);
        View.OnClickListener facebookPublishListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The text is read at click time, so whatever was typed last is posted. An empty
                // field is sent as an empty string, since nothing checks it.
                EditText fbCommentEntry = (EditText) findViewById(R.id.fbCommentEntry);
                String message = fbCommentEntry.getText().toString();
                fbPublish(message);
			}
        };
        facebookPublishButton.setOnClickListener(facebookPublishListener);
        
        // fake button sensitivity
        ViewGroup activityHost = (ViewGroup) findViewById(R.id.facebookShareActivityHost);
		ArrayList<ButtonSensitivityHack.ButtonHackInfo> buttonHackInfos = new ArrayList<ButtonSensitivityHack.ButtonHackInfo>();
		// Only the share button is put in the sensitivity list, with the same listener it uses for
		// clicks.
		buttonHackInfos.add(new ButtonSensitivityHack.ButtonHackInfo(facebookPublishButton, facebookPublishListener));
		ButtonSensitivityHack.enableButtonsHackSensitivityTillBottomOfScreen(activityHost, buttonHackInfos);
	}


	private void fbPublish(final String message) {
		FacebookHandling.doWithFacebook(FacebookShareActivity.this, new FacebookHandling.DoWithFacebookAction() {
			@Override
			public void facebookDo(Facebook facebook) {
				// Reached only once a valid session exists. The null fourth argument and the
				// success listener are passed through to MyUtil unchanged.
				MyUtil.facebookPostOnWall(FacebookShareActivity.this, facebook, message, null,
						new MyUtil.PublishSucceededListener() {
					@Override
					public void publishSucceeded() {
						Toast.makeText(FacebookShareActivity.this, R.string.youPostedFb, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

}
