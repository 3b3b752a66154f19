/*
 * Maps layout resource ids to data binding classes for three layouts and hands every other layout
 * to two dependency mappers. A layout id is first translated through INTERNAL_LAYOUT_ID_LOOKUP
 * into a small local number. The view's tag must then match the expected tag string before the
 * binding is built. Two further tables turn tag strings back into layout ids and local binding ids
 * into property names.
 */
package com.cytario.prontoforms;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cytario.prontoforms.databinding.ActivityCustomCameraBindingImpl;
import com.cytario.prontoforms.databinding.FragmentSearchDataRecordBindingImpl;
import com.cytario.prontoforms.databinding.ListSentitemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYCUSTOMCAMERA = 1;

  private static final int LAYOUT_FRAGMENTSEARCHDATARECORD = 2;

  private static final int LAYOUT_LISTSENTITEM = 3;

  /**
   * SparseIntArray.get returns 0 for an unknown id, which is why the local numbers start at 1 and
   * the checks test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custom_camera, LAYOUT_ACTIVITYCUSTOMCAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_search_data_record, LAYOUT_FRAGMENTSEARCHDATARECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_sentitem, LAYOUT_LISTSENTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layouts fall through to return null, leaving them to another mapper.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCUSTOMCAMERA: {
          // Only the tag ending in _0 is accepted; a known layout with any other tag throws
          // instead of returning null.
          if ("layout/activity_custom_camera_0".equals(tag)) {
            return new ActivityCustomCameraBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_custom_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHDATARECORD: {
          if ("layout/fragment_search_data_record_0".equals(tag)) {
            return new FragmentSearchDataRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_data_record is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTSENTITEM: {
          if ("layout/list_sentitem_0".equals(tag)) {
            return new ListSentitemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_sentitem is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of these layouts is bound from several root views, so this overload only rejects an
    // untagged first view of a known layout and otherwise returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives 0, the same as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 6.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns the base adapters mapper and the camera module's mapper, so lookups for layouts not
    // listed here can reach them.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.cytario.prontoforms.camera.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      // Index 0, _all, stands for every bindable property at once; the other entries are single
      // property names used by the layouts.
      sKeys.put(0, "_all");
      sKeys.put(1, "empty");
      sKeys.put(2, "emptyText");
      sKeys.put(3, "lastUpdated");
      sKeys.put(4, "name");
      sKeys.put(5, "referenceNumber");
      sKeys.put(6, "state");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_custom_camera_0", R.layout.activity_custom_camera);
      sKeys.put("layout/fragment_search_data_record_0", R.layout.fragment_search_data_record);
      sKeys.put("layout/list_sentitem_0", R.layout.list_sentitem);
    }
  }
}
