/*
 * Defers List._lambda$foldRightC$33 as an F0: the factory captures the list, a value and an F2,
 * and nothing runs until f() forwards all three unchanged.
 */
package fj.data;

import fj.F0;
import fj.F2;

final class List$$Lambda$16 implements F0 {
  private final List list;
  private final Object value;
  private final F2 f;

  private List$$Lambda$16(List list, Object value, F2 f) {
    this.list = list;
    this.value = value;
    this.f = f;
  }

  public static F0 lambdaFactory$(List list, Object value, F2 f) {
    return new List$$Lambda$16(list, value, f);
  }

  @Override
  public Object f() {
    return List._lambda$foldRightC$33(list, value, f);
  }
}
