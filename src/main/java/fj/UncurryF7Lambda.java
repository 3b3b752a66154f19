/*
 * Shared stateless F that casts its input to F and returns the result of Function.uncurryF7 on it.
 */
package fj;

final class UncurryF7Lambda implements F<Object, Object> {
  private static final UncurryF7Lambda instance = new UncurryF7Lambda();

  private UncurryF7Lambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.uncurryF7((F) input);
  }
}
