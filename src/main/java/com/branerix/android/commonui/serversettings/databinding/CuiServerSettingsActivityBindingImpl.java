/*
 * Connects the activity layout's four views to one bound variable, the click listener of the
 * add-server button. setAddButtonListener stores the listener, marks bit 0 and requests a rebind,
 * while invalidateAll, called at the end of construction, marks bit 1. executeBindings later takes
 * and clears the flags under the lock and attaches the listener when either bit is set. No
 * observable fields are watched, so only these two calls cause work.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.R;

public class CuiServerSettingsActivityBindingImpl extends CuiServerSettingsActivityBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the spacer is looked up by id, into slot 3; the other three views are found through
        // their binding tags.
        sViewsWithIds.put(R.id.space, 3);
    }

    public CuiServerSettingsActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 the root coordinator, 1 the app bar, 2 the add button, 3 the spacer.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[2]
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.Space) bindings[3]
            );
        // Tags that served only to locate views are cleared once each view is captured.
        this.addServer.setTag(null);
        this.appBar.setTag(null);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: bit 1 alone already makes executeBindings
                // refresh the listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, so the caller can tell the variable does not belong to this
        // layout.
        if (BR.addButtonListener == variableId) {
            setAddButtonListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAddButtonListener(@Nullable android.view.View.OnClickListener AddButtonListener) {
        this.mAddButtonListener = AddButtonListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.addButtonListener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (field count 0), so there is never anything to react
        // to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener addButtonListener = mAddButtonListener;

        // Mask 0x3 covers both the listener bit and the full-rebind bit; a null listener is passed
        // on as is.
        if ((dirtyFlags & 0x3L) != 0) {
            this.addServer.setOnClickListener(addButtonListener);
        }
    }
    // Bit 0 tracks addButtonListener, bit 1 a full rebind.
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
