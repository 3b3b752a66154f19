/*
 * F that captures a function and three values. It forwards them to Function._lambda$null$85, with
 * each input added last.
 */
package fj;

final class CaptureThreeLambda implements F<Object, Object> {
  private final F f;
  private final Object value;
  private final Object value2;
  private final Object value3;

  private CaptureThreeLambda(F f, Object value, Object value2, Object value3) {
    this.f = f;
    this.value = value;
    this.value2 = value2;
    this.value3 = value3;
  }

  public static F<Object, Object> create(
      F f, Object value, Object value2, Object value3) {
    return new CaptureThreeLambda(f, value, value2, value3);
  }

  @Override
  public Object f(Object input) {
    // The captured values keep the order they were given to create, and the input comes after
    // value3.
    return Function._lambda$null$85(f, value, value2, value3, input);
  }
}
