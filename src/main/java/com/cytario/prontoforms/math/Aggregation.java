/*
 * Base for running aggregates: call aggregate for each value, then getFinalValue.
 */
package com.cytario.prontoforms.math;

public abstract class Aggregation {

	public abstract void aggregate(double value);
	public abstract double getFinalValue();
}
