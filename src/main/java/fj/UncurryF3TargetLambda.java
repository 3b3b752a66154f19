/*
 * F3 that captures an F. Its three arguments go, in the order a, b, c, after f to
 * Function._lambda$uncurryF3$21.
 */
package fj;

final class UncurryF3TargetLambda implements F3<Object, Object, Object, Object> {
  private final F f;

  private UncurryF3TargetLambda(F f) {
    this.f = f;
  }

  public static F3<Object, Object, Object, Object> create(F f) {
    return new UncurryF3TargetLambda(f);
  }

  @Override
  public Object f(Object a, Object b, Object c) {
    return Function._lambda$uncurryF3$21(f, a, b, c);
  }
}
