/*
 * Function capturing a Measured, a Deep and a Node at creation. f passes them, then its argument
 * cast to Deep, to Deep._lambda$null$45 and returns that result unchanged.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$139 implements F  {
	
	private final Measured measured;
	private final Deep deep;
	private final Node node;
	
	private Deep$$Lambda$139(Measured measured, Deep deep, Node node) {
		super();
		this.measured = measured;
		this.deep = deep;
		this.node = node;
	}

	public static F lambdaFactory$(Measured measured, Deep deep, Node node) {
		return new Deep$$Lambda$139(measured, deep, node);
	}

	public Object f(Object a0) {
		return Deep._lambda$null$45(this.measured, this.deep, this.node, (Deep)a0);
	}

}
