/*
 * Shared stateless F that casts its input to F and returns the result of Function.uncurryF6 on it.
 */
package fj;

final class UncurryF6Lambda implements F<Object, Object> {
  private static final UncurryF6Lambda instance = new UncurryF6Lambda();

  private UncurryF6Lambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.uncurryF6((F) input);
  }
}
