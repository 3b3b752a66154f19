/*
 * F that captures a function and six values via create. Each application passes them, then the
 * input, to Function._lambda$null$82. The captures are final and reused on every call.
 */
package fj;

final class CaptureSixLambda implements F<Object, Object> {
  private final F f;
  private final Object value;
  private final Object value2;
  private final Object value3;
  private final Object value4;
  private final Object value5;
  private final Object value6;

  private CaptureSixLambda(
      F f, Object value, Object value2, Object value3, Object value4, Object value5, Object value6) {
    this.f = f;
    this.value = value;
    this.value2 = value2;
    this.value3 = value3;
    this.value4 = value4;
    this.value5 = value5;
    this.value6 = value6;
  }

  public static F<Object, Object> create(
      F f, Object value, Object value2, Object value3, Object value4, Object value5, Object value6) {
    return new CaptureSixLambda(f, value, value2, value3, value4, value5, value6);
  }

  @Override
  public Object f(Object input) {
    // The order follows the create parameters, with this call's input added as the last argument.
    return Function._lambda$null$82(f, value, value2, value3, value4, value5, value6, input);
  }
}
