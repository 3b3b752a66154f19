/*
 * Injectable Provider that returns SapManagerHolder's shared SapManager on each get(), so it
 * throws IllegalStateException until SapManagerHolder.init() has run.
 */
package net.syvodor.snap.init;

import android.app.Application;

import io.gallero.sap.SapManager;

import javax.inject.Inject;
import javax.inject.Provider;

public class SapManagerProvider implements Provider<SapManager> {

  private final Application application;

  @Inject
  public SapManagerProvider(Application application) {
    this.application = application;
  }

  @Override
  public SapManager get() {
    return getSapManager();
  }

  public SapManager getSapManager() {
    return SapManagerHolder.getInstance();
  }
}
