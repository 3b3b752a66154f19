package com.cytario.prontoforms.math;

public class Max extends Aggregation {

	/**
	 * NaN marks "no value yet"; with no input the result stays NaN.
	 */
	private double mValue;
	
	public Max() {
		mValue = Double.NaN;
	}
	
	@Override
	public void aggregate(double value) {
		// If value is greater than current value 
		// or we don't have a value yet. 
		if (value > mValue || Double.isNaN(mValue)) {
			mValue = value;
		}
	}
	
	@Override
	public double getFinalValue() {
		return mValue;
	}

}
