/*
 * Screen that shows the server highscore list. It sets up the custom title bar and a help button,
 * shows a progress dialog, then fetches the list via CallAsync and HighscoreServer.getHighscores.
 * Both the failure and the success callbacks dismiss the dialog first. On success the list is
 * bound to a ListView whose rows show rank, name and score.
 */
package com.valvinex.stagediver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import si.cylelin.androidutils.CallAsync;
import si.cylelin.androidutils.Util;

public class HighscoresActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before the findViewById calls below, because it installs the content view they
        // search.
        MyUtil.setContentViewCustomTitlebar(this, R.layout.highscoresactivity);
        
        View helpButton = findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(HighscoresActivity.this, HelpActivity.class);
            	startActivity(i);
			}
        });
        
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        
        // The fetch does network I/O and is handed to CallAsync. Its outcome arrives in exactly
        // one of the two listener methods below.
        CallAsync.callAsync(new CallAsync.AsyncMethod<ArrayList<HighscoreServer.Highscore>>() {
			public ArrayList<HighscoreServer.Highscore> callMethod() throws Exception {
				return HighscoreServer.getHighscores();
			}
		}, new CallAsync.DataObtainedListener<ArrayList<HighscoreServer.Highscore>>() {
			public void callFailed(Exception ex) {
				progressDialog.dismiss();
				// The error text is the localized format string with the exception message put
				// into it.
				Util.showError(HighscoresActivity.this, 
						String.format(getString(R.string.error_getting_highscores_param), 
								ex.getMessage()));
			}

			public void gotData(final ArrayList<HighscoreServer.Highscore> data) {
				progressDialog.dismiss();
				ListView highScoresList = (ListView)findViewById(R.id.highScoresList);
				// Rows are inflated from highscore_listitem. The base adapter writes each item's
				// toString into playerName, and getView then overwrites that text.
				highScoresList.setAdapter(
						new ArrayAdapter<HighscoreServer.Highscore>(
							HighscoresActivity.this, R.layout.highscore_listitem, R.id.playerName, data)
							{
								@Override
								public View getView(int position, View convertView,
										ViewGroup parent) {
									final HighscoreServer.Highscore highScore = getItem(position);
									// convertView may be a recycled row, so both text views are
									// set on every call to avoid stale values.
									View result = super.getView(position, convertView, parent);
									
									TextView userName = (TextView)result.findViewById(R.id.playerName);
									// Rank is position plus one, so position 0 shows "1. "
									// followed by the name. The order is the order the server
									// returned.
									userName.setText(Integer.toString(position + 1) + ". " + highScore.userName);
									TextView score = (TextView)result.findViewById(R.id.score);
									score.setText(Integer.toString(highScore.score));
									
									return result;
							}});
			}
		});
	}
}
