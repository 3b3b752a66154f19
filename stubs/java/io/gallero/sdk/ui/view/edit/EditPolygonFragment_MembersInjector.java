// Stand-in for Dagger's generated members injector of EditPolygonFragment (no annotation
// processor runs; same shape as the generated injectors in src/main/java).
package io.gallero.sdk.ui.view.edit;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditPolygonFragment_MembersInjector implements MembersInjector<EditPolygonFragment> {
  private final Provider<EditPolygonPresenter> editPolygonPresenterProvider;

  public EditPolygonFragment_MembersInjector(Provider<EditPolygonPresenter> editPolygonPresenterProvider) {
    this.editPolygonPresenterProvider = editPolygonPresenterProvider;
  }

  public static MembersInjector<EditPolygonFragment> create(
      Provider<EditPolygonPresenter> editPolygonPresenterProvider) {
    return new EditPolygonFragment_MembersInjector(editPolygonPresenterProvider);
  }

  @Override
  public void injectMembers(EditPolygonFragment instance) {
    injectEditPolygonPresenter(instance, editPolygonPresenterProvider.get());
  }

  public static void injectEditPolygonPresenter(EditPolygonFragment instance,
      EditPolygonPresenter editPolygonPresenter) {
    instance.editPolygonPresenter = editPolygonPresenter;
  }
}
