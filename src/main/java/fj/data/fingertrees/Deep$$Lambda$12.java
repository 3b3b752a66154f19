/*
 * Stateless function kept as one shared instance that every lambdaFactory$ call returns; f casts
 * its argument to Four and returns Deep._lambda$head$10 of it.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$12 implements F  {
	
	private static final Deep$$Lambda$12 instance = new Deep$$Lambda$12();
	
	private Deep$$Lambda$12() {
		super();
	}

	public static F lambdaFactory$() {
		return instance;
	}

	public Object f(Object a0) {
		return Deep._lambda$head$10((Four)a0);
	}

}
