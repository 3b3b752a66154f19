/*
 * Captures a list and an Equal, then forwards them together with each applied value to
 * List._lambda$nub$41; each factory call builds a fresh instance.
 */
package fj.data;

import fj.Equal;
import fj.F;

final class List$$Lambda$24 implements F {
  private final List list;
  private final Equal equal;

  private List$$Lambda$24(List list, Equal equal) {
    this.list = list;
    this.equal = equal;
  }

  public static F lambdaFactory$(List list, Equal equal) {
    return new List$$Lambda$24(list, equal);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$nub$41(list, equal, value);
  }
}
