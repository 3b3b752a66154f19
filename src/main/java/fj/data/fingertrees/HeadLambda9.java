/*
 * Casts the argument of f to Three and returns what Deep._lambda$head$9 gives for it.
 */
package fj.data.fingertrees;

import fj.F;

final class HeadLambda9 implements F {
  private HeadLambda9() {}

  @java.lang.Override
  public Object f(final Object prefix) {
    return Deep._lambda$head$9(((Three)prefix));
  }

  /**
   * With no fields, one shared object serves every factory call.
   */
  private static final HeadLambda9 instance = new HeadLambda9();

  public static F lambdaFactory$() {
    return instance;
  }
}
