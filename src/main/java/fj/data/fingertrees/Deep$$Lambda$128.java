/*
 * Function created by lambdaFactory$ around a Measured, two FingerTrees, a MakeTree, a V3 of nodes
 * and a Node. f passes them with its argument cast to Four to Deep._lambda$null$60.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V3;

final class Deep$$Lambda$128 implements F  {
	
	private final Measured measured;
	private final FingerTree tree;
	private final MakeTree makeTree;
	private final V3 nodes;
	private final Node node;
	private final FingerTree tree2;
	
	private Deep$$Lambda$128(
		Measured measured, FingerTree tree, MakeTree makeTree, V3 nodes, Node node, FingerTree tree2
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
		Measured measured, FingerTree tree, MakeTree makeTree, V3 nodes, Node node, FingerTree tree2
	) {
		return new Deep$$Lambda$128(measured, tree, makeTree, nodes, node, tree2);
	}

	/**
	 * Only a Four passes the cast; any other argument throws ClassCastException before the
	 * forwarding call.
	 */
	public Object f(Object a0) {
		return Deep._lambda$null$60(
			this.measured, this.tree, this.makeTree, this.nodes, this.node, this.tree2, (Four)a0
		);
	}

}
