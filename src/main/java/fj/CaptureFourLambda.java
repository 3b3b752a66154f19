/*
 * F that stores a function and four values, set once in create. Each call hands them to
 * Function._lambda$null$84.
 */
package fj;

final class CaptureFourLambda implements F<Object, Object> {
  private final F f;
  private final Object value;
  private final Object value2;
  private final Object value3;
  private final Object value4;

  private CaptureFourLambda(
      F f, Object value, Object value2, Object value3, Object value4) {
    this.f = f;
    this.value = value;
    this.value2 = value2;
    this.value3 = value3;
    this.value4 = value4;
  }

  public static F<Object, Object> create(
      F f, Object value, Object value2, Object value3, Object value4) {
    return new CaptureFourLambda(f, value, value2, value3, value4);
  }

  @Override
  public Object f(Object input) {
    // The input goes last, after the four captured values, which keep the order they were given to
    // create.
    return Function._lambda$null$84(f, value, value2, value3, value4, input);
  }
}
