/*
 * F that wraps an F7. Each input is passed with that F7 to Function._lambda$curry$46, and that
 * result is returned.
 */
package fj;

final class CurryF7Lambda implements F<Object, Object> {
  private final F7 f;

  private CurryF7Lambda(F7 f) {
    this.f = f;
  }

  public static F<Object, Object> create(F7 f) {
    return new CurryF7Lambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$curry$46(f, input);
  }
}
