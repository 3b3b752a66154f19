/*
 * F that captures functions f and g. Each call passes them in that order, with the input third, to
 * Function._lambda$compose$3. create makes a new instance per call.
 */
package fj;

final class ComposeFirstLambda implements F<Object, Object> {
  private final F f;
  private final F g;

  private ComposeFirstLambda(F f, F g) {
    this.f = f;
    this.g = g;
  }

  public static F<Object, Object> create(F f, F g) {
    return new ComposeFirstLambda(f, g);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$compose$3(f, g, input);
  }
}
