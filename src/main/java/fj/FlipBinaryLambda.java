/*
 * F2 that captures an F2. It passes that F2 and both arguments, a then b, to
 * Function._lambda$flip$13.
 */
package fj;

final class FlipBinaryLambda implements F2<Object, Object, Object> {
  private final F2 f;

  private FlipBinaryLambda(F2 f) {
    this.f = f;
  }

  public static F2<Object, Object, Object> create(F2 f) {
    return new FlipBinaryLambda(f);
  }

  @Override
  public Object f(Object a, Object b) {
    return Function._lambda$flip$13(f, a, b);
  }
}
