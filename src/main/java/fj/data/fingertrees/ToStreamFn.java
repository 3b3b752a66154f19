/*
 * No-argument function holding one Deep, which it hands to a static Deep method only when f is
 * called.
 */
package fj.data.fingertrees;

import fj.F0;

final class ToStreamFn implements F0 {
  private final Deep deep;

  private ToStreamFn(final Deep deep) {
    this.deep = deep;
  }

  public static F0 create(final Deep deep) {
    return new ToStreamFn(deep);
  }

  public Object f() {
    return Deep._lambda$toStream$149(deep);
  }
}
