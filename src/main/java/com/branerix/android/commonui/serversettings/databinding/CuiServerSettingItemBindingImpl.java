/*
 * Binds one server list item. Setters record which input changed as a bit in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock and updates
 * only the views whose inputs changed. Bits 0x1 to 0x20 belong to server, serverClickListener,
 * dragged, contextMenuClickListener, serverLongClickListener and editModeActivated, in that order,
 * and invalidateAll sets 0x40 to refresh every view. Selection drives the checked icon and the
 * name's text style, edit mode drives the context-menu, drag-handle and multi-select icons, and
 * dragged sets the container background.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.adapters.CUIBindingAdaptersKt;
import com.branerix.android.commonui.serversettings.data.CUIIServer;

public class CuiServerSettingItemBindingImpl extends CuiServerSettingItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public CuiServerSettingItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns the layout's 8 bound views as an array. The private constructor
        // reads them by fixed index: 0 container, 1 clickable row, 2 checked, 3 multi-select icon,
        // 4 name, 5 URL, 6 context menu, 7 drag handle.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            );
        // Each bound view's tag is cleared after mapping, and setRootTag then tags the root with
        // this binding.
        this.checked.setTag(null);
        this.contextMenuIcon.setTag(null);
        this.dragHandle.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.multiSelectedIcon.setTag(null);
        this.serverName.setTag(null);
        this.serverSettingItemContainer.setTag(null);
        this.serverUrl.setTag(null);
        setRootTag(root);
        // This sets 0x40, so the first executeBindings fills every view, including the row
        // background, which binds only on that bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of ORing, because 0x40 alone passes every view-update mask
                // in executeBindings, so the earlier bits add nothing.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // No included bindings exist, so pending work means a nonzero dirty field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for ids it does not handle, such as BR.viewModel and BR.addButtonListener.
        // A wrong object type for a handled id throws ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.server == variableId) {
            setServer((com.branerix.android.commonui.serversettings.data.CUIIServer) variable);
        }
        else if (BR.serverClickListener == variableId) {
            setServerClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.dragged == variableId) {
            setDragged((Boolean) variable);
        }
        else if (BR.contextMenuClickListener == variableId) {
            setContextMenuClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.serverLongClickListener == variableId) {
            setServerLongClickListener((android.view.View.OnLongClickListener) variable);
        }
        else if (BR.editModeActivated == variableId) {
            setEditModeActivated((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setServer(@Nullable com.branerix.android.commonui.serversettings.data.CUIIServer Server) {
        this.mServer = Server;
        // The field is written before the lock, and only the bit is ORed under it. The other five
        // setters follow the same pattern, each with its own bit.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.server);
        super.requestRebind();
    }
    public void setServerClickListener(@Nullable android.view.View.OnClickListener ServerClickListener) {
        this.mServerClickListener = ServerClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.serverClickListener);
        super.requestRebind();
    }
    public void setDragged(@Nullable Boolean Dragged) {
        this.mDragged = Dragged;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.dragged);
        super.requestRebind();
    }
    public void setContextMenuClickListener(@Nullable android.view.View.OnClickListener ContextMenuClickListener) {
        this.mContextMenuClickListener = ContextMenuClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.contextMenuClickListener);
        super.requestRebind();
    }
    public void setServerLongClickListener(@Nullable android.view.View.OnLongClickListener ServerLongClickListener) {
        this.mServerLongClickListener = ServerLongClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.serverLongClickListener);
        super.requestRebind();
    }
    public void setEditModeActivated(@Nullable Boolean EditModeActivated) {
        this.mEditModeActivated = EditModeActivated;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.editModeActivated);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields registered, no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a setter that runs during this
        // pass leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading each field once keeps this pass consistent even if a setter runs meanwhile.
        CUIIServer server = mServer;
        View.OnClickListener serverClickListener = mServerClickListener;
        Boolean dragged = mDragged;
        View.OnClickListener contextMenuClickListener = mContextMenuClickListener;
        View.OnLongClickListener serverLongClickListener = mServerLongClickListener;
        Boolean editModeActivated = mEditModeActivated;

        boolean serverIsSelected = false;
        boolean serverIsNotSelected = false;
        int serverNameTextStyle = 0;
        boolean serverIsMDMServer = false;
        Drawable serverNameDrawableStart = null;
        String serverNameText = null;
        String serverURL = null;
        boolean draggedValue = false;
        int draggedBackground = 0;
        boolean editModeActivatedValue = false;
        boolean editModeNotActivated = false;
        boolean checkedInvisible = false;

        // 0x61 covers server, editModeActivated and full invalidation, which are the inputs of the
        // checked icon.
        if ((dirtyFlags & 0x61L) != 0) {
            // read server.isSelected()
            serverIsSelected = (server != null) ? server.isSelected() : false;
            // The high bits from 0x80 up record which branch was taken. Of these, only 0x2000
            // (server selected) is tested again, further down.
            if ((dirtyFlags & 0x41L) != 0) {
                if (serverIsSelected) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x41L) != 0) {
                // The name's text style is 1 when selected and 0 otherwise. It is recomputed only
                // on 0x1 or 0x40, not when only edit mode changed.
                serverNameTextStyle = serverIsSelected ? 1 : 0;
            }
            serverIsNotSelected = !serverIsSelected;
            if ((dirtyFlags & 0x61L) != 0) {
                if (serverIsNotSelected) {
                    dirtyFlags |= 0x4000L;
                }
                else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x41L) != 0) {
                // A null server leaves name and URL null and the MDM flag false, so no start
                // drawable is set.
                if (server != null) {
                    // read server.getName(), server.isMDMServer() and server.getURL()
                    serverNameText = server.getName();
                    serverIsMDMServer = server.isMDMServer();
                    serverURL = server.getURL();
                }
                if ((dirtyFlags & 0x41L) != 0) {
                    if (serverIsMDMServer) {
                        dirtyFlags |= 0x400L;
                    }
                    else {
                        dirtyFlags |= 0x200L;
                    }
                }
                // read serverIsMDMServer ? @drawable/ic_mdm_indication_lunchbox_24dp : null
                serverNameDrawableStart = serverIsMDMServer ? getDrawableFromResource(this.serverName, R.drawable.ic_mdm_indication_lunchbox_24dp) : null;
            }
        }
        if ((dirtyFlags & 0x44L) != 0) {
            // read dragged.booleanValue()
            draggedValue = ViewDataBinding.safeUnbox(dragged);
            if ((dirtyFlags & 0x44L) != 0) {
                if (draggedValue) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
            }
            // read dragged.booleanValue() ? @android:attr/windowBackground : 0
            draggedBackground = draggedValue ? android.R.attr.windowBackground : 0;
        }
        if ((dirtyFlags & 0x60L) != 0) {
            // read editModeActivated.booleanValue() and its negation
            editModeActivatedValue = ViewDataBinding.safeUnbox(editModeActivated);
            editModeNotActivated = ViewDataBinding.safeUnbox(!editModeActivatedValue);
        }
        // Example: setServer with a selected server sets only 0x1. The 0x60 block above is
        // skipped, but 0x2000 was set, so edit mode is read here. If it is false, checkedInvisible
        // becomes false.
        if ((dirtyFlags & 0x2000L) != 0) {
            // the selected server needs the edit mode state for the checked icon
            editModeActivatedValue = ViewDataBinding.safeUnbox(editModeActivated);
        }
        // Example: setEditModeActivated(true) alone sets 0x20. A selected server gives false ||
        // true, so checkedInvisible is true, and an unselected server also gives true.
        if ((dirtyFlags & 0x61L) != 0) {
            // read !serverIsSelected || editModeActivated.booleanValue()
            checkedInvisible = serverIsNotSelected ? true : editModeActivatedValue;
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // The checked icon depends on both selection and edit mode, so it rebinds under the
            // combined mask.
            CUIBindingAdaptersKt.bindIsInvisible(this.checked, checkedInvisible);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // A listener rebinds only on its own bit or on full invalidation. A null listener is
            // passed through as given.
            this.contextMenuIcon.setOnClickListener(contextMenuClickListener);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            // In edit mode the context-menu icon gets true, while the drag handle and multi-select
            // icon get the inverse.
            CUIBindingAdaptersKt.bindIsInvisible(this.contextMenuIcon, editModeActivatedValue);
            CUIBindingAdaptersKt.bindIsInvisible(this.dragHandle, editModeNotActivated);
            CUIBindingAdaptersKt.bindIsInvisible(this.multiSelectedIcon, editModeNotActivated);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            // Clicks and long clicks go on the inner row (bindings[1]), not on the outer
            // container.
            this.mboundView1.setOnClickListener(serverClickListener);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            CUIBindingAdaptersKt.bindOnLongClick(this.mboundView1, serverLongClickListener);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // The row background has no variable input, so it is set only on the 0x40 pass.
            ViewBindingAdapter.setBackground(this.mboundView1, getDrawableFromResource(this.mboundView1, R.drawable.cui_list_selectable_item_background));
        }
        // Start drawable, name, text style and URL all come from server, so they update together.
        if ((dirtyFlags & 0x41L) != 0) {
            TextViewBindingAdapter.setDrawableStart(this.serverName, serverNameDrawableStart);
            TextViewBindingAdapter.setText(this.serverName, serverNameText);
            CUIBindingAdaptersKt.bindTextStyle(this.serverName, serverNameTextStyle);
            TextViewBindingAdapter.setText(this.serverUrl, serverURL);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            // The container background rebinds only when dragged or everything changed.
            CUIBindingAdaptersKt.bindAttrBackground(this.serverSettingItemContainer, draggedBackground);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
