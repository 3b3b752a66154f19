/*
 * Captures a StringBuilder and forwards it with each Character to List._lambda$asString$52; every
 * call on one instance receives the same builder.
 */
package fj.data;

import fj.F;

final class List$$Lambda$44 implements F {
  private final StringBuilder builder;

  private List$$Lambda$44(StringBuilder builder) {
    this.builder = builder;
  }

  public static F lambdaFactory$(StringBuilder builder) {
    return new List$$Lambda$44(builder);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$asString$52(builder, (Character) value);
  }
}
