/*
 * Function capturing a FingerTree and a Node; f hands both, with its argument cast to Single, to
 * Deep._lambda$null$44 and returns the result.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$138 implements F  {
	
	private final FingerTree tree;
	private final Node node;
		
	private Deep$$Lambda$138(FingerTree tree, Node node) {
		super();
		this.tree = tree;
		this.node = node;
	}

	public static F lambdaFactory$(FingerTree tree, Node node) {
		return new Deep$$Lambda$138(tree, node);
	}

	public Object f(Object a0) {
		return Deep._lambda$null$44(this.tree, this.node, (Single)a0);
	}

}
