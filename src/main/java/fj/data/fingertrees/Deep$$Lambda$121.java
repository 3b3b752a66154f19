/*
 * Function built by lambdaFactory$ from a Measured, two FingerTrees, a MakeTree, a V4 of nodes and
 * a Node. f forwards those six values in that order, plus its argument cast to One, to
 * Deep._lambda$null$62.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V4;

final class Deep$$Lambda$121 implements F  {
	
	private final Measured measured;
	private final FingerTree tree;
	private final MakeTree makeTree;
	private final V4 nodes;
	private final Node node;
	private final FingerTree tree2;
	
	private Deep$$Lambda$121(
		Measured measured, FingerTree tree, MakeTree makeTree, V4 nodes, Node node, FingerTree tree2
	) {
		super();
		this.measured = measured;
		this.tree = tree;
		this.makeTree = makeTree;
		this.nodes = nodes;
		this.node = node;
		this.tree2 = tree2;
	}

	public static F lambdaFactory$(
		Measured measured, FingerTree tree, MakeTree makeTree, V4 nodes, Node node, FingerTree tree2
	) {
		return new Deep$$Lambda$121(measured, tree, makeTree, nodes, node, tree2);
	}

	/**
	 * An argument that is not a One fails the cast with ClassCastException before Deep is called.
	 */
	public Object f(Object a0) {
		return Deep._lambda$null$62(
			this.measured, this.tree, this.makeTree, this.nodes, this.node, this.tree2, (One)a0
		);
	}

}
