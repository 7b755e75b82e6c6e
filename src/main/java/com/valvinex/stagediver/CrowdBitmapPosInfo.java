/*
 * Holds the crowd layer's jittering draw offset as two PulsingValue objects, one per axis. Each is
 * built from the caller's current offset and direction, a range of 0 to the density-scaled
 * maximum, and a density-scaled step. moveBackground advances both axes once, and getXoffset and
 * getYoffset read where they now stand.
 */
package com.valvinex.stagediver;

import android.content.Context;

public class CrowdBitmapPosInfo {
	
	public static final float BACKGROUND_MOVE_MAX_OFFSET_DIP = 4.7f;
	private static final float CROWD_MOVE_UNIT_DIP = 1.3f; // in dip

	private int mBackgroundMoveMaxOffsetPixels;
	private int mCrowdMoveUnitPixels;
	private PulsingValue mCrowdXOffsetPulsingValue;
	private PulsingValue mCrowdYOffsetPulsingValue;
	
	public CrowdBitmapPosInfo(Context context, int currentXoffset, boolean xIncreasing, int currentYoffset, boolean yIncreasing) {
		mCrowdMoveUnitPixels = CrowdBitmapPosInfo.getCrowdMoveUnitPixels(context);
		mBackgroundMoveMaxOffsetPixels = CrowdBitmapPosInfo.getBackgroundMoveMaxOffsetPixels(context);
		mCrowdXOffsetPulsingValue = new PulsingValue(currentXoffset, xIncreasing, 0, 
				mBackgroundMoveMaxOffsetPixels, mCrowdMoveUnitPixels);
		mCrowdYOffsetPulsingValue = new PulsingValue(currentYoffset, yIncreasing, 0, 
				mBackgroundMoveMaxOffsetPixels, mCrowdMoveUnitPixels);		
	}
	
	public static int getCrowdMoveUnitPixels(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Clamped to at least one pixel so the crowd still moves on low-density screens: density
		// 0.75 gives 0.975, which truncates to 0 and is raised to 1.
		return Math.max(1, (int) (CROWD_MOVE_UNIT_DIP * density));
	}
	
	public static int getBackgroundMoveMaxOffsetPixels(Context context) {		
		float density = context.getResources().getDisplayMetrics().density;
		// Truncated with no lower bound: density 1.5 gives 7.05, so 7 pixels; density 0.75 gives
		// 3.525, so 3.
		return (int) (BACKGROUND_MOVE_MAX_OFFSET_DIP * density);
	}
	
	public int getXoffset() {
		return mCrowdXOffsetPulsingValue.getCurValue();
	}
	
	public int getYoffset() {
		return mCrowdYOffsetPulsingValue.getCurValue();
	}
	
	public void moveBackground() {
		// The returned values are discarded; the calls are made only to step each offset.
		mCrowdXOffsetPulsingValue.getNextValue();
		mCrowdYOffsetPulsingValue.getNextValue();
	}
	
}
