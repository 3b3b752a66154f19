/*
 * Dagger-style factory that builds a SapManagerProvider from an injected Application provider.
 * get() and getSapManagerProvider() both go through newInstance, which reads the Application from
 * the provider on every call, so each get() returns a new SapManagerProvider.
 */
package net.syvodor.snap.init;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SapManagerFactory implements Factory<SapManagerProvider> {
    private final Provider<Application> contextProvider;
    public SapManagerFactory(Provider<Application> contextProvider) {
        this.contextProvider = contextProvider;
    }
    public SapManagerProvider get() {
        return getSapManagerProvider();
    }
    public SapManagerProvider getSapManagerProvider() {
        return newInstance(contextProvider);
    }
    public static SapManagerProvider newInstance(Provider<Application> contextProvider) {
        return new SapManagerProvider(contextProvider.get());
    }
    public static SapManagerFactory create(Provider<Application> contextProvider) {
        return new SapManagerFactory(contextProvider);
    }
    /**
     * Takes the Application directly instead of reading it from a provider.
     */
    public static SapManagerProvider newSapManagerProvider(Application context) {
        return new SapManagerProvider(context);
    }
}
