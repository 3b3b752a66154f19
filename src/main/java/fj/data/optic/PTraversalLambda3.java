/*
 * Captures two traversals and a function, and on each application passes them with its argument,
 * cast to Either, to PTraversal$1._lambda$modifyIOF$8.
 */
package fj.data.optic;

import fj.F;
import fj.data.Either;

final class PTraversalLambda3 implements F {
	private final PTraversal traversal;
	private final F f;
	private final PTraversal other;

	private PTraversalLambda3(final PTraversal traversal, final F f, final PTraversal other) {
		this.traversal = traversal;
		this.f = f;
		this.other = other;
	}

	public static F lambdaFactory$(final PTraversal traversal, final F f, final PTraversal other) {
		return new PTraversalLambda3(traversal, f, other);
	}

	@Override
	public Object f(final Object p1) {
		// A non-Either argument fails this cast with ClassCastException before the helper runs,
		// while null passes through as null.
		return PTraversal$1._lambda$modifyIOF$8(traversal, f, other, (Either) p1);
	}
}
