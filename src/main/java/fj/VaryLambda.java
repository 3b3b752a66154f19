/*
 * Shared stateless F that casts its input to F and returns Function.vary applied to it.
 */
package fj;

final class VaryLambda implements F<Object, Object> {
  private static final VaryLambda instance = new VaryLambda();

  private VaryLambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.vary((F) input);
  }
}
