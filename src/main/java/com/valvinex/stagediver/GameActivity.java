package com.valvinex.stagediver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The game: the jump from the stage, then floating on the crowd until the fall. The points are
 * the seconds on the crowd times the jump's worth.
 */
public class GameActivity extends Activity implements JumpingFromStageView.JumpFromStageListener,
		CrowdFloatingView.FellFromCrowdListener {

	private JumpingFromStageView mJumpingFromStageView;
	private CrowdFloatingView mCrowdFloatingView;
	private JumpingFromStageView.JumpType mJumpType;
	private long mLandedMS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gameactivity);

		Character.CharacterType characterType = 
				(Character.CharacterType) getIntent().getSerializableExtra("CharacterTypeParam");
		mJumpingFromStageView = (JumpingFromStageView) findViewById(R.id.jumpingFromStageView);
		mJumpingFromStageView.setCharacterType(this, characterType);
		mJumpingFromStageView.setFinishedJumpingListener(this);
		mCrowdFloatingView = (CrowdFloatingView) findViewById(R.id.crowdFloatingView);
		mCrowdFloatingView.setCharacterType(this, characterType);
		mCrowdFloatingView.setFellFromCrowdListener(this);
	}

	/** The motivator pushes the hero off the stage: the same as a jump that fell. */
	public void motivatorTouchedUser() {
		finishedJumping(JumpingFromStageView.JumpType.Fell);
	}

	public void finishedJumping(JumpingFromStageView.JumpType typeJump) {
		// only the first of the jump and the push counts
		if (mJumpType != null) {
			return;
		}
		mJumpType = typeJump;
		mJumpingFromStageView.clearBitmaps();
		mJumpingFromStageView.setVisibility(View.GONE);
		// must come before the crowd view's surface exists
		mCrowdFloatingView.setPlayerFell(typeJump == JumpingFromStageView.JumpType.Fell);
		mCrowdFloatingView.setVisibility(View.VISIBLE);
		mLandedMS = System.currentTimeMillis();
	}

	public void playerFellFromCrowd(boolean fellOnGround) {
		int seconds = (int) ((System.currentTimeMillis() - mLandedMS) / 1000);
		int points = fellOnGround ? 0 : seconds * getJumpWorth(mJumpType);

		Intent i = new Intent(this, FinishedGameActivity.class);
		i.putExtra(FinishedGameActivity.GAME_POINTS_PARAM, points);
		i.putExtra(FinishedGameActivity.GAME_TIME_PARAM, seconds);
		i.putExtra(FinishedGameActivity.GAME_FELL_STRAIGHT_ON_GROUND_PARAM, fellOnGround);
		startActivity(i);
		finish();
	}

	private static int getJumpWorth(JumpingFromStageView.JumpType jumpType) {
		switch (jumpType) {
			case BullsEye:
				return 3;
			case Normal:
				return 2;
			case Edge:
				return 1;
			default:
				return 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mJumpingFromStageView.clearBitmaps();
		mCrowdFloatingView.freeThread();
	}
}
