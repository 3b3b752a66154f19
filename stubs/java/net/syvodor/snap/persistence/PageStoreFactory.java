package net.syvodor.snap.persistence;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for PageStoreStrategy (generated-shape, hand-named like the other SDK factories); each
 * get() builds a new strategy over the shared application and preferences.
 */
public final class PageStoreFactory implements Factory<PageStoreStrategy> {
  private final Provider<Application> applicationProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  @Override public PageStoreStrategy get() {
    return providePageStoreStrategy(applicationProvider, preferencesProvider);
  }

  public PageStoreFactory(Provider<Application> applicationProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.applicationProvider = applicationProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static PageStoreStrategy providePageStoreStrategy(Provider<Application> applicationProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new PageStoreStrategy(applicationProvider.get(), preferencesProvider.get());
  }

  public static PageStoreFactory create(Provider<Application> applicationProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new PageStoreFactory(applicationProvider, preferencesProvider);
  }

  public static PageStoreStrategy newPageStoreStrategy(Application application, SharedPreferences preferences) {
    return new PageStoreStrategy(application, preferences);
  }
}
