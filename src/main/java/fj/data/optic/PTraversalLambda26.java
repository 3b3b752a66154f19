/*
 * Captures a traversal and a function, then forwards both with each argument to the static helper
 * PTraversal$1._lambda$null$13.
 */
package fj.data.optic;

import fj.F;

final class PTraversalLambda26 implements F {
	private final PTraversal traversal;
	private final F f;

	private PTraversalLambda26(final PTraversal traversal, final F f) {
		this.traversal = traversal;
		this.f = f;
	}

	/**
	 * The constructor is private, so instances come only from here, one new object per call.
	 */
	public static F lambdaFactory$(final PTraversal traversal, final F f) {
		return new PTraversalLambda26(traversal, f);
	}

	@Override
	public Object f(final Object p1) {
		return PTraversal$1._lambda$null$13(traversal, f, p1);
	}
}
