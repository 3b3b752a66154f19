/*
 * Function storing a Measured, two FingerTrees, a MakeTree, a V2 of nodes and a Node from
 * lambdaFactory$. Each f call passes them, then its argument cast to Two, to Deep._lambda$null$53.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V2;

final class Deep$$Lambda$130 implements F  {
	private final Measured measured;
	private final FingerTree tree;
	private final MakeTree makeTree;
	private final V2 nodes;
	private final Node node;
	private final FingerTree tree2;
	
	private Deep$$Lambda$130(
		Measured measured, FingerTree tree, MakeTree makeTree, V2 nodes, Node node, FingerTree tree2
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
		Measured measured, FingerTree tree, MakeTree makeTree, V2 nodes, Node node, FingerTree tree2
	) {
		return new Deep$$Lambda$130(measured, tree, makeTree, nodes, node, tree2);
	}

	/**
	 * Fields are final and assigned once, so repeated calls reuse the same values; a non-Two
	 * argument throws ClassCastException.
	 */
	public Object f(Object a0) {
		return Deep._lambda$null$53(
			this.measured, this.tree, this.makeTree, this.nodes, this.node, this.tree2, (Two)a0
		);
	}

}
