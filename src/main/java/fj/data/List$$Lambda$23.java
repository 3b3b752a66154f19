/*
 * Captures an element and, applied to a value, forwards both to List._lambda$intersperse$40; the
 * element stays fixed across calls.
 */
package fj.data;

import fj.F;

final class List$$Lambda$23 implements F {
  private final Object element;

  private List$$Lambda$23(Object element) {
    this.element = element;
  }

  public static F lambdaFactory$(Object element) {
    return new List$$Lambda$23(element);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$intersperse$40(element, value);
  }
}
