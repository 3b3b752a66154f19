/*
 * F that captures a function and seven values through create. When applied, it forwards all eight,
 * plus the input, to Function._lambda$null$81. The fields are final, so an instance can be applied
 * again and again with the same captures.
 */
package fj;

final class CaptureSevenLambda implements F<Object, Object> {
  private final F f;
  private final Object value;
  private final Object value2;
  private final Object value3;
  private final Object value4;
  private final Object value5;
  private final Object value6;
  private final Object value7;

  private CaptureSevenLambda(
      F f,
      Object value,
      Object value2,
      Object value3,
      Object value4,
      Object value5,
      Object value6,
      Object value7) {
    this.f = f;
    this.value = value;
    this.value2 = value2;
    this.value3 = value3;
    this.value4 = value4;
    this.value5 = value5;
    this.value6 = value6;
    this.value7 = value7;
  }

  public static F<Object, Object> create(
      F f,
      Object value,
      Object value2,
      Object value3,
      Object value4,
      Object value5,
      Object value6,
      Object value7) {
    return new CaptureSevenLambda(f, value, value2, value3, value4, value5, value6, value7);
  }

  @Override
  public Object f(Object input) {
    // There are nine arguments in a fixed order: f, then value to value7 as passed to create, then
    // input. The raw F and Object types mean nothing here is checked at compile time.
    return Function._lambda$null$81(f, value, value2, value3, value4, value5, value6, value7, input);
  }
}
