/*
 * F that wraps an F8. Each input is passed with that F8 to Function._lambda$curry$55, and that
 * result is returned.
 */
package fj;

final class CurryF8Lambda implements F<Object, Object> {
  private final F8 f;

  private CurryF8Lambda(F8 f) {
    this.f = f;
  }

  public static F<Object, Object> create(F8 f) {
    return new CurryF8Lambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$curry$55(f, input);
  }
}
