/*
 * Holds a traversal, a Semigroup and a function, and on each application passes all three with its
 * argument to PTraversal$1._lambda$null$31.
 */
package fj.data.optic;

import fj.F;
import fj.Semigroup;

final class PTraversalLambda14 implements F {
	private final PTraversal traversal;
	private final Semigroup semigroup;
	private final F f;

	private PTraversalLambda14(final PTraversal traversal, final Semigroup semigroup, final F f) {
		this.traversal = traversal;
		this.semigroup = semigroup;
		this.f = f;
	}

	/**
	 * The constructor is private, so this factory is the only way to build one, and each call
	 * makes a fresh instance.
	 */
	public static F lambdaFactory$(final PTraversal traversal, final Semigroup semigroup, final F f) {
		return new PTraversalLambda14(traversal, semigroup, f);
	}

	@Override
	public Object f(final Object p1) {
		return PTraversal$1._lambda$null$31(traversal, semigroup, f, p1);
	}
}
