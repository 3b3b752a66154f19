/*
 * Running mean. With no values aggregated, getFinalValue divides 0 by 0 and returns NaN.
 */
package com.cytario.prontoforms.math;

public class Average extends Aggregation {

	private double mValue;
	private double mCount;
	
	@Override
	public void aggregate(double value) {
		mValue += value;
		mCount++;
	}
	
	@Override
	public double getFinalValue() {
		return mValue / mCount;
	}
}
