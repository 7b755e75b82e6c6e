package com.valvinex.stagediver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * View that allows a person to jump off the stage. In this view , a swipe up causes the stageDiver to 
 * jump up towards position selected by (x-position) of the swipe.  
 */
public class JumpingFromStageView extends SurfaceView implements
		SurfaceHolder.Callback {

	/** Callback for the result of the jump and for the motivator touching the user. */
	public static interface JumpFromStageListener {
		void motivatorTouchedUser();
		
		void finishedJumping(JumpType typeJump);
	}

	/**
	 * The type of jumping
	 */
	public static enum JumpType {
		BullsEye,
		Normal, 
		Edge, 
		Fell,
	}

	private JumpingFromStageThread mThread;
	private GestureDetector mGestureDetector;

	private JumpFromStageListener mJumpFromStageListener;
	// Kept so that a thread built anew after killThread gets the same handler and character.
	private Handler mHandler;
	private Character.CharacterType mCharacterType;

	/**
	 * The thread that actually draws the animation
	 */
	private static class JumpingFromStageThread extends Thread {
		/**
		 * arg1 carries one of the FINISHED_JUMPING_* codes; the view's handler maps them to
		 * JumpType.
		 */
		public static final int FINISHED_JUMPING_MESSAGE = 1;
		public static final int MOTIVATOR_TOUCHED_YOU_MESSAGE = 2;

		public static final int FINISHED_JUMPING_FELL_OFF = 0;
		public static final int FINISHED_JUMPING_EDGE = 1;
		public static final int FINISHED_JUMPING_NORMAL = 2;
		public static final int FINISHED_JUMPING_BULLSEYE = 3;

		private Bitmap mBackgroundImage;
		private Paint mBitmapPaint;

		private static final int ARROW_VISIBLE_HIDDEN_FRAMES = 10;
		
		/** Pixels from bottom (while in jumpmove) */
		private static final int HERO_DISTANCE_FROM_BOTTOM_DIP = 0;
		/** Pixels from bottom (while in character right) */
		private static final int CHARACTERRIGHT_DISTANCE_FROM_BOTTOM_DIP = 33;
		
		private static final int CROWD_ROW_5_6_Y_OFFSET_DIP=36;
        private static final int CROWD_ROW_3_4_Y_OFFSET_DIP=85;
        private static final int CROWD_ROW_1_2_Y_OFFSET_DIP=155;
        private static final int CROWD_TOP_DIP=208;
		
        private static final int LIGHT1_LEFT_DIP=10;
        private static final int LIGHT2_LEFT_DIP=165;
        
		private static final float LIGHT_MAX_MOVE_SPEED_DIP = 4.7f;
		private static final int LIGHT_MIN_MOVE_SPEED_DIP = 2;
		
		private static final float EDGE_JUMP_TOLERANCE = 1.15f; // factor of the light bitmap half-width where you still land on it
		
		private static final int LIGHT_AVOID_BORDER_X_PERCENT = 10;
		private static final int DISPLAY_UPDATE_FPS = 20;
		
		private static final int SPOTLIGHT1_MIN_ANGLE = -45;
		private static final int SPOTLIGHT1_MAX_ANGLE = 45;
		private static final int SPOTLIGHT1_ANGLE_INCREASE_UNIT = 3;
		
		private static final int SPOTLIGHT2_ANGLE_INCREASE_UNIT = 2;
		
		private static final int LIGHT_POSITION_TOP_LDPI_PX = 163;

		private Bitmap mArrowUpBitmap;
		
		private boolean mArrowVisible = false;
		private int mArrowVisibleHiddenForFrames = 0;

		/*** Offset for animation */
		private int mHeroCurXCoordinate;
		private int mHeroCurYCoordinate;

		private Bitmap mHeroBitmap;
		private Bitmap[] mBitmapsForPlaying;
		private Bitmap[] mBitmapsForPlayingTowardsCrowd;
		private Bitmap[] mBitmapsForJumping;
		private Bitmap mBitmapOder;
		private Bitmap mCharacterRightBitmap;
		private Bitmap mBitmapLight1, mBitmapLight2;

		/**
		 * Crowd row bitmaps, drawn from row 08 (back) to row 01 (front).
		 */
		private Bitmap mBitmapCrowdRow01, mBitmapCrowdRow02, mBitmapCrowdRow03,
				mBitmapCrowdRow04, mBitmapCrowdRow05, mBitmapCrowdRow06, mBitmapCrowdRow07,
				mBitmapCrowdRow08;

		private CrowdBitmapPosInfo mCrowd1PosInfo, mCrowd2PosInfo, mCrowd3PosInfo,
				mCrowd4PosInfo, mCrowd5PosInfo, mCrowd6PosInfo, mCrowd7PosInfo,
				mCrowd8PosInfo;

		/** Handle to the surface manager object we interact with */
		private SurfaceHolder mSurfaceHolder;

		private Context mContext;
		private int mCanvasWidth, mCanvasHeight;

		private Bitmap mLightBitmap;
		private int mLightYPos;
		
		private int mLightXPos;
		private int mLightMovingSpeed;
		private int mLightTargetPixel;

		private PulsingValue mSpotlight1PulsingValue, mSpotlight2PulsingValue;

		private Handler mHandler;

		private int mTimeDiffMsBetweenUpdates;
		private long mLastMovedHeroMS;

		/** Indicate whether the surface has been created & is ready to draw */
		private volatile boolean mRun = false;

		/**
		 * Starts at -1 so that the first increment selects frame 0.
		 */
		private int mBitmapIndex = -1;
		private int mBitmapIndexJumping=-1;

		private boolean mSentFinishedJumpMessage = false;
		private boolean mTurnedAround = false;

		private volatile boolean mStartedJump = false;
		
		private int mCharacterRightXpos;  //position of character in right side. Y can be calculated from constants.
		private int mCharacterRightCurYCoordinate;

		private int mHeroBaseXLeftCoordinate;
		private int mHeroBaseYTopCoordinate; //constant
		
		private int mTargetXpixel; //constant
		private int mTargetYpixel; // this is upper pixel of the light
		private int mLight1TopPixels;
		private int mLight1LeftPixels;
		private int mLight2TopPixels;
		private int mLight2LeftPixels;
		private int mHeroPixelsFromBottom;
		private int mCharacterRightPixelsFromBottom;
		private int mCrowdTopPixels;
		private int mCrowdRow5_6_offsetPixels;
		private int mCrowdRow3_4_offsetPixels;
		private int mCrowdRow1_2_offsetPixels;
		private int mLightMinMoveSpeedPx;
		private int mLightMaxMoveSpeedPx;

		private boolean mEmittedMotivatorTouched;

		public JumpingFromStageThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
			mBitmapPaint = new Paint();

			mContext = context;
			mHandler = handler;

			mTimeDiffMsBetweenUpdates = 1000 / DISPLAY_UPDATE_FPS;
			
			// Both spotlights get the same min and max constants; only the start value, the flag
			// and the step differ.
			mSpotlight1PulsingValue = new PulsingValue(0,true, 
					SPOTLIGHT1_MIN_ANGLE, 
					SPOTLIGHT1_MAX_ANGLE, 
					SPOTLIGHT1_ANGLE_INCREASE_UNIT);
			
			mSpotlight2PulsingValue = new PulsingValue(45,false, 
					SPOTLIGHT1_MIN_ANGLE, 
					SPOTLIGHT1_MAX_ANGLE, 
					SPOTLIGHT2_ANGLE_INCREASE_UNIT);

			// The casts truncate: at a density of 1.5, 33 dip becomes 49 px and 4.7 dip becomes 7
			// px.
			final float density = context.getResources().getDisplayMetrics().density;
			// convert from density independent pixels to pixels
			mHeroPixelsFromBottom = (int) (HERO_DISTANCE_FROM_BOTTOM_DIP * density);
			mCharacterRightPixelsFromBottom = (int) (CHARACTERRIGHT_DISTANCE_FROM_BOTTOM_DIP * density);
			mCrowdTopPixels = (int) (CROWD_TOP_DIP * density);
			mLight1TopPixels = context.getResources().getDimensionPixelSize(R.dimen.jumping_projector_top);
			mLight1LeftPixels = (int) (LIGHT1_LEFT_DIP * density);
			mLight2TopPixels = context.getResources().getDimensionPixelSize(R.dimen.jumping_projector_top);
			mLight2LeftPixels = (int) (LIGHT2_LEFT_DIP * density);
			mCrowdRow5_6_offsetPixels = (int) (CROWD_ROW_5_6_Y_OFFSET_DIP * density);
			mCrowdRow3_4_offsetPixels = (int) (CROWD_ROW_3_4_Y_OFFSET_DIP * density);
			mCrowdRow1_2_offsetPixels = (int) (CROWD_ROW_1_2_Y_OFFSET_DIP * density);
			mLightMinMoveSpeedPx = (int) (LIGHT_MIN_MOVE_SPEED_DIP * density);
			mLightMaxMoveSpeedPx = (int) (LIGHT_MAX_MOVE_SPEED_DIP * density);

			if (mBackgroundImage == null) {
				mBackgroundImage = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.background_05);
			}
			
			if (mArrowUpBitmap == null) {
				mArrowUpBitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.arr_up);
			}
			
			if (mCharacterRightBitmap == null) {
				mCharacterRightBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.character_right);
			}

			// the light circle the hero has to land on
			mLightBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.krog);

			if (mBitmapLight1 == null) {
				mBitmapLight1 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.svetloba1);
			}
			
			if (mBitmapLight2 == null) {
				mBitmapLight2 = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.svetloba2);
			}

			if (mBitmapOder == null) {
				mBitmapOder = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.oder_base);
			}

			if (mBitmapCrowdRow01 == null) {
				mBitmapCrowdRow01 = Character.loadBitmapLowColor(
						context.getResources(), R.drawable.jumping_row01);
			}
			if (mBitmapCrowdRow02 == null) {
				mBitmapCrowdRow02 = Character.loadBitmapLowColor(
						context.getResources(), R.drawable.jumping_row02);
			}
			if (mBitmapCrowdRow03 == null) {
				mBitmapCrowdRow03 = Character.loadBitmapLowColor(
						context.getResources(), R.drawable.jumping_row03);
			}
			if (mBitmapCrowdRow04 == null) {
				mBitmapCrowdRow04 = Character.loadBitmapLowColor(
						context.getResources(), R.drawable.jumping_row04);
			}
			if (mBitmapCrowdRow05 == null) {
				mBitmapCrowdRow05= Character.loadBitmapLowColor(
						context.getResources(), R.drawable.jumping_row05);
			}
			if (mBitmapCrowdRow06 == null) {
				mBitmapCrowdRow06 = Character.loadBitmapLowColor(
						context.getResources(), R.drawable.jumping_row06);
			}
			if (mBitmapCrowdRow07 == null) {
				mBitmapCrowdRow07 = Character.loadBitmapLowColor(
						context.getResources(), R.drawable.jumping_row07);
			}
			if (mBitmapCrowdRow08 == null) {
				mBitmapCrowdRow08 = Character.loadBitmapLowColor(
						context.getResources(), R.drawable.jumping_row08);
			}

			final int backgroundMoveMaxOffsetPx = CrowdBitmapPosInfo
					.getBackgroundMoveMaxOffsetPixels(context);

			mCrowd1PosInfo = new CrowdBitmapPosInfo(context, 0, false,
					backgroundMoveMaxOffsetPx, false);
			mCrowd2PosInfo = new CrowdBitmapPosInfo(context,
					backgroundMoveMaxOffsetPx, false,
					backgroundMoveMaxOffsetPx / 4, false);

			mCrowd3PosInfo = new CrowdBitmapPosInfo(context, 0, false,
					backgroundMoveMaxOffsetPx / 2, false);
			mCrowd4PosInfo = new CrowdBitmapPosInfo(context,
					backgroundMoveMaxOffsetPx / 2, false, backgroundMoveMaxOffsetPx,
					false);
			
			mCrowd5PosInfo = new CrowdBitmapPosInfo(context,
					backgroundMoveMaxOffsetPx, false, backgroundMoveMaxOffsetPx,
					false);
			
			mCrowd6PosInfo = new CrowdBitmapPosInfo(context,
					backgroundMoveMaxOffsetPx / 2, false, 
					0,
					false);
			mCrowd7PosInfo = new CrowdBitmapPosInfo(context,
					backgroundMoveMaxOffsetPx / 2, false, 
					backgroundMoveMaxOffsetPx / 2,
					false);
			mCrowd8PosInfo = new CrowdBitmapPosInfo(context,
					backgroundMoveMaxOffsetPx / 2, false, backgroundMoveMaxOffsetPx,
					false);
		}

		/**
		 * Iterates through the entire class and sets all members of type
		 * {@link Bitmap} to null. <br/>
		 * <br/>
		 * This method uses reflection and is there to avoid error-prone
		 * repetitive code in {@link #clearBitmaps()}.
		 */
		private static void clearAllBitmapMembers(Object object)
				throws Exception {
			// Only fields declared on the object's own class are visited; they include private
			// fields, and both Bitmap and Bitmap[] fields are cleared.
			Field[] declaredFields = object.getClass().getDeclaredFields();
			for (Field curField : declaredFields) {
				if (curField.getType().equals(Bitmap.class)
						|| (curField.getType().isArray() && curField.getType()
								.getComponentType().equals(Bitmap.class))) {
					curField.set(object, null);
				}
			}
		}

		public void clearBitmaps() throws Exception {
			// internal fields
			JumpingFromStageThread.clearAllBitmapMembers(this);

			// other bitmap arrays
			mBitmapsForPlaying = null;
			mBitmapsForPlayingTowardsCrowd = null;
			mBitmapsForJumping = null;
			
			mHeroBitmap = null;

			mBitmapCrowdRow01 = null;
			mBitmapCrowdRow02 = null;
			mBitmapCrowdRow03 = null;
			mBitmapCrowdRow04 = null;
			mBitmapCrowdRow05 = null;
			mBitmapCrowdRow06 = null;
			mBitmapCrowdRow07 = null;
			mBitmapCrowdRow08 = null;

			mBackgroundImage = null;
		}

		public void setCharacterType(Context context,
				Character.CharacterType characterType) {

			mBitmapsForPlaying = null;
			mBitmapsForPlayingTowardsCrowd = null;
			mBitmapsForJumping= null;

			mBitmapsForPlaying = Character.getBitmapsForAnimation(context,
					characterType, Character.AnimationType.PlayingMusic);
			
			mBitmapsForPlayingTowardsCrowd = Character.getBitmapsForAnimation(context,
					characterType, Character.AnimationType.PlayingTowardsCrowd);
			
			mBitmapsForJumping = Character.getBitmapsForAnimation(context,
					characterType, Character.AnimationType.Jumping);

			// setSurfaceSize reads the size of mHeroBitmap, so this must run before the first
			// surfaceChanged.
			mHeroBitmap = mBitmapsForPlaying[0];
		}

		/**
		 * Draws frames for as long as the thread is set to run.
		 */
		@Override
		public void run() {
			while (mRun) {
				Canvas c = null;
				try {
					c = mSurfaceHolder.lockCanvas(null);
					// setSurfaceSize holds the same lock, so sizes and positions cannot change
					// while a frame is being drawn.
					synchronized (mSurfaceHolder) {
						long curTimeMS = Calendar.getInstance()
								.getTimeInMillis();
						// draw the background image
						c.drawBitmap(mBackgroundImage, 0, 0, mBitmapPaint);

						// Rows are drawn from back (08) to front (01), so the front rows cover the
						// back ones. Rows are placed in pairs: 7–8 at the crowd top, then 5–6, 3–4
						// and 1–2 lower by their offsets.
						c.drawBitmap(mBitmapCrowdRow08, 
								mCrowd8PosInfo.getXoffset(), 
								mCrowdTopPixels+mCrowd8PosInfo.getYoffset(), 
								mBitmapPaint);
						
						c.drawBitmap(mBitmapCrowdRow07, 
								mCrowd7PosInfo.getXoffset(), 
								mCrowdTopPixels+mCrowd7PosInfo.getYoffset(), 
								mBitmapPaint);

						c.drawBitmap(mBitmapCrowdRow06, 
								mCrowd6PosInfo.getXoffset(), 
								mCrowdRow5_6_offsetPixels+ mCrowdTopPixels+mCrowd6PosInfo.getYoffset(), 
								mBitmapPaint);

						c.drawBitmap(mBitmapCrowdRow05, 
								mCrowd5PosInfo.getXoffset(), 
								mCrowdRow5_6_offsetPixels+ mCrowdTopPixels+mCrowd5PosInfo.getYoffset(), 
								mBitmapPaint);
						

						c.drawBitmap(mBitmapCrowdRow04, 
								mCrowd4PosInfo.getXoffset(), 
								mCrowdRow3_4_offsetPixels + mCrowdTopPixels+mCrowd4PosInfo.getYoffset(), 
								mBitmapPaint);

						c.drawBitmap(mBitmapCrowdRow03, 
								mCrowd3PosInfo.getXoffset(), 
								mCrowdRow3_4_offsetPixels + mCrowdTopPixels+mCrowd3PosInfo.getYoffset(), 
								mBitmapPaint);
						
						c.drawBitmap(mBitmapCrowdRow02, 
								mCrowd2PosInfo.getXoffset(), 
								mCrowdRow1_2_offsetPixels + mCrowdTopPixels+mCrowd2PosInfo.getYoffset(), 
								mBitmapPaint);
						
						c.drawBitmap(mBitmapCrowdRow01, 
								mCrowd1PosInfo.getXoffset(), 
								mCrowdRow1_2_offsetPixels + mCrowdTopPixels+mCrowd1PosInfo.getYoffset(), 
								mBitmapPaint);
						
						// The bottom edge of mBitmapOder is kept on the canvas bottom.
						c.drawBitmap(mBitmapOder, 0,
								mCanvasHeight - mBitmapOder.getHeight(),
								mBitmapPaint);
						
						 c.save();
						 // Translating to the top centre of the light, rotating, then translating
						 // back rotates the bitmap around that point. Canvas.rotate takes degrees.
						 c.translate(
								 mLight1LeftPixels + mBitmapLight1.getWidth()/2,
								 mLight1TopPixels);
						 c.rotate(mSpotlight1PulsingValue.getCurValue());
						 c.translate(-mLight1LeftPixels - mBitmapLight1.getWidth()/2,
								 -mLight1TopPixels);
						 c.drawBitmap(mBitmapLight1, mLight1LeftPixels, 
								 mLight1TopPixels,
								 mBitmapPaint);
						 c.restore();
						 
						 c.save();
						 c.translate(
								 mLight2LeftPixels + mBitmapLight2.getWidth()/2,
								 mLight2TopPixels);
						 c.rotate(mSpotlight2PulsingValue.getCurValue());
						 c.translate(-mLight2LeftPixels - mBitmapLight2.getWidth()/2,
								 -mLight2TopPixels);
						 c.drawBitmap(mBitmapLight2, mLight2LeftPixels, 
								 mLight2TopPixels,
								 mBitmapPaint);
						 c.restore();

						// A full step (moving the light, spotlights, crowd and characters) runs
						// only when strictly more than 50 ms have passed since the last one, so
						// there are at most about 20 steps per second. Frames in between redraw
						// the last state unchanged, because the background above has already
						// painted over everything.
						boolean shouldUpdateDisplay =
								(curTimeMS - mLastMovedHeroMS) > mTimeDiffMsBetweenUpdates;
								
						if (shouldUpdateDisplay) {
							doDraw(c);
							mLastMovedHeroMS = curTimeMS;
						} else {
							if (mArrowVisible) {
								c.drawBitmap(mArrowUpBitmap, 
										(mCanvasWidth/2) - (mArrowUpBitmap.getWidth() / 2),
										(mCanvasHeight / 2)  - (mArrowUpBitmap.getHeight()/ 2), 
										mBitmapPaint);
							}
							c.drawBitmap(mLightBitmap, mLightXPos, mLightYPos, mBitmapPaint);
							
							c.drawBitmap(mHeroBitmap, mHeroCurXCoordinate, mHeroCurYCoordinate,  
									mBitmapPaint);
							
							c.drawBitmap(mCharacterRightBitmap, 
									mCharacterRightXpos, 
									mCharacterRightCurYCoordinate, 
									mBitmapPaint);
						}
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
			Log.d(MyUtil.LOG_KEY, "Jumping from stage thread exiting");
		}

		private void doDraw(Canvas canvas) {
			// if the light has no destination, reset values for it (speed, next destination)
			if (mLightTargetPixel == mLightXPos) {
				resetLightTargetAndSpeed();
			}

			// move the light
			if (mLightTargetPixel < mLightXPos) {
				// move left
				mLightXPos = Math.max(mLightXPos-mLightMovingSpeed, mLightTargetPixel);
			} else {
				// move right
				mLightXPos = Math.min(mLightXPos+mLightMovingSpeed,	mLightTargetPixel);
			}
			
			// increase angles of the spotlights
			mSpotlight1PulsingValue.getNextValue();
			mSpotlight2PulsingValue.getNextValue();

			// move every crowd row
			mCrowd1PosInfo.moveBackground();
			mCrowd2PosInfo.moveBackground();
			mCrowd3PosInfo.moveBackground();
			mCrowd4PosInfo.moveBackground();
			mCrowd5PosInfo.moveBackground();
			mCrowd6PosInfo.moveBackground();
			mCrowd7PosInfo.moveBackground();
			mCrowd8PosInfo.moveBackground();

			if (! mStartedJump) {
				Bitmap[] arrayToUse = mBitmapsForPlaying;
				if (! mTurnedAround) {
					// The playing frames run once. After the last one the hero switches to the
					// towards-crowd frames for good. The index is reset to -1 so that the
					// increment below selects frame 0.
					if (mBitmapIndex < mBitmapsForPlaying.length-1) {
						// normal
					} else {
						mTurnedAround = true;
						arrayToUse = mBitmapsForPlayingTowardsCrowd;
						mBitmapIndex = -1;
					}
				} else {
					arrayToUse = mBitmapsForPlayingTowardsCrowd;
					
					if ((mArrowVisibleHiddenForFrames < ARROW_VISIBLE_HIDDEN_FRAMES)
							&& mArrowVisible) {
						canvas.drawBitmap(mArrowUpBitmap, 
								(mCanvasWidth / 2) - (mArrowUpBitmap.getWidth() / 2),
								(mCanvasHeight / 2) - (mArrowUpBitmap.getHeight() / 2), 
								mBitmapPaint);
					}
					
					
					// The arrow toggles every 10 steps; at 50 ms or more per step, that is at
					// least half a second shown and half a second hidden.
					mArrowVisibleHiddenForFrames++;
					if (mArrowVisibleHiddenForFrames>=ARROW_VISIBLE_HIDDEN_FRAMES) {
						mArrowVisibleHiddenForFrames=0; // reset counter
						mArrowVisible  = !mArrowVisible;
					}

					mCharacterRightXpos--;
					
					/*
					 * when we reach the base point send message to activity/Listener
					 * that JumpFromStage was touched to take motivator action
					 */
					if (mCharacterRightXpos <= 
							mHeroBaseXLeftCoordinate + ((mHeroBitmap.getWidth()*2)/3)
							&& (! mEmittedMotivatorTouched)) {
						Message msg = new Message();
						msg.what=MOTIVATOR_TOUCHED_YOU_MESSAGE;
						mHandler.sendMessage(msg);

						mEmittedMotivatorTouched = true;
					}
				}
				mBitmapIndex++;
				// The modulo loops the towards-crowd frames, while mBitmapIndex itself keeps
				// growing.
				mHeroBitmap = arrayToUse[mBitmapIndex % arrayToUse.length];
			} else {	// if (mStartedJump)
				// hide the arrow
				mArrowVisible = false;
				
				// jumping animation
				if (mBitmapIndexJumping+1 < mBitmapsForJumping.length) {
					mBitmapIndexJumping++;

					// move horizontally towards the target
					mHeroCurXCoordinate+=
							(mTargetXpixel - mHeroBaseXLeftCoordinate )/
							mBitmapsForJumping.length;
					
					
					if (mHeroCurYCoordinate > mTargetYpixel) {
						// The hyperbolic tangent makes the rise fast at first and slow near the
						// top. With 10 jump frames, a base y of 400 and a target y of 150
						// (distance -250): frame 0 gives tanh(0)=0, so y stays 400; frame 5 gives
						// tanh(1.0)≈0.76, so y≈210; the last frame, 9, gives tanh(1.8)≈0.95, so
						// y=164. Progress never reaches 1, so y never reaches the target and the
						// check above stays true for the whole jump.
						final float progressInAnimationZeroToOne = mBitmapIndexJumping / (float) mBitmapsForJumping.length;

						// take the hyperbolic tangent of that number, which increases towards 1
						// this gives us a function that based on the animation frame index gives a value
						// that increases from 0 to 1
						// the animation happens between hero original y coordinate and target y coordinate
						final float progressiveIncreaseZeroToOne = (float) Math.tanh(progressInAnimationZeroToOne*2);
						final int totalDistanceToTravel = (mTargetYpixel-mHeroBaseYTopCoordinate);
						mHeroCurYCoordinate = mHeroBaseYTopCoordinate +
								(int)( totalDistanceToTravel * progressiveIncreaseZeroToOne); 
					}
				} else {
					if (! mSentFinishedJumpMessage) {
						// send a message to activity that we are finished jumping
						Message msg = new Message();
						msg.what=FINISHED_JUMPING_MESSAGE;

						// calculate how close we were to light center
						final int distanceToLightCenter = 
								mHeroCurXCoordinate 
									+ mBitmapsForJumping[mBitmapIndexJumping].getWidth()/2 
									- (mLightXPos + mLightBitmap.getWidth()/2);
						if ( Math.abs(distanceToLightCenter) > 
									(EDGE_JUMP_TOLERANCE*mLightBitmap.getWidth()/2)) {
							// fell off
							msg.arg1 = FINISHED_JUMPING_FELL_OFF;
						} else if (Math.abs(distanceToLightCenter) > mLightBitmap.getWidth()/3) {
							// edge
							msg.arg1 = FINISHED_JUMPING_EDGE;
						} else if (Math.abs(distanceToLightCenter) > mLightBitmap.getWidth()/5) {
							// normal
							msg.arg1 = FINISHED_JUMPING_NORMAL;
						} else {
							// bullseye
							msg.arg1 = FINISHED_JUMPING_BULLSEYE;
						}
						mHandler.sendMessage(msg);
						
						mSentFinishedJumpMessage = true;
					}
				}
				// After the last jump frame, the hero stays on that frame.
				mHeroBitmap = mBitmapsForJumping[mBitmapIndexJumping];
			}

			 canvas.drawBitmap(mLightBitmap, mLightXPos, mLightYPos, mBitmapPaint);
			 canvas.drawBitmap(mHeroBitmap, mHeroCurXCoordinate, mHeroCurYCoordinate,
			 mBitmapPaint);
			 
			 canvas.drawBitmap(mCharacterRightBitmap, 
					 mCharacterRightXpos, 
					 mCharacterRightCurYCoordinate, 
					 mBitmapPaint);
		}

		/**
		 * Used to signal the thread whether it should be running or not.
		 * Passing true allows the thread to run; passing false will shut it
		 * down if it's already running. Calling start() after this was most
		 * recently called with false will result in an immediate shutdown.
		 * 
		 * @param b
		 *            true to run, false to shut down
		 */
		public void setRunning(boolean b) {
			mRun = b;
		}

		/**
		 * The target is clamped to 10%–90% of the width; for a 480 px canvas that is 48 to 432.
		 * The speed lies in [min, max), because Math.random() is below 1. At a density of 1.5 the
		 * bounds are 3 and 7 px, so the speed is 3 to 6 px.
		 */
		private void resetLightTargetAndSpeed() {
			mLightTargetPixel = (int)(Math.random() * mCanvasWidth);
			mLightTargetPixel = Math.min(
					(int)(mCanvasWidth*((100-LIGHT_AVOID_BORDER_X_PERCENT)/100f)), 
					mLightTargetPixel);
			mLightTargetPixel = Math.max(
					(int)(mCanvasWidth*LIGHT_AVOID_BORDER_X_PERCENT/100f), 
					mLightTargetPixel);
			
			mLightMovingSpeed = mLightMinMoveSpeedPx + (int)(Math.random() * (mLightMaxMoveSpeedPx-mLightMinMoveSpeedPx) );
			Log.d(MyUtil.LOG_KEY, "new moving speed: "+mLightMovingSpeed );
		}

		/**
		 * Recalculates positions and scales the background to the new surface
		 * size. The method is called when surface layout changes according to
		 * {@link SurfaceHolder.Callback#surfaceChanged(SurfaceHolder, int, int, int)}
		 * .
		 * 
		 * @param width
		 * @param height
		 */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {

				// start position of hero is horizontally centered at the bottom
				mHeroCurXCoordinate = mHeroBaseXLeftCoordinate 
						= (width/2) - (mHeroBitmap.getWidth() / 2) ;
				mHeroCurYCoordinate = mHeroBaseYTopCoordinate 
						= 
						height - mHeroPixelsFromBottom // subtract the offset from bottom
							- mHeroBitmap.getHeight(); // subtract hero height so that he stands on the bottom
				
				mCanvasWidth = width;
				mCanvasHeight = height;

				// Each size change scales the bitmap left by the previous change, not the decoded
				// resource.
				mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage,
						width, height, true);
				
				mCharacterRightCurYCoordinate = 
						height - mCharacterRightPixelsFromBottom
						- mCharacterRightBitmap.getHeight();
				// Only the left quarter of the right character is on screen at first; for an 80 px
				// bitmap the x is width - 20.
				mCharacterRightXpos = 
						width - (mCharacterRightBitmap.getWidth() / 4);
				
				//finally the light position
				mLightYPos = mCanvasHeight /2 - mLightBitmap.getHeight() / 2;
				
				// on ldpi devices, put it at given level
				if (mContext.getResources().getDisplayMetrics().densityDpi == 
						DisplayMetrics.DENSITY_LOW) {
					mLightYPos = LIGHT_POSITION_TOP_LDPI_PX;
				}
				
				// target y: light y position minus half the hero height
				mTargetYpixel = mLightYPos - (mHeroBitmap.getHeight() / 2);
				
				// set initial position in a random location
				mLightXPos = (int)(Math.random() * width);
				resetLightTargetAndSpeed();
			}
		}

		/**
		 * When user presses a pixel on a surface, start jumping on the limited
		 * number of frames
		 * 
		 * @param xpos x position where user pressed
		 * 
		 */
		public void setStartedJump(int xpos) {
			// center the hero on the selected x position
			mTargetXpixel =  xpos -(mHeroBitmap.getWidth()/2);
			
			mStartedJump = true;
		}
	}

	public JumpingFromStageView(Context context, 
			AttributeSet attrs) {
		super(context, attrs);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// create thread only; it's started in surfaceCreated()
		mHandler = new Handler() {
					@Override
					public void handleMessage(Message m) {
						// Messages are handled on the thread that created this Handler. The
						// listener must be set before any message arrives. An unknown arg1
						// forwards nothing, while an unknown what throws.
						switch (m.what) {
						case JumpingFromStageThread.FINISHED_JUMPING_MESSAGE:
							JumpType jumpType=null;
							switch (m.arg1) {
							case JumpingFromStageThread.FINISHED_JUMPING_FELL_OFF:
								jumpType = JumpType.Fell;
								break;
							case JumpingFromStageThread.FINISHED_JUMPING_BULLSEYE:
								jumpType = JumpType.BullsEye;
								break;
							case JumpingFromStageThread.FINISHED_JUMPING_EDGE:
								jumpType = JumpType.Edge;
								break;
							case JumpingFromStageThread.FINISHED_JUMPING_NORMAL:
								jumpType = JumpType.Normal;
								break;
							default:
								break;
							}
							if (jumpType != null) {
								mJumpFromStageListener.finishedJumping(jumpType);
							}
							break;
						case JumpingFromStageThread.MOTIVATOR_TOUCHED_YOU_MESSAGE:
							mJumpFromStageListener.motivatorTouchedUser();
							break;
						default:
							throw new Error("Unknown message: "+ m.what);
						}
					}
				};
		mThread = new JumpingFromStageThread(holder, context, mHandler);

		setFocusable(true); // make sure we get key events

		this.mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						Log.d(MyUtil.LOG_KEY,"fling!");
						
						// start only if motion was from down to up
						if (e2.getY() >= e1.getY()) {
							// downward swipe, no jump
						} else {
							// animate the jump animation
							mThread.setStartedJump((int) e2.getX());
						}
						return true;
					}
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return true; // prevent up/down scrolling
					}
				});
	}

	public void clearBitmaps() {
		if (mThread != null) {
			// killThread sets mThread to null, so the local reference is what keeps the thread for
			// the clear below.
			JumpingFromStageThread thread = mThread;
			killThread();
			try {
				thread.clearBitmaps();
			} catch (Exception ex) {
				Log.d(MyUtil.LOG_KEY, "exception clearing bitmaps: ", ex);
			}
		}
	}

	public void setCharacterType(Context context,
			Character.CharacterType characterType) {
		mThread.setCharacterType(context, characterType);
		mCharacterType = characterType;
	}

	public void setFinishedJumpingListener(
			JumpFromStageListener jumpFromStageListener) {
		mJumpFromStageListener = jumpFromStageListener;

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		this.mGestureDetector.onTouchEvent(e);
		return super.onTouchEvent(e);
	}

	public void stopThread() {
		if (mThread != null) {
			mThread.setRunning(false);
		}
	}

	/**
	 * Standard window-focus override. Notice focus lost so we can pause on focus
	 * lost. e.g. user switches to take a call.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (mThread != null && (!hasWindowFocus)) {
			mThread.setRunning(false);
		} else if (mThread != null && !mThread.mRun && mThread.getState() != Thread.State.NEW) {
			// focus is back while the surface stayed: a new thread takes over the stopped loop
			int width = mThread.mCanvasWidth, height = mThread.mCanvasHeight;
			killThread();
			surfaceCreated(getHolder());
			surfaceChanged(getHolder(), 0, width, height);
		}
	}

	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mThread.setSurfaceSize(width, height);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		if (mThread == null) {
			// a killed thread cannot be started again, so a new one is built
			mThread = new JumpingFromStageThread(holder, getContext(), mHandler);
			mThread.setCharacterType(getContext(), mCharacterType);
		}
		mThread.setRunning(true);
		if (!mThread.isAlive())
			mThread.start();
	}

	private void killThread() {
		if (mThread != null) {
			// Stopping the loop and waiting for it to end must come before the bitmaps are nulled;
			// otherwise run() could draw a bitmap that was just cleared. The join is retried after
			// every interruption until the thread has ended.
			mThread.setRunning(false);
			boolean retry = true;
			while (retry) {
				try {
					mThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
			try {
				mThread.clearBitmaps();
			} catch (Exception ex) {
				Log.d(MyUtil.LOG_KEY, "clearbitmaps error", ex);
			}

			// From here on, only the methods that check mThread for null are usable, until
			// surfaceCreated builds a new thread.
			mThread = null;
		}
	}
	
	/**
	 * The width follows the background bitmap, which matches the surface width once setSurfaceSize
	 * has run. The height comes from the parent's spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the width of this view must extend the screen in the x direction
		// while the thread is killed, the last width stays
		this.setMeasuredDimension(	
				mThread != null ? mThread.mBackgroundImage.getWidth() : getMeasuredWidth(),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer be
	 * touched. WARNING: after this method returns, the Surface/Canvas must never
	 * be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		killThread();
	}

}
