/*
 * Yields a value that bounces between mMinValue and mMaxValue, moving by mIncreaseUnit on each
 * getNextValue call and clamping and reversing at each end. For example, min 0, max 10, unit 4,
 * starting at 8 and rising gives 10, 6, 2, 0, 4.
 */
package com.valvinex.stagediver;

public class PulsingValue 
{
	public PulsingValue(int curValue, boolean curIncreasing,
			int minValue, int maxValue, int increaseUnit) 
	{
		mCurrentValue = curValue;
		mIncreasing = curIncreasing;
		mMinValue = minValue;
		mMaxValue = maxValue;
		mIncreaseUnit = increaseUnit;
	}
	
	private int mCurrentValue;
	public int getCurValue() { return mCurrentValue; }

	private boolean mIncreasing;
	private int mMinValue;
	private int mMaxValue;

	private int mIncreaseUnit;
	
	public int getNextValue() 
	{
		if (mIncreasing) 
		{
			mCurrentValue += mIncreaseUnit;
			if (mCurrentValue >= mMaxValue) 
			{
				mCurrentValue = mMaxValue;
				mIncreasing = false;
			}
		} 
		else 
		{
			mCurrentValue -= mIncreaseUnit;
			if (mCurrentValue <= mMinValue) 
			{
				mCurrentValue = mMinValue;
				mIncreasing = true;
			}
		}
		
		return mCurrentValue;
	}

}
