/*
 * Shared stateless F0 whose f() takes no input and returns the result of List._lambda$equals$62().
 */
package fj.data;

import fj.F0;

final class List$$Lambda$54 implements F0 {
  private static final List$$Lambda$54 instance = new List$$Lambda$54();

  private List$$Lambda$54() {}

  public static F0 lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f() {
    return List._lambda$equals$62();
  }
}
