/*
 * Function created by lambdaFactory$ around a Measured, two FingerTrees, a MakeTree, a One and a
 * Node. f passes them with its argument cast to Four to Deep._lambda$null$50.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$136 implements F  {
	
	private final Measured measured;
	private final FingerTree tree;
	private final MakeTree makeTree;
	private final One one;
	private final Node node;
	private final FingerTree tree2;
	
	private Deep$$Lambda$136(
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
		return new Deep$$Lambda$136(measured, tree, makeTree, one, node, tree2);
	}

	/**
	 * Only a Four passes the cast; any other argument throws ClassCastException before the
	 * forwarding call.
	 */
	public Object f(Object a0) {
		return Deep._lambda$null$50(
			this.measured, this.tree, this.makeTree, this.one, this.node, this.tree2, (Four)a0
		);
	}

}
