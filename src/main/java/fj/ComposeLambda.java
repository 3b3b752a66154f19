/*
 * Shared stateless F that casts its input to F and passes it to Function._lambda$compose$2. A
 * non-F input raises ClassCastException.
 */
package fj;

final class ComposeLambda implements F<Object, Object> {
  private static final ComposeLambda instance = new ComposeLambda();

  private ComposeLambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$compose$2((F) input);
  }
}
