/*
 * F that stores a function and five values, all fixed when create runs. Each call forwards them
 * with the input to Function._lambda$null$83.
 */
package fj;

final class CaptureFiveLambda implements F<Object, Object> {
  private final F f;
  private final Object value;
  private final Object value2;
  private final Object value3;
  private final Object value4;
  private final Object value5;

  private CaptureFiveLambda(
      F f, Object value, Object value2, Object value3, Object value4, Object value5) {
    this.f = f;
    this.value = value;
    this.value2 = value2;
    this.value3 = value3;
    this.value4 = value4;
    this.value5 = value5;
  }

  public static F<Object, Object> create(
      F f, Object value, Object value2, Object value3, Object value4, Object value5) {
    return new CaptureFiveLambda(f, value, value2, value3, value4, value5);
  }

  @Override
  public Object f(Object input) {
    // The arguments go in a fixed order: f first, then value through value5 in the order create
    // received them, then the input last.
    return Function._lambda$null$83(f, value, value2, value3, value4, value5, input);
  }
}
