/*
 * Counts aggregate calls and ignores the values; returns 0 before any call.
 */
package com.cytario.prontoforms.math;

public class Count extends Aggregation {

	private double mValue;
	
	@Override
	public void aggregate(double value) {
		mValue++;
	}
	
	@Override
	public double getFinalValue() {
		return mValue;
	}
}
