/*
 * Derives axis bounds and tick spacing from a raw minimum, maximum and tick count. Each setter
 * stores its input and immediately recomputes every nice value, so getters always reflect the
 * latest settings and setters can be called in any order.
 */
package com.ni.labview.SharedVariableViewer.controls;

/*
 * Computes rounded ("nice") bounds and tick intervals for an axis range.
 */
public class Scale {

	private double mMinimum = 0;
	private double mMaximum = 10;
	private int mTickCount = 20;

	private double mNiceMinimum;
	private double mNiceMaximum;
	private double mNiceInterval;
	private double mNiceCenter;
	private int mNiceTickCount;

	public Scale() {
		recalculateNiceValues();
	}

	public double getMinimum() {
		return mMinimum;
	}

	public double getMaximum() {
		return mMaximum;
	}

	public double getNiceMinimum() {
		return mNiceMinimum;
	}

	public double getNiceMaximum() {
		return mNiceMaximum;
	}

	public double getNiceCenter() {
		return mNiceCenter;
	}

	public double getNiceMajorInterval() {
		return mNiceInterval;
	}

	public double getNiceMinorInterval() {
		// Minor ticks split each major interval into five, so the default 0.5 gives 0.1.
		return mNiceInterval / 5;
	}

	public int getTickCount() {
		return mTickCount;
	}

	public int getNiceTickCount() {
		return mNiceTickCount;
	}


	public void setMinimum(double aMinimum) {
		mMinimum = aMinimum;
		recalculateNiceValues();
	}

	public void setMaximum(double aMaximum) {
		mMaximum = aMaximum;
		recalculateNiceValues();
	}

	public void setTickCount(int aTickCount) {
		mTickCount = aTickCount;
		recalculateNiceValues();
	}

	/**
	 * With the defaults 0 to 10 and 20 ticks: range 10, interval nice(10/19 = 0.526) = 0.5, bounds
	 * 0 and 10, center 5, and 20 intervals. The math expects a maximum above the minimum and a
	 * tick count of at least 2.
	 */
	private void recalculateNiceValues() {
		double range = niceNumber(mMaximum - mMinimum,  false);
		mNiceInterval = niceNumber(range / (mTickCount - 1), true);
		mNiceMinimum = Math.floor(mMinimum / mNiceInterval ) * mNiceInterval;
		mNiceMaximum = Math.ceil(mMaximum / mNiceInterval ) * mNiceInterval;
		mNiceCenter = (mNiceMaximum + mNiceMinimum) / 2;
		// This counts intervals, not tick marks, and the int cast truncates it.
		mNiceTickCount = (int)((mNiceMaximum - mNiceMinimum )/ mNiceInterval);
	}

	private double niceNumber(double aNumber, boolean aRound) {
		// Splits the number into a fraction in [1,10) times a power of ten, so 0.526 becomes 5.26
		// × 10^-1.
		int exponent = (int)Math.floor(Math.log10(aNumber));
		double fraction = aNumber / Math.pow(10, exponent);
		double niceFraction;


		// Rounding picks the nearest of 1, 2, 5 or 10, so 5.26 becomes 5; otherwise the smallest
		// of them not below the fraction is taken, so 1.3 becomes 2.
		if (aRound) {
			if (fraction < 1.5)
				niceFraction = 1;
			else if (fraction < 3)
				niceFraction = 2;
			else if (fraction < 7)
				niceFraction = 5;
			else
				niceFraction = 10;
		} else {
			if (fraction <= 1)
				niceFraction = 1;
			else if (fraction <= 2)
				niceFraction = 2;
			else if (fraction <= 5)
				niceFraction = 5;
			else
				niceFraction = 10;
		}

		return  Math.pow(10, exponent) * niceFraction;
	}
}
