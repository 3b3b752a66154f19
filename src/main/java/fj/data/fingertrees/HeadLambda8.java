/*
 * Casts the argument of f to Two and returns what Deep._lambda$head$8 gives for it.
 */
package fj.data.fingertrees;

import fj.F;

final class HeadLambda8 implements F {
  private HeadLambda8() {}

  @java.lang.Override
  public Object f(final Object prefix) {
    return Deep._lambda$head$8(((Two)prefix));
  }

  /**
   * With no fields, one shared object serves every factory call.
   */
  private static final HeadLambda8 instance = new HeadLambda8();

  public static F lambdaFactory$() {
    return instance;
  }
}
