/*
 * Binds a captured function f into an F2 that forwards each call to
 * List._lambda$mapMTrampoline$44, casting the second argument to Trampoline; each factory call
 * builds a new instance.
 */
package fj.data;

import fj.F;
import fj.F2;
import fj.control.Trampoline;

final class List$$Lambda$27 implements F2 {
  private final F f;

  private List$$Lambda$27(F f) {
    this.f = f;
  }

  public static F2 lambdaFactory$(F f) {
    return new List$$Lambda$27(f);
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$mapMTrampoline$44(f, first, (Trampoline) second);
  }
}
