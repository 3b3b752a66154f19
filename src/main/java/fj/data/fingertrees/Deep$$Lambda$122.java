/*
 * Function that stores a Measured, two FingerTrees, a MakeTree, a V4 of nodes and a Node, given
 * once through lambdaFactory$. Each call of f passes them, then its argument cast to Two, to
 * Deep._lambda$null$63.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V4;

final class Deep$$Lambda$122 implements F  {
	
	private final Measured measured;
	private final FingerTree tree;
	private final MakeTree makeTree;
	private final V4 nodes;
	private final Node node;
	private final FingerTree tree2;
	
	private Deep$$Lambda$122(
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
		return new Deep$$Lambda$122(measured, tree, makeTree, nodes, node, tree2);
	}

	/**
	 * The fields are final and set only in the constructor, so every call here sees the same
	 * captured values; a non-Two argument throws ClassCastException.
	 */
	public Object f(Object a0) {
		return Deep._lambda$null$63(
			this.measured, this.tree, this.makeTree, this.nodes, this.node, this.tree2, (Two)a0
		);
	}

}
