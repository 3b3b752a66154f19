/*
 * F that keeps one captured value. Each call casts the input to F and passes the value and that F
 * to Function._lambda$apply$0.
 */
package fj;

final class ApplyLambda implements F<Object, Object> {
  private final Object value;

  private ApplyLambda(Object value) {
    this.value = value;
  }

  public static F<Object, Object> create(Object value) {
    return new ApplyLambda(value);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$apply$0(value, (F) input);
  }
}
