/*
 * Captures an Equal into an F2 forwarding to List._lambda$lookup$56, with the first argument cast
 * to List and the second unchanged.
 */
package fj.data;

import fj.Equal;
import fj.F2;

final class List$$Lambda$48 implements F2 {
  private final Equal equal;

  private List$$Lambda$48(Equal equal) {
    this.equal = equal;
  }

  public static F2 lambdaFactory$(Equal equal) {
    return new List$$Lambda$48(equal);
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$lookup$56(equal, (List) first, second);
  }
}
