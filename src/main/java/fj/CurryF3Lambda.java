/*
 * F that wraps an F3. Each input is passed with that F3 to Function._lambda$curry$20, and that
 * result is returned.
 */
package fj;

final class CurryF3Lambda implements F<Object, Object> {
  private final F3 f;

  private CurryF3Lambda(F3 f) {
    this.f = f;
  }

  public static F<Object, Object> create(F3 f) {
    return new CurryF3Lambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$curry$20(f, input);
  }
}
