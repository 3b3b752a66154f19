/*
 * F4 that captures an F. Its four arguments go, in the order a, b, c, d, after f to
 * Function._lambda$uncurryF4$26, and create builds a new instance each time.
 */
package fj;

final class UncurryF4TargetLambda implements F4<Object, Object, Object, Object, Object> {
  private final F f;

  private UncurryF4TargetLambda(F f) {
    this.f = f;
  }

  public static F4<Object, Object, Object, Object, Object> create(F f) {
    return new UncurryF4TargetLambda(f);
  }

  @Override
  public Object f(Object a, Object b, Object c, Object d) {
    return Function._lambda$uncurryF4$26(f, a, b, c, d);
  }
}
