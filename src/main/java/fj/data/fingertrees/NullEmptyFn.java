/*
 * Stateless function that casts its argument to Empty for a static Deep method. create returns one
 * shared instance.
 */
package fj.data.fingertrees;

import fj.F;

final class NullEmptyFn implements F {
  private static final NullEmptyFn INSTANCE = new NullEmptyFn();

  private NullEmptyFn() {
  }

  public static F create() {
    return INSTANCE;
  }

  public Object f(final Object value) {
    return Deep._lambda$null$145((Empty) value);
  }
}
