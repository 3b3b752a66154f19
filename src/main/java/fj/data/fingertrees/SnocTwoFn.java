/*
 * Holds a Deep, a Measured, two plain values and a MakeTree, and acts as a one-argument function
 * over Two. Each call to f casts its argument to Two and forwards it, after the held values, to a
 * static method on Deep.
 */
package fj.data.fingertrees;

import fj.F;

final class SnocTwoFn implements F {
  private final Deep deep;
  private final Measured measured;
  private final Object value;
  private final MakeTree makeTree;
  private final Object value1;

  private SnocTwoFn(final Deep deep, final Measured measured, final Object value, final MakeTree makeTree,
      final Object value1) {
    this.deep = deep;
    this.measured = measured;
    this.value = value;
    this.makeTree = makeTree;
    this.value1 = value1;
  }

  public static F create(final Deep deep, final Measured measured, final Object value, final MakeTree makeTree,
      final Object value1) {
    return new SnocTwoFn(deep, measured, value, makeTree, value1);
  }

  public Object f(final Object value) {
    // The parameter named value hides the field, so this.value forwards the stored value while the
    // bare value is the Two.
    return Deep._lambda$snoc$5(deep, measured, this.value, makeTree, value1, (Two) value);
  }
}
