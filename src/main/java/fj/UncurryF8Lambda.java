/*
 * Shared stateless F that casts its input to F and returns the result of Function.uncurryF8 on it.
 */
package fj;

final class UncurryF8Lambda implements F<Object, Object> {
  private static final UncurryF8Lambda instance = new UncurryF8Lambda();

  private UncurryF8Lambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.uncurryF8((F) input);
  }
}
