/*
 * Holds a list and, given a function, returns list.map of it; the argument must be an F.
 */
package fj.data;

import fj.F;

final class List$$Lambda$15 implements F {
  private final List list;

  private List$$Lambda$15(List list) {
    this.list = list;
  }

  public static F lambdaFactory$(List list) {
    return new List$$Lambda$15(list);
  }

  @Override
  public Object f(Object value) {
    return list.map((F) value);
  }
}
