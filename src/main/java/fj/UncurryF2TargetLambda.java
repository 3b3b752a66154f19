/*
 * F2 that captures an F. It forwards that F, with arguments a and b in that order, to
 * Function._lambda$uncurryF2$17, and create allocates per call.
 */
package fj;

final class UncurryF2TargetLambda implements F2<Object, Object, Object> {
  private final F f;

  private UncurryF2TargetLambda(F f) {
    this.f = f;
  }

  public static F2<Object, Object, Object> create(F f) {
    return new UncurryF2TargetLambda(f);
  }

  @Override
  public Object f(Object a, Object b) {
    return Function._lambda$uncurryF2$17(f, a, b);
  }
}
