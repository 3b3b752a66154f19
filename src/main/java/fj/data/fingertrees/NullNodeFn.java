/*
 * Stateless function that casts its argument to Node for a static Deep method. create returns one
 * shared instance.
 */
package fj.data.fingertrees;

import fj.F;

final class NullNodeFn implements F {
  private static final NullNodeFn INSTANCE = new NullNodeFn();

  private NullNodeFn() {
  }

  public static F create() {
    return INSTANCE;
  }

  public Object f(final Object value) {
    return Deep._lambda$null$147((Node) value);
  }
}
