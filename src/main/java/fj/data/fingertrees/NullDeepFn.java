/*
 * Stateless function that casts its argument to Deep for a static Deep method. create returns one
 * shared instance.
 */
package fj.data.fingertrees;

import fj.F;

final class NullDeepFn implements F {
  private static final NullDeepFn INSTANCE = new NullDeepFn();

  private NullDeepFn() {
  }

  public static F create() {
    return INSTANCE;
  }

  public Object f(final Object value) {
    return Deep._lambda$null$148((Deep) value);
  }
}
