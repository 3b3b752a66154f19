/*
 * Shared stateless F3 forwarding to List._lambda$zipWith$37; its first two arguments must be List
 * and the third an F, else the cast fails.
 */
package fj.data;

import fj.F;
import fj.F3;

final class List$$Lambda$20 implements F3 {
  private static final List$$Lambda$20 instance = new List$$Lambda$20();

  private List$$Lambda$20() {}

  public static F3 lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object first, Object second, Object third) {
    return List._lambda$zipWith$37((List) first, (List) second, (F) third);
  }
}
