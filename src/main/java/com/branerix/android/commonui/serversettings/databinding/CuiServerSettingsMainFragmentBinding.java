/*
 * Declares the generated data binding for the server settings main fragment layout, which exposes
 * that layout's RecyclerView as a field. Every static inflate and bind overload ends in
 * ViewDataBinding, either inflateInternal or bind, with the same layout id. The overloads without
 * a component argument pass DataBindingUtil's default component to their deprecated counterparts.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.serversettings.R;

public abstract class CuiServerSettingsMainFragmentBinding extends ViewDataBinding {

    /**
     * Set once by the subclass constructor from the views mapped out of the inflated layout;
     * callers use it to attach an adapter.
     */
    @NonNull
    public final RecyclerView serverList;


    protected CuiServerSettingsMainFragmentBinding(Object _bindingComponent, View _root,
                                                   int _localFieldCount, RecyclerView serverList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.serverList = serverList;
    }

    @NonNull
    public static CuiServerSettingsMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component so that this call behaves like the four-argument form given
        // no custom component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CuiServerSettingsMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CuiServerSettingsMainFragmentBinding>inflateInternal(inflater,
                R.layout.cui_server_settings_main_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static CuiServerSettingsMainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CuiServerSettingsMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable Object component) {
        // A null root and attachToRoot false produce a detached view, which the caller must add to
        // a parent itself.
        return ViewDataBinding.<CuiServerSettingsMainFragmentBinding>inflateInternal(inflater,
                R.layout.cui_server_settings_main_fragment, null, false, component);
    }

    @NonNull
    public static CuiServerSettingsMainFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CuiServerSettingsMainFragmentBinding bind(@NonNull View view,
                                                            @Nullable Object component) {
        // The cast assumes that the binding made for this layout id is this class's
        // implementation.
        return (CuiServerSettingsMainFragmentBinding) bind(component, view,
                R.layout.cui_server_settings_main_fragment);
    }
}
