/*
 * F that holds an F2 and an F. On each call it passes both, then the input, to
 * Function._lambda$apply$58. create builds a new instance every time.
 */
package fj;

final class ApplyF2Lambda implements F<Object, Object> {
  private final F2 f;
  private final F g;

  private ApplyF2Lambda(F2 f, F g) {
    this.f = f;
    this.g = g;
  }

  public static F<Object, Object> create(F2 f, F g) {
    return new ApplyF2Lambda(f, g);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$apply$58(f, g, input);
  }
}
