package com.cytario.prontoforms.math;

public class Min extends Aggregation {

	private double mValue;
	
	/**
	 * NaN marks "no value yet"; with no input the result stays NaN.
	 */
	public Min() {
		mValue = Double.NaN;
	}

	@Override
	public void aggregate(double value) {
		// If value is less than current value
		// or we don't have a value yet. 
		if (value < mValue || Double.isNaN(mValue)) {
			mValue = value;
		}
	}
	
	@Override
	public double getFinalValue() {
		return mValue;
	}
	
}
