/*
 * F2 that captures an F. Both arguments are cast to F and passed with it to
 * Function._lambda$lift$59, and a non-F argument raises ClassCastException.
 */
package fj;

final class LiftLambda implements F2<Object, Object, Object> {
  private final F f;

  private LiftLambda(F f) {
    this.f = f;
  }

  public static F2<Object, Object, Object> create(F f) {
    return new LiftLambda(f);
  }

  @Override
  public Object f(Object a, Object b) {
    return Function._lambda$lift$59(f, (F) a, (F) b);
  }
}
