/*
 * F that holds two functions, f and g. It passes them, followed by each input, to
 * Function._lambda$bind$57, and keeps no state between calls.
 */
package fj;

final class BindLambda implements F<Object, Object> {
  private final F f;
  private final F g;

  private BindLambda(F f, F g) {
    this.f = f;
    this.g = g;
  }

  public static F<Object, Object> create(F f, F g) {
    return new BindLambda(f, g);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$bind$57(f, g, input);
  }
}
