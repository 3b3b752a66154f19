/*
 * Population standard deviation: keeps every value and, when asked, returns the square root of the
 * mean squared deviation from the mean.
 */
package com.cytario.prontoforms.math;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StandardDeviation extends Aggregation {

	private List<Double> mValues;
	
	public StandardDeviation() {
		mValues = new LinkedList<Double>();
	}
	
	@Override
	public void aggregate(double value) {
		mValues.add(value);
	}
	
	@Override
	public double getFinalValue() {
		// Square the difference of each value from the average
		List<Double> differences = new ArrayList<Double> (mValues.size());
		double average = calculateAverage(mValues);
		for (double value : mValues) {
			differences.add((value - average) * (value - average));
		}
		
		// Average of the squared differences
		return Math.sqrt(calculateAverage(differences));
	}
	
	/**
	 * Divides by the count, not count minus one, and an empty list gives NaN. Example: 2, 4, 4, 4,
	 * 5, 5, 7, 9 have mean 5 and mean squared difference 4, giving 2.
	 */
	private static double calculateAverage(List<Double> values) {
		double sum = 0;
		for (double value : values) {
			sum += value;
		}
		return sum / values.size();
	}

}
