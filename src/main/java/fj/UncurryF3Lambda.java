/*
 * Shared stateless F that casts its input to F and returns the result of Function.uncurryF3 on it.
 */
package fj;

final class UncurryF3Lambda implements F<Object, Object> {
  private static final UncurryF3Lambda instance = new UncurryF3Lambda();

  private UncurryF3Lambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.uncurryF3((F) input);
  }
}
