/*
 * Function capturing a FingerTree and a Node; f hands both, with its argument cast to Empty, to
 * Deep._lambda$null$43 and returns the result.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$137 implements F  {
	
	private final FingerTree tree;
	private final Node node;
	
	private Deep$$Lambda$137(FingerTree tree, Node node) {
		super();
		this.tree = tree;
		this.node = node;
	}

	public static F lambdaFactory$(FingerTree tree, Node node) {
		return new Deep$$Lambda$137(tree, node);
	}

	public Object f(Object a0) {
		return Deep._lambda$null$43(this.tree, this.node, (Empty)a0);
	}

}
