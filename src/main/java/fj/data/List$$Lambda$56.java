/*
 * Captures an element and forwards it with each applied argument, cast to List, to
 * List._lambda$null$49.
 */
package fj.data;

import fj.F;

final class List$$Lambda$56 implements F {
  private final Object element;

  private List$$Lambda$56(Object element) {
    this.element = element;
  }

  public static F lambdaFactory$(Object element) {
    return new List$$Lambda$56(element);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$null$49(element, (List) value);
  }
}
