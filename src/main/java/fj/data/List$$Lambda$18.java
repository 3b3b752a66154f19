/*
 * Captures an int i and, when applied to a List, forwards both to List._lambda$partition$35; a
 * non-List argument fails the cast.
 */
package fj.data;

import fj.F;

final class List$$Lambda$18 implements F {
  private final int i;

  private List$$Lambda$18(int i) {
    this.i = i;
  }

  public static F lambdaFactory$(int i) {
    return new List$$Lambda$18(i);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$partition$35(i, (List) value);
  }
}
