/*
 * F that captures one F. It passes that F and each input, without any check, to
 * Function._lambda$nullable$14.
 */
package fj;

final class NullableLambda implements F<Object, Object> {
  private final F f;

  private NullableLambda(F f) {
    this.f = f;
  }

  public static F<Object, Object> create(F f) {
    return new NullableLambda(f);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$nullable$14(f, input);
  }
}
