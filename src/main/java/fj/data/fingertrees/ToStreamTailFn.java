/*
 * No-argument function holding one Deep, which it passes to a static Deep method only when f runs.
 */
package fj.data.fingertrees;

import fj.F0;

final class ToStreamTailFn implements F0 {
  private final Deep deep;

  private ToStreamTailFn(final Deep deep) {
    this.deep = deep;
  }

  public static F0 create(final Deep deep) {
    return new ToStreamTailFn(deep);
  }

  public Object f() {
    return Deep._lambda$toStream$150(deep);
  }
}
