/*
 * F7 that captures an F. Its seven arguments go, in declared order, after f to
 * Function._lambda$uncurryF7$47.
 */
package fj;

final class UncurryF7TargetLambda
    implements F7<Object, Object, Object, Object, Object, Object, Object, Object> {
  private final F f;

  private UncurryF7TargetLambda(F f) {
    this.f = f;
  }

  public static F7<Object, Object, Object, Object, Object, Object, Object, Object> create(F f) {
    return new UncurryF7TargetLambda(f);
  }

  @Override
  public Object f(Object a, Object b, Object c, Object d, Object e, Object g, Object h) {
    // The parameters skip the name f, going from e to g and h, because f is the field holding the
    // captured function.
    return Function._lambda$uncurryF7$47(f, a, b, c, d, e, g, h);
  }
}
