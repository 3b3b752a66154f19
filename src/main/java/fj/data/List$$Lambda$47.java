/*
 * Captures an Equal and an element, then forwards both with each applied argument, cast to P2, to
 * List._lambda$lookup$55; a non-P2 argument fails the cast.
 */
package fj.data;

import fj.Equal;
import fj.F;
import fj.P2;

final class List$$Lambda$47 implements F {
  private final Equal equal;
  private final Object element;

  private List$$Lambda$47(Equal equal, Object element) {
    this.equal = equal;
    this.element = element;
  }

  public static F lambdaFactory$(Equal equal, Object element) {
    return new List$$Lambda$47(equal, element);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$lookup$55(equal, element, (P2) value);
  }
}
