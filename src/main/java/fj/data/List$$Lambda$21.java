/*
 * Shared stateless F2 that zips two lists by calling first.zip(second); both arguments must be
 * List instances.
 */
package fj.data;

import fj.F2;

final class List$$Lambda$21 implements F2 {
  private static final List$$Lambda$21 instance = new List$$Lambda$21();

  private List$$Lambda$21() {}

  public static F2 lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object first, Object second) {
    return ((List) first).zip((List) second);
  }
}
