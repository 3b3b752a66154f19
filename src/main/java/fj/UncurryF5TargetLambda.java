/*
 * F5 that captures an F. Its five arguments go, in the order a to e, after f to
 * Function._lambda$uncurryF5$32. create builds a new instance each time, and no state is kept.
 */
package fj;

final class UncurryF5TargetLambda implements F5<Object, Object, Object, Object, Object, Object> {
  private final F f;

  private UncurryF5TargetLambda(F f) {
    this.f = f;
  }

  public static F5<Object, Object, Object, Object, Object, Object> create(F f) {
    return new UncurryF5TargetLambda(f);
  }

  @Override
  public Object f(Object a, Object b, Object c, Object d, Object e) {
    return Function._lambda$uncurryF5$32(f, a, b, c, d, e);
  }
}
