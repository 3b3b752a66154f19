/*
 * F that wraps an F6. Each input is passed with that F6 to Function._lambda$curry$38, and that
 * result is returned.
 */
package fj;

final class CurryF6Lambda implements F<Object, Object> {
  private final F6 f;

  private CurryF6Lambda(F6 f) {
    this.f = f;
  }

  public static F<Object, Object> create(F6 f) {
    return new CurryF6Lambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$curry$38(f, input);
  }
}
