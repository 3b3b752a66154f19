/*
 * F8 that captures an F. Its eight arguments go, in declared order, after f to
 * Function._lambda$uncurryF8$56, and create allocates a fresh instance.
 */
package fj;

final class UncurryF8TargetLambda
    implements F8<
        Object, Object, Object, Object, Object, Object, Object, Object,
        Object> {
  private final F f;

  private UncurryF8TargetLambda(F f) {
    this.f = f;
  }

  public static
      F8<Object, Object, Object, Object, Object, Object, Object, Object, Object>
      create(F f) {
    return new UncurryF8TargetLambda(f);
  }

  @Override
  public Object f(
      Object a, Object b, Object c, Object d, Object e, Object g, Object h,
      Object i) {
    // The parameters skip the name f, going from e to g, because f is the captured field, so a
    // through i are eight values.
    return Function._lambda$uncurryF8$56(f, a, b, c, d, e, g, h, i);
  }
}
