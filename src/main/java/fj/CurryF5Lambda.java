/*
 * F that wraps an F5. Each input is passed with that F5 to Function._lambda$curry$31, and that
 * result is returned.
 */
package fj;

final class CurryF5Lambda implements F<Object, Object> {
  private final F5 f;

  private CurryF5Lambda(F5 f) {
    this.f = f;
  }

  public static F<Object, Object> create(F5 f) {
    return new CurryF5Lambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$curry$31(f, input);
  }
}
