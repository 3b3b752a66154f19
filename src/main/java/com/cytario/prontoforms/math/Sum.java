/*
 * Running total of the aggregated values; returns 0 when nothing was aggregated.
 */
package com.cytario.prontoforms.math;

public class Sum extends Aggregation {

	private double mValue;
	
	@Override
	public void aggregate(double value) {
		mValue += value;
	}
	
	@Override
	public double getFinalValue() {
		return mValue;
	}

}
