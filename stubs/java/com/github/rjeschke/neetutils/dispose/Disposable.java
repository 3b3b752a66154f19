package com.github.rjeschke.neetutils.dispose;

/**
 * Stands in for neetutils' Disposable (no registry serves neetutils): something that releases a
 * resource.
 */
public interface Disposable {

    void dispose();
}
