/*
 * Declares the typed view references and the view-model variable of the server settings detail
 * layout, and offers static ways to obtain a binding for it. inflate builds the layout and returns
 * its binding, while bind wraps a root view that is already inflated. Both go through
 * ViewDataBinding with the same layout resource, and the overloads without a component argument
 * supply DataBindingUtil's default component. Subclasses must implement setViewModel; getViewModel
 * only returns what that setter stored in mViewModel.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel;

/**
 * The nine view fields are final and assigned once in the constructor, so they keep pointing at
 * the same views for the life of the binding.
 */
public abstract class CuiServerSettingsDetailFragmentBinding extends ViewDataBinding {

  @NonNull public final MaterialButton clearData;
  @NonNull public final ImageView qrCode;
  @NonNull public final TextInputEditText serverName;
  @NonNull public final TextInputEditText serverOauthUrl;
  @NonNull public final TextInputEditText serverTenantId;
  @NonNull public final TextInputEditText serverUrl;
  @NonNull public final MaterialButton testConnectionButton;
  @NonNull public final TextView testingErrorText;
  @NonNull public final TextView testingSuccessText;
  /**
   * Marked bindable so that setting it can be reported as a property change; the subclass reads it
   * while applying bindings.
   */
  @Bindable
  protected CUIServerSettingsDetailViewModel mViewModel;

  protected CuiServerSettingsDetailFragmentBinding(@NonNull Object _bindingComponent,
      @NonNull View _root, int _localFieldCount, @NonNull MaterialButton clearData,
      @NonNull ImageView qrCode, @NonNull TextInputEditText serverName,
      @NonNull TextInputEditText serverOauthUrl, @NonNull TextInputEditText serverTenantId,
      @NonNull TextInputEditText serverUrl, @NonNull MaterialButton testConnectionButton,
      @NonNull TextView testingErrorText, @NonNull TextView testingSuccessText) {
    // The local field count tells ViewDataBinding how many observable slots to reserve for this
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.clearData = clearData;
    this.qrCode = qrCode;
    this.serverName = serverName;
    this.serverOauthUrl = serverOauthUrl;
    this.serverTenantId = serverTenantId;
    this.serverUrl = serverUrl;
    this.testConnectionButton = testConnectionButton;
    this.testingErrorText = testingErrorText;
    this.testingSuccessText = testingSuccessText;
  }

  public abstract void setViewModel(@Nullable CUIServerSettingsDetailViewModel viewModel);

  @Nullable
  public CUIServerSettingsDetailViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static CuiServerSettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever default component DataBindingUtil currently holds, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters and, when attachToRoot is true, also becomes the parent of
    // the inflated view.
    return ViewDataBinding.<CuiServerSettingsDetailFragmentBinding>inflateInternal(inflater, R.layout.cui_server_settings_detail_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static CuiServerSettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the inflated root gets no layout parameters from a container and
    // stays detached.
    return ViewDataBinding.<CuiServerSettingsDetailFragmentBinding>inflateInternal(inflater, R.layout.cui_server_settings_detail_fragment, null, false, component);
  }

  @NonNull
  public static CuiServerSettingsDetailFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsDetailFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of the detail layout; the cast assumes ViewDataBinding returned
    // this binding type for it.
    return (CuiServerSettingsDetailFragmentBinding)bind(component, view, R.layout.cui_server_settings_detail_fragment);
  }
}
