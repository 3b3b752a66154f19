/*
 * F that holds a function and two values. Each call passes f, value, value2 and then the input to
 * Function._lambda$null$86.
 */
package fj;

final class CaptureTwoLambda implements F<Object, Object> {
  private final F f;
  private final Object value;
  private final Object value2;

  private CaptureTwoLambda(F f, Object value, Object value2) {
    this.f = f;
    this.value = value;
    this.value2 = value2;
  }

  public static F<Object, Object> create(F f, Object value, Object value2) {
    return new CaptureTwoLambda(f, value, value2);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$null$86(f, value, value2, input);
  }
}
