/*
 * Iterable over a captured Iterator: each iterator() call passes that same Iterator object to
 * List._lambda$iteratorList$61, so all calls share its position.
 */
package fj.data;

import java.util.Iterator;

final class List$$Lambda$53 implements Iterable {
  private final Iterator iterator;

  private List$$Lambda$53(Iterator iterator) {
    this.iterator = iterator;
  }

  public static Iterable lambdaFactory$(Iterator iterator) {
    return new List$$Lambda$53(iterator);
  }

  @Override
  public Iterator iterator() {
    return List._lambda$iteratorList$61(iterator);
  }
}
