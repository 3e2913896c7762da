/*
 * Resolves data binding for this module and points to two other modules' mappers for the rest. Its
 * layout table is empty, so both getDataBinder overloads return null for every layout id and
 * getLayoutId returns 0 for any tag. Only the binding variable name lookup holds entries, mapping
 * ids 0 to 8 to their names.
 */
package com.branerix.ln.servicerequests;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    public DataBinderMapperImpl() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, and this table has no entries, so the
        // branch below is never taken and null is returned.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty view array returns null before any lookup is made.
        if(views != null && views.length != 0) {
            int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
            if(localizedLayoutId > 0) {
                Object tag = views[0].getTag();
                if(tag == null) {
                    throw new RuntimeException("view must have a tag");
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public int getLayoutId(String tag) {
        if(tag == null) {
            return 0;
        } else {
            // The map is empty, so every non-null tag falls through to the 0 result.
            Integer tmpVal = (Integer)InnerLayoutIdLookup.sKeys.get(tag);
            return tmpVal == null?0:tmpVal.intValue();
        }
    }

    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for a missing key, so ids outside 0 to 8 yield null;
        // convertBrIdToString(5) returns "server".
        String tmpVal = (String)InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Binding requests this mapper cannot resolve are covered by the base adapters mapper and the
     * server settings mapper listed here.
     */
    public List<DataBinderMapper> collectDependencies() {
        ArrayList result = new ArrayList(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.branerix.android.commonui.serversettings.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray(9);

        static {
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
        static final HashMap<String, Integer> sKeys = new HashMap(0);

        InnerLayoutIdLookup() {
        }
    }
}
