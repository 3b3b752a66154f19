/*
 * F that captures f and g. It forwards them in that order, with the input as third argument, to
 * Function._lambda$compose2$5. create makes a fresh instance every time.
 */
package fj;

final class ComposeTwoLambda implements F<Object, Object> {
  private final F f;
  private final F g;

  private ComposeTwoLambda(F f, F g) {
    this.f = f;
    this.g = g;
  }

  public static F<Object, Object> create(F f, F g) {
    return new ComposeTwoLambda(f, g);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$compose2$5(f, g, input);
  }
}
