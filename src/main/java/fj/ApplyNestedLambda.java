/*
 * F that wraps one captured F. Each call casts the input to F and forwards both to
 * Function._lambda$null$1.
 */
package fj;

final class ApplyNestedLambda implements F<Object, Object> {
  private final F f;

  private ApplyNestedLambda(F f) {
    this.f = f;
  }

  public static F<Object, Object> create(F f) {
    return new ApplyNestedLambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$null$1(f, (F) input);
  }
}
