package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by name: it merges the app's own mapper, whose
 * dependencies bring in the camera module's and the base adapters' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Package-private: nothing outside androidx.databinding constructs it directly.
   */
  DataBinderMapperImpl() {
    addMapper(new com.cytario.prontoforms.DataBinderMapperImpl());
  }
}
