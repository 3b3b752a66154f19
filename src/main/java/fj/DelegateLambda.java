/*
 * Wraps another F and returns its result for the same input. A null wrapped F fails with
 * NullPointerException when applied.
 */
package fj;

final class DelegateLambda implements F<Object, Object> {
  private final F f;

  private DelegateLambda(F f) {
    this.f = f;
  }

  public static F<Object, Object> create(F f) {
    return new DelegateLambda(f);
  }

  @Override
  public Object f(Object input) {
    return f.f(input);
  }
}
