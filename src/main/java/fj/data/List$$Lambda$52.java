/*
 * Shared stateless F2 forwarding to List._lambda$take$60 with its first argument cast to Integer
 * and its second to List.
 */
package fj.data;

import fj.F2;

final class List$$Lambda$52 implements F2 {
  private static final List$$Lambda$52 instance = new List$$Lambda$52();

  private List$$Lambda$52() {}

  public static F2 lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$take$60((Integer) first, (List) second);
  }
}
