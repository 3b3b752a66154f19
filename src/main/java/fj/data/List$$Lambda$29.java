/*
 * Effect1 that carries a key function, a value function, a TreeMap of groups, a combiner and a
 * key, and passes them with each received value to List._lambda$groupBy$45, returning nothing.
 */
package fj.data;

import fj.F;
import fj.F2;
import fj.function.Effect1;

final class List$$Lambda$29 implements Effect1 {
  private final F keyFunction;
  private final F valueFunction;
  /**
   * The map reference is stored as given, not copied, so this instance shares it with the caller
   * of lambdaFactory$.
   */
  private final java.util.TreeMap groups;
  private final F2 combiner;
  private final Object key;

  private List$$Lambda$29(F keyFunction, F valueFunction, java.util.TreeMap groups, F2 combiner, Object key) {
    this.keyFunction = keyFunction;
    this.valueFunction = valueFunction;
    this.groups = groups;
    this.combiner = combiner;
    this.key = key;
  }

  public static Effect1 lambdaFactory$(F keyFunction, F valueFunction, java.util.TreeMap groups, F2 combiner, Object key) {
    return new List$$Lambda$29(keyFunction, valueFunction, groups, combiner, key);
  }

  @Override
  public void f(Object value) {
    List._lambda$groupBy$45(keyFunction, valueFunction, groups, combiner, key, value);
  }
}
