/*
 * F that captures one F and forwards it, with each input, to Function._lambda$flip$12.
 */
package fj;

final class FlipLambda implements F<Object, Object> {
  private final F f;

  private FlipLambda(F f) {
    this.f = f;
  }

  public static F<Object, Object> create(F f) {
    return new FlipLambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$flip$12(f, input);
  }
}
