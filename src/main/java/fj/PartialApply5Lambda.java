/*
 * F that captures a function and one value. Each call passes f, value and the input, in that
 * order, to Function._lambda$partialApply5$69. create returns a fresh instance each time.
 */
package fj;

final class PartialApply5Lambda implements F<Object, Object> {
  private final F f;
  private final Object value;

  private PartialApply5Lambda(F f, Object value) {
    this.f = f;
    this.value = value;
  }

  public static F<Object, Object> create(F f, Object value) {
    return new PartialApply5Lambda(f, value);
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$partialApply5$69(f, value, input);
  }
}
