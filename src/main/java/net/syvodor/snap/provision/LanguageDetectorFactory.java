/*
 * Dagger-style Factory for LanguageDetector that asks the Context provider on every get() and
 * builds a new detector with the keyboard and locale sources.
 */
package net.syvodor.snap.provision;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanguageDetectorFactory implements Factory<LanguageDetector> {
  private final Provider<Context> contextProvider;

  @Override public LanguageDetector get() {
    return createLanguageDetector();
  }

  public LanguageDetectorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public LanguageDetector createLanguageDetector() {
    return provideLanguageDetector(contextProvider);
  }

  /**
   * Resolves the Context at call time, not at factory construction.
   */
  public static LanguageDetector provideLanguageDetector(Provider<Context> contextProvider) {
    return new LanguageDetector(contextProvider.get());
  }

  public static LanguageDetectorFactory create(Provider<Context> contextProvider) {
    return new LanguageDetectorFactory(contextProvider);
  }

  public static LanguageDetector newLanguageDetector(Context context) {
    return new LanguageDetector(context);
  }
}
