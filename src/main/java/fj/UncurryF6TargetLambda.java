/*
 * F6 that captures an F. Its six arguments go, in declared order, after f to
 * Function._lambda$uncurryF6$39.
 */
package fj;

final class UncurryF6TargetLambda implements F6<Object, Object, Object, Object, Object, Object, Object> {
  private final F f;

  private UncurryF6TargetLambda(F f) {
    this.f = f;
  }

  public static F6<Object, Object, Object, Object, Object, Object, Object> create(F f) {
    return new UncurryF6TargetLambda(f);
  }

  @Override
  public Object f(Object a, Object b, Object c, Object d, Object e, Object g) {
    // The sixth parameter is named g because f already names the field holding the captured
    // function.
    return Function._lambda$uncurryF6$39(f, a, b, c, d, e, g);
  }
}
