/*
 * Holds a Deep, a Measured, an element, a MakeTree and a value. When f is applied, it casts the
 * argument to One and passes it, after those five values, to Deep._lambda$cons$0, returning that
 * result unchanged.
 */
package fj.data.fingertrees;

import fj.F;

final class ConsLambda0 implements F {
  private final Deep deep;
  private final Measured measured;
  private final Object element;
  private final MakeTree makeTree;
  private final Object value;

  private ConsLambda0(final Deep deep, final Measured measured, final Object element, final MakeTree makeTree, final Object value) {
    this.deep = deep;
    this.measured = measured;
    this.element = element;
    this.makeTree = makeTree;
    this.value = value;
  }

  /**
   * An argument that is not a One throws ClassCastException before Deep is reached.
   */
  @java.lang.Override
  public Object f(final Object prefix) {
    return Deep._lambda$cons$0(deep, measured, element, makeTree, value, ((One)prefix));
  }

  /**
   * Builds a new object on every call, so each capture keeps its own five values.
   */
  public static F lambdaFactory$(final Deep deep, final Measured measured, final Object element, final MakeTree makeTree, final Object value) {
    return new ConsLambda0(deep, measured, element, makeTree, value);
  }
}
