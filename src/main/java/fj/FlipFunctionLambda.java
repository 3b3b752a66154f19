/*
 * Shared stateless F that returns Function.flip of its input. The cast to F selects the
 * single-function overload rather than the F2 one.
 */
package fj;

final class FlipFunctionLambda implements F<Object, Object> {
  private static final FlipFunctionLambda instance = new FlipFunctionLambda();

  private FlipFunctionLambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.flip((F) input);
  }
}
