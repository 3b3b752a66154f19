/*
 * Holds a Deep, a Measured, a head, a tail and a MakeTree. On each apply it forwards them, with
 * the argument cast to Three, to Deep._lambda$cons$2.
 */
package fj.data.fingertrees;

import fj.F;

final class DeepLambdaCons2 implements F {
    private final Deep deep;
    private final Measured measured;
    private final Object head;
    private final MakeTree makeTree;
    private final Object tail;

    private DeepLambdaCons2(Deep deep, Measured measured, Object head, MakeTree makeTree, Object tail) {
        this.deep = deep;
        this.measured = measured;
        this.head = head;
        this.makeTree = makeTree;
        this.tail = tail;
    }

    /**
     * The private constructor leaves this factory as the only way in, and each call builds a
     * separate instance.
     */
    public static F lambdaFactory$(Deep deep, Measured measured, Object head, MakeTree makeTree, Object tail) {
        return new DeepLambdaCons2(deep, measured, head, makeTree, tail);
    }

    /**
     * Nothing here checks head or tail, which are plain Objects. A non-Three argument fails the
     * cast with ClassCastException.
     */
    @Override
    public Object f(Object tree) {        return Deep._lambda$cons$2(deep, measured, head, makeTree, tail, (Three) tree);

    }
}
