/*
 * Post-game results screen. It reads points, elapsed seconds and a fell-on-ground flag from the
 * intent extras. It shows the points, the time as m:ss, and either the points panel or the
 * zero-points text. In the background it fetches the server highscores to choose between the
 * name-entry panel and the no-highscore panel. Confirming a name posts the score and swaps the
 * entry panel for the published panel. New game and Back both lead to the character picker.
 */
package com.valvinex.stagediver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import si.cylelin.androidutils.ButtonSensitivityHack;
import si.cylelin.androidutils.CallAsync;
import si.cylelin.androidutils.Util;

public class FinishedGameActivity extends Activity {
	
	/**
	 * Extra keys the launching activity must supply; getExtras() is dereferenced without a null
	 * check, so the intent must carry extras.
	 */
	public static final String GAME_POINTS_PARAM = "GamePoints";
	public static final String GAME_TIME_PARAM = "GameTime";
	public static final String GAME_FELL_STRAIGHT_ON_GROUND_PARAM = "FellOnGround";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyUtil.setContentViewCustomTitlebar(this, R.layout.finishedgameactivity);

		View highscoreButton = findViewById(R.id.highscoresButton);
		highscoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // proceed to highscores
				Intent i = new Intent(FinishedGameActivity.this, HighscoresActivity.class);
				startActivity(i);
			}
        });
        
        View newGameButton = findViewById(R.id.newgameButton);
        newGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FinishedGameActivity.this, PickCharacterActivity.class);
				startActivity(i);
				// finish() drops this screen from the back stack; the highscores button above
				// leaves it in place.
				finish();
			}
        });

        // Bundle.getInt returns 0 for a missing key, so an absent points extra is treated as a
        // zero-point game.
        int points = getIntent().getExtras().getInt(GAME_POINTS_PARAM);
        boolean fellStraightOnGround = getIntent().getExtras().getBoolean(GAME_FELL_STRAIGHT_ON_GROUND_PARAM);
        TextView pointsText = (TextView) findViewById(R.id.pointsText);
		pointsText.setText(Integer.toString(points));
		
		TextView timeText = (TextView) findViewById(R.id.timeText);
		timeText.setText(formatDuration(getIntent().getExtras().getInt(GAME_TIME_PARAM)));
		
		// zero points -> text visible, points invisible
		// more than zero -> text invisible, points visible
		View youGotPoints = findViewById(R.id.you_got_points);
		View noPoints = findViewById(R.id.no_points);
		// Only one of the two panels is set VISIBLE here and neither is hidden, so the other keeps
		// its layout visibility.
		if (points == 0) {
			noPoints.setVisibility(View.VISIBLE);
			TextView congratsTextZeroPoints = (TextView) findViewById(R.id.congratsTextZeroPoints);
			// The fell-on-ground flag only picks the message when there are zero points; with
			// points it is ignored.
			if (fellStraightOnGround) {
				congratsTextZeroPoints.setText(R.string.fell_straight_on_ground_text);
			} else {
				congratsTextZeroPoints.setText(R.string.zero_points_text);
			}
		} else {
			youGotPoints.setVisibility(View.VISIBLE);
		}

       View.OnClickListener facebookShareListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // proceed to facebook
				Intent i = new Intent(FinishedGameActivity.this, FacebookShareActivity.class);
				startActivity(i);
			}
        };

        View facebookShare = findViewById(R.id.fbShareButton);
        facebookShare.setOnClickListener(facebookShareListener);
        
        
		// Declared final so the click and async callbacks below can capture it.
		final TextView highScoreName = (TextView) findViewById(R.id.highscoreName);
        highScoreName.setTypeface(Typeface.createFromAsset(getAssets(), "Bevan.ttf"));
        Button highscoreConfirm = (Button) findViewById(R.id.highscoreConfirm);
        final View highscore = findViewById(R.id.highScore);
        final View highscorePublished = findViewById(R.id.highscorePublished);
        highscoreConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty name is rejected; a name of just spaces passes this check.
				if (highScoreName.getText().length() == 0) {
					Util.showError(FinishedGameActivity.this, getString(R.string.pleaseEnterName));
				} else {
					// post highscore to web service
					final ProgressDialog progressDialog = new ProgressDialog(FinishedGameActivity.this);
					progressDialog.show();
					CallAsync.callAsync(new CallAsync.AsyncMethod<Void>() {
						
						@Override
						public Void callMethod() throws Exception {
							// The name is read when the async method runs, not when the button was
							// clicked.
							HighscoreServer.addHighscore(highScoreName.getText().toString(), -1, points);
							return null;
						}
					}, new CallAsync.DataObtainedListener<Void>() {
						@Override
						public void callFailed(Exception ex) {
							// The dialog is dismissed on both the failure and success paths, so it
							// does not stay up after the request ends.
							progressDialog.dismiss();
							Util.showError(FinishedGameActivity.this, String.format(getString(R.string.error), ex.getMessage()));
						}
						@Override
						public void gotData(Void data) {
			                // switch - show that highscore is now published
							highscore.setVisibility(View.INVISIBLE);
				        	highscorePublished.setVisibility(View.VISIBLE);
							progressDialog.dismiss();
						}
					});
				}
			}
        });

        // is it a record for highscores?
        final View noHighscore = findViewById(R.id.noHighscore);
		// Both highscore panels stay hidden until the check below returns, so neither shows while
		// the request runs.
		highscore.setVisibility(View.INVISIBLE);
		noHighscore.setVisibility(View.INVISIBLE);
		CallAsync.callAsync(new CallAsync.AsyncMethod<Boolean>() {
			@Override
			public Boolean callMethod() throws Exception {
				// get highscores from server
				if (points != 0) {
					ArrayList<HighscoreServer.Highscore> highscores = HighscoreServer.getHighscores();
					// worthy if there are less than 20 or some stored score is less than ours
					boolean isHigherThanSome = false;
					for (HighscoreServer.Highscore highscore : highscores) {
						if (highscore.score < points) {
							isHigherThanSome = true;
						}
					}
					// Worthy unless the list is full and no stored score is strictly below ours.
					// Example: a full list whose lowest score equals our points has nothing lower,
					// so a tie is not worthy. A list shorter than the maximum is worthy for any
					// nonzero score.
					return !(highscores.size() >= HighscoreServer.MAX_HIGHSCORES_COUNT && !isHigherThanSome);
				} else {
					return false;
				}
			}
        }, new CallAsync.DataObtainedListener<Boolean>() {
			@Override
			public void callFailed(Exception ex) {
				// On failure neither panel appears, since both were hidden above.
				Util.showError(FinishedGameActivity.this, String.format(getString(R.string.error_getting_highscores_param), ex.getMessage()));
			}
			@Override
			public void gotData(Boolean highscoreWorthy) {
				if (highscoreWorthy) {
					highscore.setVisibility(View.VISIBLE);
					TextView congratsText = (TextView) findViewById(R.id.congratsText);
					congratsText.setText(getString(R.string.intro_you_got_a_record));
				} else {
					noHighscore.setVisibility(View.VISIBLE);
				}
			}
		});
        
        // fake button sensitivity
        ViewGroup activityHost = (ViewGroup) findViewById(R.id.finishedGameActivityHost);
		ArrayList<ButtonSensitivityHack.ButtonHackInfo> buttonHackInfos = new ArrayList<ButtonSensitivityHack.ButtonHackInfo>();
		buttonHackInfos.add(new ButtonSensitivityHack.ButtonHackInfo(facebookShare, facebookShareListener));
		ButtonSensitivityHack.enableButtonsHackSensitivityTillBottomOfScreen(activityHost, buttonHackInfos);
        
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back action. It opens the character picker without calling super or
		// finish, so this screen stays below the picker.
		Intent i = new Intent(this, PickCharacterActivity.class);
		startActivity(i);
	}

	private static String formatDuration(int timeSeconds) {
		// Example: 125 seconds gives 2 and 5, shown as "2:05". Minutes are neither padded nor
		// capped, so 3600 gives "60:00".
		int minutes = timeSeconds / 60;
		int seconds = timeSeconds % 60;
		return new StringBuilder().append(minutes).append(":").append(String.format("%02d", seconds)).toString();
	}
}
