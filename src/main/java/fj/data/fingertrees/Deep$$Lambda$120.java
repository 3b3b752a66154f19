/*
 * Function holding a Measured, a Deep and two Nodes fixed at creation. f passes them in that
 * order, followed by its argument cast to Deep, to Deep._lambda$null$71 and returns that result
 * unchanged.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$120 implements F  {
	
	private final Measured measured;
	private final Deep deep;
	private final Node node;
	private final Node node2;
	
	private Deep$$Lambda$120(Measured measured, Deep deep, Node node, Node node2) {
		super();
		this.measured = measured;
		this.deep = deep;
		this.node = node;
		this.node2 = node2;
	}

	public static F lambdaFactory$(Measured measured, Deep deep, Node node, Node node2) {
		return new Deep$$Lambda$120(measured, deep, node, node2);
	}

	public Object f(Object a0) {
		return 
			Deep._lambda$null$71(
				this.measured, this.deep, this.node, this.node2, (Deep)a0
			);
	}

}
