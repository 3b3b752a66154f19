/*
 * Stateless function that casts its argument to Single for a static Deep method. create returns
 * one shared instance.
 */
package fj.data.fingertrees;

import fj.F;

final class NullSingleFn implements F {
  private static final NullSingleFn INSTANCE = new NullSingleFn();

  private NullSingleFn() {
  }

  public static F create() {
    return INSTANCE;
  }

  public Object f(final Object value) {
    return Deep._lambda$null$146((Single) value);
  }
}
