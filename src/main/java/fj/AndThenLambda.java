/*
 * Stateless F that casts its input to F and passes it to Function._lambda$andThen$7. create hands
 * out one shared instance.
 */
package fj;

final class AndThenLambda implements F<Object, Object> {
  private static final AndThenLambda instance = new AndThenLambda();

  private AndThenLambda() {}

  public static F<Object, Object> create() {
    return instance;
  }

  @Override
  public Object f(Object input) {
    return Function._lambda$andThen$7((F) input);
  }
}
