/*
 * Captures a list and calls its instance method cons with each applied value, returning the
 * result.
 */
package fj.data;

import fj.F;

final class List$$Lambda$38 implements F {
  private final List list;

  private List$$Lambda$38(List list) {
    this.list = list;
  }

  public static F lambdaFactory$(List list) {
    return new List$$Lambda$38(list);
  }

  @Override
  public Object f(Object value) {
    return list.cons(value);
  }
}
