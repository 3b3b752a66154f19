package net.syvodor.snap.injection;

/**
 * The generated name of the SDK component (written by hand): GalleroSdkComponent is that
 * component, so its builder is handed out.
 */
public final class DaggerGalleroSdkComponent {

  private DaggerGalleroSdkComponent() {
  }

  public static GalleroSdkComponent.Builder builder() {
    return GalleroSdkComponent.builder();
  }
}
