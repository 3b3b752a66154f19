/*
 * Stateless function kept as one shared instance that every lambdaFactory$ call returns; f casts
 * its argument to Two and returns Deep._lambda$last$11 of it.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$14 implements F  {
	
	private static final Deep$$Lambda$14 instance = new Deep$$Lambda$14(); 
	
	private Deep$$Lambda$14() {
		super();
	}
	
	public static F lambdaFactory$() {
		return instance;
	}

	public Object f(Object a0) {
		return Deep._lambda$last$11((Two)a0);
	}

}
