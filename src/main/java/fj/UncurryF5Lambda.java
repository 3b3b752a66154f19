/*
 * Shared stateless F that casts its input to F and returns the result of Function.uncurryF5 on it.
 */
package fj;

final class UncurryF5Lambda implements F<Object, Object> {
  private static final UncurryF5Lambda instance = new UncurryF5Lambda();

  private UncurryF5Lambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.uncurryF5((F) input);
  }
}
