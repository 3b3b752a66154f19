/*
 * Binds an Ord and a parallel Strategy, then for each Stream it receives delegates to
 * Stream.qs_Step with all three, so that step can be passed wherever an F is expected.
 */
package fj.data;

import fj.F;
import fj.Ord;
import fj.control.parallel.Strategy;

final class QuickSortFunction implements F {
    private final Ord ord;
    private final Strategy strategy;
    
    private QuickSortFunction(Ord ord, Strategy strategy) {
        this.ord = ord;
        this.strategy = strategy;
    }
    
    public static F create(Ord ord, Strategy strategy) {
        return new QuickSortFunction(ord, strategy);
    }
    
    public Object f(Object xs) {
        return Stream.qs_Step(ord, strategy, (Stream) xs);
    }
}
