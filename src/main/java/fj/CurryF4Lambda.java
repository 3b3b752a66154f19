/*
 * F that wraps an F4. Each input is passed with that F4 to Function._lambda$curry$25, and that
 * result is returned.
 */
package fj;

final class CurryF4Lambda implements F<Object, Object> {
  private final F4 f;

  private CurryF4Lambda(F4 f) {
    this.f = f;
  }

  public static F<Object, Object> create(F4 f) {
    return new CurryF4Lambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$curry$25(f, input);
  }
}
