/*
 * Function created by lambdaFactory$ from a Measured, two FingerTrees, a MakeTree and a V4 of
 * nodes. f passes these five values in order, then its argument cast to One, to
 * Deep._lambda$null$36.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V4;

final class Deep$$Lambda$140 implements F  {
	
	private final Measured measured;
	private final FingerTree tree;
	private final MakeTree makeTree;
	private final V4 nodes;
	private final FingerTree tree2;
	
	private Deep$$Lambda$140(Measured measured, FingerTree tree, MakeTree makeTree, V4 nodes, FingerTree tree2) {
		super();
		this.measured = measured;
		this.tree = tree;
		this.makeTree = makeTree;
		this.nodes = nodes;
		this.tree2 = tree2;
	}

	public static F lambdaFactory$(Measured measured, FingerTree tree, MakeTree makeTree, V4 nodes, FingerTree tree2) {
		return new Deep$$Lambda$140(measured, tree, makeTree, nodes, tree2);
	}

	/**
	 * Arguments of any other type fail the cast with ClassCastException.
	 */
	public Object f(Object a0) {
		return Deep._lambda$null$36(
			this.measured, this.tree, this.makeTree, this.nodes, this.tree2, (One)a0
		);
	}

}
