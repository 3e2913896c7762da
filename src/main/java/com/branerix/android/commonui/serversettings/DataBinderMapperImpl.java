/*
 * Maps the four server-settings layouts to their generated binding classes. getDataBinder turns a
 * layout resource id into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP, then checks
 * the root view's tag against that layout's expected tag before constructing the matching binding
 * implementation. getLayoutId goes the other way, from tag string to resource id.
 * convertBrIdToString turns BR numbers back into names, and collectDependencies adds the library's
 * base adapters mapper.
 */
package com.branerix.android.commonui.serversettings;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingItemBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsActivityBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsDetailFragmentBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsMainFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_CUISERVERSETTINGITEM = 1;

  private static final int LAYOUT_CUISERVERSETTINGSACTIVITY = 2;

  private static final int LAYOUT_CUISERVERSETTINGSDETAILFRAGMENT = 3;

  private static final int LAYOUT_CUISERVERSETTINGSMAINFRAGMENT = 4;

  /**
   * SparseIntArray.get returns 0 for a missing key, which is why the local constants start at 1
   * and the callers test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branerix.android.commonui.serversettings.R.layout.cui_server_setting_item, LAYOUT_CUISERVERSETTINGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_activity, LAYOUT_CUISERVERSETTINGSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_detail_fragment, LAYOUT_CUISERVERSETTINGSDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_main_fragment, LAYOUT_CUISERVERSETTINGSMAINFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id that is not one of the four layouts reads as 0, skips the block and ends in the null
    // return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag is an error, not a "no binding" case.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CUISERVERSETTINGITEM: {
          // Only the exact _0 tag is accepted. Any other tag for this layout throws
          // IllegalArgumentException and includes the received value in the message.
          if("layout/cui_server_setting_item_0".equals(tag)) {
            return new CuiServerSettingItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_server_setting_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSACTIVITY: {
          if("layout/cui_server_settings_activity_0".equals(tag)) {
            return new CuiServerSettingsActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSDETAILFRAGMENT: {
          if("layout/cui_server_settings_detail_fragment_0".equals(tag)) {
            return new CuiServerSettingsDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSMAINFRAGMENT: {
          if("layout/cui_server_settings_main_fragment_0".equals(tag)) {
            return new CuiServerSettingsMainFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_main_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The first view's tag is only checked for presence. No case builds a binding here, so a known
    // id with a tagged view still returns null.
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
    // A null tag maps to 0, the same value as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/cui_server_settings_activity_0" gives
    // R.layout.cui_server_settings_activity, while an unrecognised string gives null from the map
    // and so 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for any id not in the table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The result list holds this one mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested class, its table is filled when the class is first initialized, on the first
   * convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(10);

    static {
      // convertBrIdToString reads this table by number alone. It holds ids 0..8, as BR numbers them.
      sKeys.put(0, "_all");
      sKeys.put(1, "addButtonListener");
      sKeys.put(2, "contextMenuClickListener");
      sKeys.put(3, "dragged");
      sKeys.put(4, "editModeActivated");
      sKeys.put(5, "server");
      sKeys.put(6, "serverClickListener");
      sKeys.put(7, "serverLongClickListener");
      sKeys.put(8, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings that getDataBinder compares against. A tag must match exactly
     * to resolve.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/cui_server_setting_item_0", com.branerix.android.commonui.serversettings.R.layout.cui_server_setting_item);
      sKeys.put("layout/cui_server_settings_activity_0", com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_activity);
      sKeys.put("layout/cui_server_settings_detail_fragment_0", com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_detail_fragment);
      sKeys.put("layout/cui_server_settings_main_fragment_0", com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_main_fragment);
    }
  }
}
