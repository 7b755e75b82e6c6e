package com.valvinex.stagediver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * View that shows the crowd and a character from top view.
 */
public class CrowdFloatingView extends SurfaceView implements SurfaceHolder.Callback  {
    private CrowdFloatingThread mThread;
    private Context mContext;
    private boolean mMustCreateThread = false;
    private Character.CharacterType mCharacterType;
    private boolean mPlayerFell;

    public interface FellFromCrowdListener {
        /**
         * Player fell from the crowd. Info about if it fell on the ground
         * (and not just went down from the crowd) is contained in the boolean.
         * @param fellOnGround - true if the player fell on the ground.
         */
        public void playerFellFromCrowd(boolean fellOnGround);
    }
    private FellFromCrowdListener mFellFromCrowdListener;

    public CrowdFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        restartThread();

        setFocusable(true); // make sure we get key events

    }

    private static final int FELL_FROM_CROWD = 10;
    private void restartThread() {
        mThread = new CrowdFloatingThread(getHolder(), mContext, new Handler() {
            @Override
            public void handleMessage(Message m) {
                // The thread has fallen off the crowd
                if (m.what == FELL_FROM_CROWD) {
                    // Notify that the player did indeed fall
                    mFellFromCrowdListener.playerFellFromCrowd(mThread.mPlayerState == Character.AnimationType.FallingOnGround);
                }

            }
        });
    }

    /**
     * Set the state to player falling or not falling
     * @param playerFell - true if player fell, false for not fell.
     */
    public void setPlayerFell(boolean playerFell) {
        // Requires a live thread; mThread is null after killThread. The render loop holds the
        // holder while drawing, so the bitmaps are not swapped in the middle of a frame.
        synchronized (mThread.mSurfaceHolder) {
            mThread.setPlayerFell(getContext(), playerFell);
        }
        // Kept on the view so a recreated thread can be given the same state.
        mPlayerFell = playerFell;
    }

    public void freeThread() {
        killThread();
    }

    /**
     * Set the listener to be informed when player has fallen
     * @param fellFromCrowdListener
     */
    public void setFellFromCrowdListener(FellFromCrowdListener fellFromCrowdListener) {
       mFellFromCrowdListener = fellFromCrowdListener;
    }



    public void setCharacterType(Context context, Character.CharacterType characterType) {
        mThread.setCharacterType(context, characterType);
        // Kept on the view so a recreated thread can be given the same character type.
        mCharacterType = characterType;
    }

    /* Callback invoked when the window containing this view gains or loses focus. */
    @Override public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (mThread != null) {
            if (!hasWindowFocus) {
                // Stops the loop on focus loss; on focus gain a stopped loop gets a new thread.
                mThread.setRunning(false);
            } else if (!mThread.mRun && mThread.getState() != Thread.State.NEW) {
                int width = mThread.mCanvasWidth, height = mThread.mCanvasHeight;
                killThread();
                surfaceCreated(getHolder());
                surfaceChanged(getHolder(), 0, width, height);
            }
        }
    }

    /* Callback invoked when the surface dimensions change. */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mThread != null) {
            mThread.setSurfaceSize(width, height);
        }
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (mThread != null || mMustCreateThread) {
            // A joined Thread cannot be started again, so a new one is built and given the stored
            // character type and player state before start().
            if (mMustCreateThread) {
                restartThread();
                mThread.setCharacterType(mContext, mCharacterType);
                mThread.setPlayerFell(mContext, mPlayerFell);
            }
            mThread.setRunning(true);
            mThread.start();
        }
    }

    /**
     * Stop the CrowdFloatingThread.
     */
    private void killThread() {
        boolean retry = true;
        if (mThread != null) {
            mThread.setRunning(false);
            // The join is retried until it finishes without interruption. The flag is set only
            // after the old thread has really ended.
            while (retry) {
                try {
                    mThread.join();
                    mMustCreateThread = true;
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
            // A reflection failure while dropping bitmaps is only logged, so tearing down the
            // thread always completes.
            try {
                mThread.clearBitmaps();
            } catch (Exception e) {
                Log.d(MyUtil.LOG_KEY, "clear bitmaps", e);
            }
        }
        // After this, methods that use mThread must not be called until a new thread exists.
        mThread = null;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the background image, so setCharacterType, which loads it, must run
        // before the first measure. While the thread is killed, the last width stays.
        int width = mThread != null ? mThread.mBackgroundImage.getWidth() : getMeasuredWidth();
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        killThread();
    }


    static class CrowdFloatingThread extends Thread {
        // All the _DIP suffixes mean that the numbers are specified in
        // density-independent pixels and are converted to pixels using the
        // screen density.

        
        // Number of times per second the crowd and hero positions are updated.
        private static final int DISPLAY_UPDATE_FPS = 20;
        
        // After SECONDS_BEFORE_MAX_SPEED_AMPLITUDE seconds the max move speed
        // is reached, and after SECONDS_BEFORE_MAX_MOVE_AMPLITUDE seconds the
        // hero may move up to half the canvas width in either direction.
        private static final int SECONDS_BEFORE_MAX_SPEED_AMPLITUDE = 25;
        private static final int SECONDS_BEFORE_MAX_MOVE_AMPLITUDE = 15;
        
        // Max number of pixels the hero can shift in either direction per
        // update.
        private static final int MAX_MOVE_SPEED_PIXELS_PER_FRAME = 25;
        
        // Minimum amount of milliseconds that the crowd will be moving in one
        // direction
        private static final int MIN_MS_MOVING_IN_ONE_DIRECTION = 1500;


        // How much to decrease the crowd alpha every frame when falling off
        private static final int CROWD_FADEOUT_SPEED_AFTER_FALLING = 6;

        // Number of frames before the end of the falling on ground animation
        // from which blood is shown.
        private static final int FRAME_COUNT_SHOW_BLOOD_BEFORE_END_FALL_GROUND_ANIMATION = 4;


        // How close to the left and right edges of the screen is the drummer
        // allowed to go before he falls
        // We use the 93 % of the screen as default
        private static final int LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN = 93;

        // After 10 seconds of a challenge, we reduce a little the allowed
        // movement range
        private static final int LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN_AFTER_10_SECONDS = 90;

        // After 20 seconds of a challenge, we reduce a little the allowed
        // movement range
        private static final int LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN_AFTER_20_SECONDS = 87;

        // After 30 seconds of a challenge, we reduce a little the allowed
        // movement range
        private static final int LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN_AFTER_30_SECONDS = 83;


        // The number of dip pixels from the point of falling off in which the
        // arrow will turn red
        private static final int MARGIN_BEFORE_FALLING_FOR_RED_ARROW_DIP = 23;

        // dashed separator distance from the bottom in dip
        private static final int DASHED_SEPARATOR_DISTANCE_BOTTOM_DIP = 105;

        // How close are the arrows to the edges of the screen, dips.
        private static final int ARROW_DISTANCE_FROM_EDGE_DIP = 16;

        private static final int BITMAP_CROWD1_XOFFSET_DIP = 73;
        private static final int BITMAP_CROWD1_YOFFSET_DIP = 52;
        private static final int BITMAP_CROWD2_XOFFSET_DIP = 25;
        private static final int BITMAP_CROWD2_YOFFSET_DIP = 28;
        private static final int BITMAP_CROWD3_XOFFSET_DIP = 0;
        private static final float BITMAP_CROWD3_YOFFSET_DIP = 16.5f;

        private static final int BITMAP_CROWD_FELL1_XOFFSET_DIP = 8;
        private static final int BITMAP_CROWD_FELL1_YOFFSET_DIP = 29;
        private static final int BITMAP_CROWD_FELL2_XOFFSET_DIP = 0;
        private static final int BITMAP_CROWD_FELL2_YOFFSET_DIP = 61;

        
        
        

        // Dashed separator on the bottom of the screen
        private Bitmap mDashedLineBitmap;
        private int mDashedSeparatorDistanceBottomPx;

        // Left/right arrows on the edges of screen, shown while floating and
        // turning red when the dancer approaches the crowd edges
        private Bitmap mNextArrowBitmap;
        private Bitmap mPreviousArrowBitmap;
        private Bitmap mNextRedArrowBitmap;
        private Bitmap mPreviousRedArrowBitmap;
        private int mNextArrowX;
        private int mPreviousArrowX;
        private int mArrowsYpos;
        private int mArrowDistanceFromEdgePx;
        private int mMarginBeforeFallingForRedArrowPx;
        

        // Offsets for the elements of the upper body of the crowd
        private int mBitmapCrowd1xoffsetPx;
        private int mBitmapCrowd1yoffsetPx;
        private int mBitmapCrowd2xoffsetPx;
        private int mBitmapCrowd2yoffsetPx;
        private int mBitmapCrowd3xoffsetPx;
        private int mBitmapCrowd3yoffsetPx;
        // Offsets for the 2 parts of the crowd bitmaps when graphically
        // displaying the "fell off the crowd" situation
        private int mBitmapCrowdFell1xoffsetPx;
        private int mBitmapCrowdFell1yoffsetPx;
        private int mBitmapCrowdFell2xoffsetPx;
        private int mBitmapCrowdFell2yoffsetPx;

        private static final int BACKGROUND_COLOR = Color.parseColor("#251e26");

        private Random mRandom = new Random();

        // The current direction in which the dancer is moving
        private boolean mCurDirectionIsLeft;

        // Positioning info for the various parts of the crowd
        // (they move left and right in X dimension at different speeds)
        private CrowdBitmapPosInfo mCrowd1PosInfo;
        private CrowdBitmapPosInfo mCrowd2PosInfo;
        private CrowdBitmapPosInfo mCrowd3PosInfo;
        private CrowdBitmapPosInfo mCrowd4PosInfo;

        private Bitmap mBitmapFellCrowd1;
        private Bitmap mBitmapFellCrowd2;
        private Bitmap mBitmapFellCrowd3;

        private Bitmap mBitmapCrowd1;
        private Bitmap mBitmapCrowd2;
        private Bitmap mBitmapCrowd3;
        private Bitmap mBitmapCrowd4;

        private Character.CharacterType mCharacterType;

        // Character image and base coordinates for it
        private Bitmap mHeroBitmap;
        private int mHeroBaseXLeftCoordinate;
        private int mHeroBaseYTopCoordinate;
        private int mCurrentHeroMoveOffsetPixelsX;
        private float mPhoneRollAngle;
        private int mCurrentMovingSpeedPixels;
        private long mLastDirectionChangeMS;
        private int mCanvasHeight;

        // Canvas width and the horizontal limits the hero can reach before
        // falling off
        private int mCanvasWidth;
        private int mMaxPixelBeforeFallingOff;
        private int mMinPixelBeforeFallingOff;

        // Used for alpha transitions during the drop from grace period when the
        // crowd will start fading out - we use this as a ref to where the
        // fade-out operation is
        private int mDisappearingCrowdAlpha = 255;

        private Bitmap[] mBitmapsForFallingOnCrowdAnimation;
        private Bitmap[] mBitmapsForFloatingAnimation;
        private Bitmap[] mBitmapsForGoingDownAnimation;
        private Bitmap[] mBitmapsForFallingOnGroundAnimation;
        private Bitmap mBackgroundImage;

        // Game state related fields
        private SurfaceHolder mSurfaceHolder;
        private Paint mBitmapPaint = new Paint();
        private Paint mBackgroundPaint = new Paint();
        private volatile boolean mRun = false;
        private Context mContext;
        /**
         * Set to -1 on state changes so the next ++ shows frame 0.
         */
        private int mBitmapIndex;
        private int mStartTimeSeconds;
        private int mTimeDiffMsBetweenUpdates;
        private long mLastMovedHeroMS;

        private Bitmap mBitmapBlood;
        private MediaPlayer mMediaPlayerEffects;

        private Handler mHandler;
        
        /**
         * Every thread starts with the falling-on-crowd animation.
         */
        private Character.AnimationType mPlayerState = Character.AnimationType.FallingOnCrowd;

        private SensorEventListener mSensorEventListener;



        /**
         * Constructor of the drawing thread.
         * 
         * @param surfaceHolder
         *            handle to the surface manager object we interact with
         * @param context
         *            the context to load Drawables with
         * @param handler
         *            handler notified when the player fell from the crowd
         */
        public CrowdFloatingThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
            // get handles to some important objects
            mSurfaceHolder = surfaceHolder;
            mContext = context;
            mHandler = handler;

            mCrowd1PosInfo = new CrowdBitmapPosInfo(context, 0, false, CrowdBitmapPosInfo.getBackgroundMoveMaxOffsetPixels(context), false);
            mCrowd2PosInfo = new CrowdBitmapPosInfo(context, CrowdBitmapPosInfo.getBackgroundMoveMaxOffsetPixels(context), false,
                    CrowdBitmapPosInfo.getBackgroundMoveMaxOffsetPixels(context) / 4, false);
            mCrowd3PosInfo = new CrowdBitmapPosInfo(context, 0, false, CrowdBitmapPosInfo.getBackgroundMoveMaxOffsetPixels(context) / 2, false);
            mCrowd4PosInfo = new CrowdBitmapPosInfo(context, CrowdBitmapPosInfo.getBackgroundMoveMaxOffsetPixels(context) / 2, false,
                    CrowdBitmapPosInfo.getBackgroundMoveMaxOffsetPixels(context), false);

            // 1000 / 20 = 50 ms between state updates.
            mTimeDiffMsBetweenUpdates = 1000 / DISPLAY_UPDATE_FPS;

            mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mBackgroundPaint.setColor(BACKGROUND_COLOR);

            mSensorEventListener = new SensorEventListener() {


                @Override
                public void onSensorChanged(SensorEvent event) {
                    processSensorEvent(event);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
            // register listener for orientation sensor to be used for
            // compensating the hero position with the phone roll
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Only the first orientation sensor is used. If there is none, the roll stays 0 and
            // the hero is never shifted.
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            if (sensors.size() > 0) {
                Sensor s = sensors.get(0);
                sensorManager.registerListener(mSensorEventListener, s, SensorManager.SENSOR_DELAY_GAME);
            }

            // convert the dip values to pixels
            float density = context.getResources().getDisplayMetrics().density;
            // The int casts truncate. For example, 16.5 dip at density 1.5 gives 24.75, which
            // becomes 24 px.
            mDashedSeparatorDistanceBottomPx = (int) (DASHED_SEPARATOR_DISTANCE_BOTTOM_DIP * density);
            mArrowDistanceFromEdgePx = (int) (ARROW_DISTANCE_FROM_EDGE_DIP * density);
            mMarginBeforeFallingForRedArrowPx = (int) (MARGIN_BEFORE_FALLING_FOR_RED_ARROW_DIP * density);
            mBitmapCrowd1xoffsetPx = (int) (BITMAP_CROWD1_XOFFSET_DIP * density);
            mBitmapCrowd1yoffsetPx = (int) (BITMAP_CROWD1_YOFFSET_DIP * density);
            mBitmapCrowd2xoffsetPx = (int) (BITMAP_CROWD2_XOFFSET_DIP * density);
            mBitmapCrowd2yoffsetPx = (int) (BITMAP_CROWD2_YOFFSET_DIP * density);
            mBitmapCrowd3xoffsetPx = (int) (BITMAP_CROWD3_XOFFSET_DIP * density);
            mBitmapCrowd3yoffsetPx = (int) (BITMAP_CROWD3_YOFFSET_DIP * density);
            mBitmapCrowdFell1xoffsetPx = (int) (BITMAP_CROWD_FELL1_XOFFSET_DIP * density);
            mBitmapCrowdFell1yoffsetPx = (int) (BITMAP_CROWD_FELL1_YOFFSET_DIP * density);
            mBitmapCrowdFell2xoffsetPx = (int) (BITMAP_CROWD_FELL2_XOFFSET_DIP * density);
            mBitmapCrowdFell2yoffsetPx = (int) (BITMAP_CROWD_FELL2_YOFFSET_DIP * density);
        }

        /**
         * The character type is only stored here. setPlayerFell uses it to load the character
         * animations, so this call must come first. The shared bitmaps below are decoded once and
         * kept across calls.
         */
        public void setCharacterType(Context context, Character.CharacterType characterType) {
            mCharacterType = characterType;

            if (mDashedLineBitmap == null) {
                mDashedLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.styled_separator);
            }

            if (mBackgroundImage == null) {
                mBackgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.float_bg);
            }

            if (mNextArrowBitmap == null) {
                mNextArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn2_next);
            }

            if (mPreviousArrowBitmap == null) {
                mPreviousArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn2_prev);
            }

            if (mNextRedArrowBitmap == null) {
                mNextRedArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn2_next_red);
            }
            if (mPreviousRedArrowBitmap == null) {
                mPreviousRedArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn2_prev_red);
            }
        }

        public void clearBitmaps() throws Exception {
            clearAllBitmapMembers(this);
        }

        /**
         * Clear all bitmap members (those that are possible to find by
         * reflection) for the provided object. 
         * @param object
         * @throws Exception
         */
        private static void clearAllBitmapMembers(Object object) throws Exception {
            // Only fields declared directly on the runtime class are nulled, both single Bitmaps
            // and Bitmap arrays. The bitmaps are only dropped, not recycled.
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getType().equals(Bitmap.class) || (field.getType().isArray() && field.getType().getComponentType().equals(Bitmap.class))) {
                    field.set(object, null);
                }
            }
        }

        final void processSensorEvent(SensorEvent event) {
            // For the orientation sensor, values[2] is the roll in degrees. It is clamped to +-50
            // and scaled to -1..1, so a roll of 25 gives 0.5 and a roll of 80 gives 1.0.
            float rollAbs = event.values[2];
            if (rollAbs > 0) {
                mPhoneRollAngle = Math.min(50, rollAbs) / 50;
            } else {
                mPhoneRollAngle = Math.max(-50, rollAbs) / 50;
            }

        }

        @Override
        public void run() {
            while (mRun) {
                Canvas c = null;
                try {
                    c = mSurfaceHolder.lockCanvas(null);
                    // Held while drawing so setSurfaceSize cannot change sizes and limits in the
                    // middle of a frame.
                    synchronized (mSurfaceHolder) {
                        long nowMS = Calendar.getInstance().getTimeInMillis();

                        // First we draw the background image

                        c.drawBitmap(mBackgroundImage, 0, 0, mBitmapPaint);

                        // After a fall on the ground, the fallen-crowd bitmaps replace the arm
                        // layers; setPlayerFell(true) has nulled the arm bitmaps.
                        if (mPlayerState == Character.AnimationType.FallingOnGround) {
                            c.drawBitmap(mBitmapFellCrowd1, mCrowd1PosInfo.getXoffset() + mBitmapCrowdFell1xoffsetPx, mCrowd1PosInfo.getYoffset()
                                    + mBitmapCrowdFell1yoffsetPx, mBitmapPaint);
                            c.drawBitmap(mBitmapFellCrowd2, mCrowd2PosInfo.getXoffset() + mBitmapCrowdFell2xoffsetPx, mCrowd2PosInfo.getYoffset()
                                    + mBitmapCrowdFell2yoffsetPx, mBitmapPaint);
                            c.drawBitmap(mBitmapFellCrowd3, mCrowd3PosInfo.getXoffset(), mCrowd3PosInfo.getYoffset(), mBitmapPaint);

                        } else {
                            // The shared paint gets the fade alpha only for the crowd layers. It
                            // is put back to 255 below so the separator, hero and arrows stay
                            // opaque.
                            if (mPlayerState == Character.AnimationType.GoingDownFromCrowd) {
                                mBitmapPaint.setAlpha(mDisappearingCrowdAlpha);
                            }

                            // Draw the upper body of the crowd
                            c.drawBitmap(mBitmapCrowd1, mCrowd1PosInfo.getXoffset() + mBitmapCrowd1xoffsetPx, mCrowd1PosInfo.getYoffset()
                                    + mBitmapCrowd1yoffsetPx, mBitmapPaint);
                            c.drawBitmap(mBitmapCrowd2, mCrowd2PosInfo.getXoffset() + mBitmapCrowd2xoffsetPx, mCrowd2PosInfo.getYoffset()
                                    + mBitmapCrowd2yoffsetPx, mBitmapPaint);
                            c.drawBitmap(mBitmapCrowd3, mCrowd3PosInfo.getXoffset() + mBitmapCrowd3xoffsetPx, mCrowd3PosInfo.getYoffset()
                                    + mBitmapCrowd3yoffsetPx, mBitmapPaint);
                            c.drawBitmap(mBitmapCrowd4, mCrowd4PosInfo.getXoffset(), mCrowd4PosInfo.getYoffset(), mBitmapPaint);

                            if (mPlayerState == Character.AnimationType.GoingDownFromCrowd) {
                                mBitmapPaint.setAlpha(255);
                            }
                        }

                        // Draw the dashed separator on the bottom of the screen
                        c.drawBitmap(mDashedLineBitmap, (mCanvasWidth - mDashedLineBitmap.getWidth()) / 2, mCanvasHeight
                                - mDashedSeparatorDistanceBottomPx, mBitmapPaint);

                        // Draw blood if we are heading for the end of the falling
                        // animation
                        if (mPlayerState == Character.AnimationType.FallingOnGround
                                && mBitmapIndex >= mBitmapsForFallingOnGroundAnimation.length
                                        - FRAME_COUNT_SHOW_BLOOD_BEFORE_END_FALL_GROUND_ANIMATION) {
                            // Play sound (always begin with the start of the sound)
                            if (mMediaPlayerEffects == null) {
                                mMediaPlayerEffects = MediaPlayer.create(mContext, R.raw.padec);
                                mMediaPlayerEffects.setOnCompletionListener(MediaPlayer::release);
                                mMediaPlayerEffects.start();
                            }
                            // Blood is centred horizontally on the hero, with its top at the
                            // hero's vertical centre.
                            c.drawBitmap(mBitmapBlood, mHeroBaseXLeftCoordinate + mCurrentHeroMoveOffsetPixelsX + mHeroBitmap.getWidth() / 2
                                    - mBitmapBlood.getWidth() / 2, mHeroBaseYTopCoordinate + mHeroBitmap.getHeight() / 2, mBitmapPaint);
                        }

                        // Game state advances only when more than 50 ms have passed, which keeps
                        // animation and movement at about 20 updates per second however fast
                        // frames are drawn.
                        long heroElapsedMS = nowMS - mLastMovedHeroMS;
                        if (heroElapsedMS > mTimeDiffMsBetweenUpdates) {
                            updateLimitBeforeFalling((int) (nowMS / 1000 - mStartTimeSeconds));
                            // Update state and draw the hero
                            doDraw(c);
                            mLastMovedHeroMS = nowMS;
                        } else {
                            // If we are floating on the crowd we want to
                            // compensate with the phone roll.
                            if (mPlayerState == Character.AnimationType.FloatingOnCrowd) {
                                c.drawBitmap(mHeroBitmap,
                                        compensateHeroPositionWithOrientationRoll(mHeroBaseXLeftCoordinate + mCurrentHeroMoveOffsetPixelsX),
                                        mHeroBaseYTopCoordinate, mBitmapPaint);
                            } else {
                                // Just draw the hero at its current position
                                c.drawBitmap(mHeroBitmap, mHeroBaseXLeftCoordinate + mCurrentHeroMoveOffsetPixelsX, mHeroBaseYTopCoordinate, mBitmapPaint);
                            }
                        }

                        if (mPlayerState == Character.AnimationType.FloatingOnCrowd) {
                            // Draw the arrow pointing back to the middle, red
                            // if the hero is too close to the edge
                            int floatingHeroCurrentXPos = compensateHeroPositionWithOrientationRoll(mHeroBaseXLeftCoordinate
                                    + mCurrentHeroMoveOffsetPixelsX);
                            // If the hero's centre is left of the canvas centre, the arrow is
                            // drawn at the right edge, and vice versa.
                            if (floatingHeroCurrentXPos + mHeroBitmap.getWidth() / 2 < mCanvasWidth / 2) {
                                Bitmap arrowBitmap = mNextArrowBitmap;
                                // If hero is close to the edge (discounting for
                                // the phone roll!), make arrow red
                                if (floatingHeroCurrentXPos - mMinPixelBeforeFallingOff < mMarginBeforeFallingForRedArrowPx) {
                                    arrowBitmap = mNextRedArrowBitmap;
                                }
                                c.drawBitmap(arrowBitmap, mNextArrowX, mArrowsYpos, mBitmapPaint);
                            }
                            else {
                                Bitmap arrowBitmap = mPreviousArrowBitmap;
                                // If hero is close to the edge (discounting for
                                // the phone roll!), make arrow red
                                if (mMaxPixelBeforeFallingOff - floatingHeroCurrentXPos < mMarginBeforeFallingForRedArrowPx) {
                                    arrowBitmap = mPreviousRedArrowBitmap;
                                }
                                c.drawBitmap(arrowBitmap, mPreviousArrowX, mArrowsYpos, mBitmapPaint);
                            }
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

            // After finished unregister supplied listeners
            SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            // Unregistered only when run() ends.
            sensorManager.unregisterListener(mSensorEventListener);

            Log.d(MyUtil.LOG_KEY, "Crowd floating thread exiting");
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
            // The difficulty clock is reset on every call, including stop. surfaceCreated calls
            // this right before start(), so the 10/20/30 s limits and the speed ramps count from
            // there.
            mRun = b;
            // Reset the start time used for the difficulty progression
            mStartTimeSeconds = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            Log.d(MyUtil.LOG_KEY, "setting the start time!");
        }

        /* Callback invoked when the surface dimensions change. */
        public void setSurfaceSize(int width, int height) {
            // synchronized to make sure these all change atomically
            synchronized (mSurfaceHolder) {
                // Update the x/y positions if canvas is recreated (for example
                // when switching from or
                // to landscape mode)

                mHeroBaseXLeftCoordinate = width / 2 - mHeroBitmap.getWidth() / 2;
                mHeroBaseYTopCoordinate = height / 2 - mHeroBitmap.getHeight() / 2;

                mCanvasWidth = width;

                mCanvasHeight = height;

                // Until the next update, the loosest (first 10 s) limits apply for the new size.
                updateLimitBeforeFalling(0);

                // Update the arrows positions
                mArrowsYpos = height / 2 - mPreviousArrowBitmap.getHeight() / 2;
                mPreviousArrowX = mArrowDistanceFromEdgePx;
                mNextArrowX = width - mArrowDistanceFromEdgePx - mNextArrowBitmap.getWidth();
            }
        }

        /**
         * Updates how close the drummer is allowed to be to the edges of the
         * screen - i.e. how close to the middle of the screen the dancer needs
         * to be before falling off the crowd.
         * 
         * @param secondsSinceStart
         */
        private void updateLimitBeforeFalling(int secondsSinceStart) {
            // Allowed left-edge range for the hero, which narrows as the challenge goes on.
            // Example: canvas 720, hero 100 wide. Under 10 s: max = 620 * 0.93 = 576, min = (int)
            // (720 * 0.07) = 50. From 30 s on: max = 620 * 0.83 = 514, min = 122.
            if (secondsSinceStart < 10) {
                mMaxPixelBeforeFallingOff = (int) ((mCanvasWidth - mHeroBitmap.getWidth()) * (LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN / 100f));
                mMinPixelBeforeFallingOff = (int) (mCanvasWidth * (1 - LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN / 100f));
            } else if (secondsSinceStart < 20) {
                mMaxPixelBeforeFallingOff = (int) ((mCanvasWidth - mHeroBitmap.getWidth()) * (LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN_AFTER_10_SECONDS / 100f));
                mMinPixelBeforeFallingOff = (int) (mCanvasWidth * (1 - LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN_AFTER_10_SECONDS / 100f));
            } else if (secondsSinceStart < 30) {
                mMaxPixelBeforeFallingOff = (int) ((mCanvasWidth - mHeroBitmap.getWidth()) * (LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN_AFTER_20_SECONDS / 100f));
                mMinPixelBeforeFallingOff = (int) (mCanvasWidth * (1 - LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN_AFTER_20_SECONDS / 100f));
            } else {
                mMaxPixelBeforeFallingOff = (int) ((mCanvasWidth - mHeroBitmap.getWidth()) * (LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN_AFTER_30_SECONDS / 100f));
                mMinPixelBeforeFallingOff = (int) (mCanvasWidth * (1 - LIMIT_TO_FALL_OFF_PERCENT_OF_SCREEN_AFTER_30_SECONDS / 100f));
            }
        }

        /**
         * Set the player state - fell or not fell. If fell, setup playing
         * animation of falling on ground. If not fell, load the bitmaps for
         * the falling on crowd, floating and going down animations.
         */
        public void setPlayerFell(Context context, boolean playerFell) {
            // A fall frees the floating bitmaps and loads the ground animation plus the
            // fallen-crowd images. Otherwise the reverse happens. Only one set is held at a time.
            if (playerFell) {
                mPlayerState = Character.AnimationType.FallingOnGround;
                mBitmapIndex = -1;
                // We no longer need to keep the arms bitmaps
                mBitmapCrowd1 = null;
                mBitmapCrowd2 = null;
                mBitmapCrowd3 = null;
                mBitmapCrowd4 = null;
                mBitmapsForFallingOnCrowdAnimation = null;
                mBitmapsForFloatingAnimation = null;
                mBitmapsForGoingDownAnimation = null;

                // Load animation bitmaps
                mBitmapsForFallingOnGroundAnimation = null;
                if (mBitmapFellCrowd1 == null) {
                    mBitmapFellCrowd1 = Character.loadBitmapLowColor(context.getResources(), R.drawable.float_fell01);
                }
                if (mBitmapFellCrowd2 == null) {
                    mBitmapFellCrowd2 = Character.loadBitmapLowColor(context.getResources(), R.drawable.float_fell02);
                }
                if (mBitmapFellCrowd3 == null) {
                    mBitmapFellCrowd3 = Character.loadBitmapLowColor(context.getResources(), R.drawable.float_fell03);
                }
                mBitmapsForFallingOnGroundAnimation = Character.getBitmapsForAnimation(context, mCharacterType, Character.AnimationType.FallingOnGround);
                // The hero starts on the first ground-falling frame.
                mHeroBitmap = mBitmapsForFallingOnGroundAnimation[0];
                if (mBitmapBlood == null) {
                    mBitmapBlood = BitmapFactory.decodeResource(context.getResources(), R.drawable.blood);
                }
            } else {
                mBitmapFellCrowd1 = null;
                mBitmapFellCrowd2 = null;
                mBitmapFellCrowd3 = null;
                mBitmapsForFallingOnGroundAnimation = null;
                mBitmapsForFallingOnCrowdAnimation = null;
                mBitmapsForFallingOnCrowdAnimation = Character.getBitmapsForAnimation(context, mCharacterType, Character.AnimationType.FallingOnCrowd);
                mBitmapsForFloatingAnimation = null;
                mBitmapsForFloatingAnimation = Character.getBitmapsForAnimation(context, mCharacterType, Character.AnimationType.FloatingOnCrowd);
                mBitmapsForGoingDownAnimation = null;
                mBitmapsForGoingDownAnimation = Character.getBitmapsForAnimation(context, mCharacterType, Character.AnimationType.GoingDownFromCrowd);
                if (mBitmapCrowd1 == null) {
                    mBitmapCrowd1 = Character.loadBitmapLowColor(context.getResources(), R.drawable.float_arms01);
                }
                if (mBitmapCrowd2 == null) {
                    mBitmapCrowd2 = Character.loadBitmapLowColor(context.getResources(), R.drawable.float_arms02);
                }
                if (mBitmapCrowd3 == null) {
                    mBitmapCrowd3 = Character.loadBitmapLowColor(context.getResources(), R.drawable.float_arms03);
                }
                if (mBitmapCrowd4 == null) {
                    mBitmapCrowd4 = Character.loadBitmapLowColor(context.getResources(), R.drawable.float_arms04);
                }

                // The first going-down frame is shown until doDraw picks the frame for the current
                // state.
                mHeroBitmap = mBitmapsForGoingDownAnimation[0];
            }
        }

        private void doDraw(Canvas canvas) {
            // Since the crowd has a parallax effect applied to the various up
            // body elements,
            // we need to separately update the movement of each element to do
            // the animation
            // Also - don't move the crowd if falling off the crowd
            if (mPlayerState != Character.AnimationType.GoingDownFromCrowd) {
                mCrowd1PosInfo.moveBackground();
                mCrowd2PosInfo.moveBackground();
                mCrowd3PosInfo.moveBackground();
                mCrowd4PosInfo.moveBackground();
            } else {
                // When falling off the crowd, the crowd fades out (decreases
                // opacity),
                // right until it disappears, then we move on.
                if (mDisappearingCrowdAlpha != 0) {
                    // The fade runs only while alpha is above zero, so FELL_FROM_CROWD is sent
                    // exactly once. From 255 in steps of 6 it takes 43 updates (255 - 6 * 42 = 3,
                    // then clamped to 0), about 2.15 s at 50 ms per update.
                    mDisappearingCrowdAlpha -= CROWD_FADEOUT_SPEED_AFTER_FALLING;
                    if (mDisappearingCrowdAlpha <= 0) {
                        mDisappearingCrowdAlpha = 0;
                        Message m = new Message();
                        m.what = FELL_FROM_CROWD;
                        mHandler.sendMessage(m);
                    }
                }
            }

            // We init the hero draw position with the base coordinates.
            int drawX = mHeroBaseXLeftCoordinate + mCurrentHeroMoveOffsetPixelsX;

            // Determine if we are using the falling of the crowd animation
            if (mPlayerState == Character.AnimationType.FallingOnCrowd) {
                // We need to do the falling of the crowd animation
                // Check if we have reach the end of it
                if (mBitmapIndex >= mBitmapsForFallingOnCrowdAnimation.length) {
                    // The index is set to -1 and the floating block below runs in the same update,
                    // so ++ lands on frame 0 and no update is spent without a frame.
                    mPlayerState = Character.AnimationType.FloatingOnCrowd;
                    mBitmapIndex = -1;
                } else {
                    // Update the animation bitmap draw index, should be fairly
                    // quick, since the bitmaps are small
                    mHeroBitmap = mBitmapsForFallingOnCrowdAnimation[Math.min(++mBitmapIndex, mBitmapsForFallingOnCrowdAnimation.length - 1)];
                }
            }

            // Determine if we are using the floating over the crowd animation
            if (mPlayerState == Character.AnimationType.FloatingOnCrowd) {
                // We need to do the floating over the crowd animation
                
                // Do the hero movement left and right
                drawX = compensateHeroPositionWithOrientationRoll(mHeroBaseXLeftCoordinate + getNextHeroMovePosition());

                // Keep floating if the hero is still within the boundary -
                // otherwise he is falling
                // off the crowd
                if (drawX <= mMaxPixelBeforeFallingOff
                        && drawX >= mMinPixelBeforeFallingOff) {
                    // Update the animation bitmap draw index
                    mHeroBitmap = mBitmapsForFloatingAnimation[++mBitmapIndex % mBitmapsForFloatingAnimation.length];
                } else {
                    // As above, the going-down block runs in this same call and starts at frame 0.
                    mPlayerState = Character.AnimationType.GoingDownFromCrowd;
                    mBitmapIndex = -1;
                }
            }

            // Determine if we are using the going down from crowd animation
            if (mPlayerState == Character.AnimationType.GoingDownFromCrowd) {
                // Update the hero horizontal move position to what we set for it to
                // freeze him just over the crowd (at the exact point when he fell off)
                mCurrentHeroMoveOffsetPixelsX = drawX - mHeroBaseXLeftCoordinate;
                
                mHeroBitmap = mBitmapsForGoingDownAnimation[Math.min(++mBitmapIndex, mBitmapsForGoingDownAnimation.length - 1)];
            }

            // Determine if we are using the falling on ground animation
            if (mPlayerState == Character.AnimationType.FallingOnGround) {
                // We will continue falling on the ground, no movement left and right
                // just play the animation

                mHeroBitmap = mBitmapsForFallingOnGroundAnimation[Math.min(++mBitmapIndex, mBitmapsForFallingOnGroundAnimation.length - 1)];
                // Check if we have reached the end of the animation - in
                // this case notify that the player fell
                if (mBitmapIndex == mBitmapsForFallingOnGroundAnimation.length - 1) {
                    Message m = new Message();
                    m.what = FELL_FROM_CROWD;
                    mHandler.sendMessage(m);
                }
            }
            
            // Draw the bitmap
            canvas.drawBitmap(mHeroBitmap, drawX, mHeroBaseYTopCoordinate, mBitmapPaint);
        }

        private int compensateHeroPositionWithOrientationRoll(int heroPositionPixels) {
            // A positive roll shifts the hero left, by up to half the canvas. For example, roll
            // 0.5 on a 720 px canvas gives 0.5 * 720 / 2 = 180 px to the left.
            return heroPositionPixels - (int) (mPhoneRollAngle * mCanvasWidth / 2);
        }

        private int getNextHeroMovePosition() {
            long nowMS = Calendar.getInstance().getTimeInMillis();
            // A new speed is drawn only after 1500 ms, but the timer is reset only when the sign
            // flips. While the sign stays the same, a new speed is drawn on every update until it
            // does flip.
            if (nowMS - mLastDirectionChangeMS > MIN_MS_MOVING_IN_ONE_DIRECTION) {
                Log.d(MyUtil.LOG_KEY, nowMS + ": direction change");
                float rand = mRandom.nextFloat();
                // Maps 0..1 to -1..1. For example, rand 0.8 gives 0.6, which at the full speed of
                // 25 moves the hero 15 px per update to the right. A speed of 0 counts as moving
                // right.
                float dirSpeedSign = (rand - .5f) * 2;
                mCurrentMovingSpeedPixels = (int) (getMaxMoveSpeed() * dirSpeedSign);
                boolean nowDirIsLeft = mCurrentMovingSpeedPixels < 0;
                if (nowDirIsLeft != mCurDirectionIsLeft) {
                    mCurDirectionIsLeft = nowDirIsLeft;
                    mLastDirectionChangeMS = nowMS;
                }
            }
            Log.d(MyUtil.LOG_KEY, nowMS + ": offset: " + mCurrentMovingSpeedPixels);
            // The offset is clamped to plus or minus the current amplitude, so the hero cannot
            // drift further than the ramp allows, whatever the speed.
            if (mCurrentMovingSpeedPixels > 0) {
                mCurrentHeroMoveOffsetPixelsX = Math.min(getMaxMoveAmplitudePixels(), mCurrentHeroMoveOffsetPixelsX + mCurrentMovingSpeedPixels);
            } else {
                mCurrentHeroMoveOffsetPixelsX = Math.max(-(getMaxMoveAmplitudePixels()), mCurrentHeroMoveOffsetPixelsX + mCurrentMovingSpeedPixels);
            }
            return mCurrentHeroMoveOffsetPixelsX;
        }

        private int getMaxMoveAmplitudePixels() {
            int time = (int) (Calendar.getInstance().getTimeInMillis() / 1000 - mStartTimeSeconds);
            // Linear ramp from 0 to half the canvas width over 15 s. On a 720 px canvas at 6 s:
            // 0.4 * 360 = 144 px. Time is counted in whole seconds, so during the first second the
            // amplitude is 0 and the hero stays centred.
            float speedAmplitude = Math.min(((float) time) / SECONDS_BEFORE_MAX_MOVE_AMPLITUDE, 1);

            return (int) ((mCanvasWidth / 2) * speedAmplitude);
        }

        /**
         * Return the max move speed allowed at the current stage of the game.
         * Remember speed is in pixels per frame.
         */
        private int getMaxMoveSpeed() {
            long nowSeconds = (Calendar.getInstance().getTimeInMillis() / 1000 - mStartTimeSeconds);
            // Linear ramp to 25 px per update over 25 s. At 10 s: 0.4 * 25 = 10 px. During the
            // first second this truncates to 0, so the hero does not move.
            float speedAmplitude = Math.min((((float) nowSeconds) / SECONDS_BEFORE_MAX_SPEED_AMPLITUDE), 1);

            return (int) (MAX_MOVE_SPEED_PIXELS_PER_FRAME * speedAmplitude);
        }
    }
}
