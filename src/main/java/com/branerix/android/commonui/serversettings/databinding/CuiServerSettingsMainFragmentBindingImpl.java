/*
 * Concrete binding for a layout that declares no variables. The constructor finds the root frame
 * and the list by id through mapBindings, then passes the list to the base class and marks
 * everything dirty. A single dirty flag is set by invalidateAll, read by hasPendingBindings and
 * cleared by executeBindings, always under the instance lock.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.serversettings.R;

public class CuiServerSettingsMainFragmentBindingImpl extends CuiServerSettingsMainFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Puts the list in slot 1 of the array that mapBindings fills, while slot 0 holds the
        // root.
        sViewsWithIds.put(R.id.server_list, 1);
    }

    // we initialize to -1 to invalidate it.
    private long mDirtyFlags = -1;

    @NonNull
    private final com.branerix.android.commonui.core.uicomponents.CUISlidingFrameLayout mboundView0;

    public CuiServerSettingsMainFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: one for the root view and one for the server list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private CuiServerSettingsMainFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields because the layout observes nothing.
        super(bindingComponent, root, 0
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
        this.mboundView0 = (com.branerix.android.commonui.core.uicomponents.CUISlidingFrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding so that a later bind on the same view can find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag, and any nonzero value counts as pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id, though no variable is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate, so running the bindings only clears the
            // pending state.
            mDirtyFlags = 0;
        }
    }
}
