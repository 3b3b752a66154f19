/*
 * Shared stateless F that casts its input to F and returns the result of Function.uncurryF2 on it.
 */
package fj;

final class UncurryF2Lambda implements F<Object, Object> {
  private static final UncurryF2Lambda instance = new UncurryF2Lambda();

  private UncurryF2Lambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.uncurryF2((F) input);
  }
}
