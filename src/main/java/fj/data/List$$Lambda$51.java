/*
 * Shared stateless F3 forwarding to List._lambda$foldLeft$59, casting the first argument to F and
 * the third to List, passing the second unchanged.
 */
package fj.data;

import fj.F;
import fj.F3;

final class List$$Lambda$51 implements F3 {
  private static final List$$Lambda$51 instance = new List$$Lambda$51();

  private List$$Lambda$51() {}

  public static F3 lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object first, Object second, Object third) {
    return List._lambda$foldLeft$59((F) first, second, (List) third);
  }
}
