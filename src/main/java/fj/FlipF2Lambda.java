/*
 * Shared stateless F that returns Function.flip of its input. The cast to F2 selects the F2
 * overload of flip.
 */
package fj;

final class FlipF2Lambda implements F<Object, Object> {
  private static final FlipF2Lambda instance = new FlipF2Lambda();

  private FlipF2Lambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function.flip((F2) input);
  }
}
