/*
 * A stateless F2 kept as a single shared instance. It casts the running count to Integer and the
 * item to Node, then returns Deep._lambda$length$20 of the pair.
 */
package fj.data.fingertrees;

import fj.F2;

final class DeepLambdaLength25 implements F2 {
    private static final DeepLambdaLength25 instance = new DeepLambdaLength25();

    private DeepLambdaLength25() {
    }

    public static F2 lambdaFactory$() {
        return instance;
    }

    /**
     * A count that is not an Integer, or an item that is not a Node, throws ClassCastException.
     */
    @Override
    public Object f(Object count, Object node) {        return Deep._lambda$length$20((Integer) count, (Node) node);

    }
}
