/*
 * Function capturing a Measured, two FingerTrees, a MakeTree and a V4 of nodes. f hands these five
 * values, in declaration order, and its argument cast to Three to Deep._lambda$null$38.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V4;

final class Deep$$Lambda$142 implements F  {
	
	private final Measured measured;
	private final FingerTree tree;
	private final MakeTree makeTree;
	private final V4 nodes;
	private final FingerTree tree2;
	
	private Deep$$Lambda$142(Measured measured, FingerTree tree, MakeTree makeTree, V4 nodes, FingerTree tree2) {
		super();
		this.measured = measured;
		this.tree = tree;
		this.makeTree = makeTree;
		this.nodes = nodes;
		this.tree2 = tree2;
	}

	public static F lambdaFactory$(Measured measured, FingerTree tree, MakeTree makeTree, V4 nodes, FingerTree tree2) {
		return new Deep$$Lambda$142(measured, tree, makeTree, nodes, tree2);
	}

	/**
	 * A non-Three argument fails the cast with ClassCastException.
	 */
	public Object f(Object a0) {
		return Deep._lambda$null$38(
			this.measured, this.tree, this.makeTree, this.nodes, this.tree2, (Three)a0
		);
	}

}
