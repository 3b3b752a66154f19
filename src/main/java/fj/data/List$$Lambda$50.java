/*
 * Shared stateless F2 forwarding to List._lambda$map_$58 with its first argument cast to F and its
 * second to List.
 */
package fj.data;

import fj.F;
import fj.F2;

final class List$$Lambda$50 implements F2 {
  private static final List$$Lambda$50 instance = new List$$Lambda$50();

  private List$$Lambda$50() {}

  public static F2 lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$map_$58((F) first, (List) second);
  }
}
