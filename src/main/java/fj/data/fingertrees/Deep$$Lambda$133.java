/*
 * Function built from a Measured, two FingerTrees, a MakeTree, a One and a Node. f forwards those
 * six values in that order, plus its argument also cast to One, to Deep._lambda$null$47.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$133 implements F  {
	
	private final Measured measured;
	private final FingerTree tree;
	private final MakeTree makeTree;
	private final One one;
	private final Node node;
	private final FingerTree tree2;
	
	private Deep$$Lambda$133(
		Measured measured, FingerTree tree, MakeTree makeTree, One one, Node node, FingerTree tree2
	) {
		super();
		this.measured = measured;
		this.tree = tree;
		this.makeTree = makeTree;
		this.one = one;
		this.node = node;
		this.tree2 = tree2;
	}

	public static F lambdaFactory$(
		Measured measured, FingerTree tree, MakeTree makeTree, One one, Node node, FingerTree tree2
	) {
		return new Deep$$Lambda$133(measured, tree, makeTree, one, node, tree2);
	}

	/**
	 * The stored One and the argument are separate values; an argument that is not a One throws
	 * ClassCastException.
	 */
	public Object f(Object a0) {
		return Deep._lambda$null$47(
			this.measured, this.tree, this.makeTree, this.one, this.node, this.tree2, (One)a0
		);
	}

}
