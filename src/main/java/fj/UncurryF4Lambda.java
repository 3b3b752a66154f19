/*
 * Shared stateless F that casts its input to F and returns the result of Function.uncurryF4 on it.
 */
package fj;

final class UncurryF4Lambda implements F<Object, Object> {
  private static final UncurryF4Lambda instance = new UncurryF4Lambda();

  private UncurryF4Lambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.uncurryF4((F) input);
  }
}
