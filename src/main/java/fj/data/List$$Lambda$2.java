/*
 * Captures a list and defers List._lambda$toStream$1 on it until f() is called on this F0.
 */
package fj.data;

import fj.F0;

final class List$$Lambda$2 implements F0 {
  private final List list;

  private List$$Lambda$2(List list) {
    this.list = list;
  }

  public static F0 lambdaFactory$(List list) {
    return new List$$Lambda$2(list);
  }

  @Override
  public Object f() {
    return List._lambda$toStream$1(list);
  }
}
