/*
 * Binds a captured function f into an F2 that forwards each call to
 * List._lambda$traversePromise$26, casting the second argument to Promise; each factory call
 * builds a new instance.
 */
package fj.data;

import fj.F;
import fj.F2;
import fj.control.parallel.Promise;

final class List$$Lambda$12 implements F2 {
  private final F f;

  private List$$Lambda$12(F f) {
    this.f = f;
  }

  public static F2 lambdaFactory$(F f) {
    return new List$$Lambda$12(f);
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$traversePromise$26(f, first, (Promise) second);
  }
}
