/*
 * F that wraps an F2. Each input is passed with that F2 to Function._lambda$curry$16, and that
 * result is returned.
 */
package fj;

final class CurryLambda implements F<Object, Object> {
  private final F2 f;

  private CurryLambda(F2 f) {
    this.f = f;
  }

  public static F<Object, Object> create(F2 f) {
    return new CurryLambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$curry$16(f, input);
  }
}
