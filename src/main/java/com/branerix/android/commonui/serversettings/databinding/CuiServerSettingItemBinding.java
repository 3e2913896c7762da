/*
 * Declares the typed view handles and bindable variables for the server list item layout, while
 * CuiServerSettingItemBindingImpl supplies the setters and the view updates. The static inflate
 * and bind overloads all pass the cui_server_setting_item layout id to
 * ViewDataBinding.inflateInternal or bind. When no component is given, they use DataBindingUtil's
 * default component. The getters return the protected fields that the implementation's setters
 * write.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class CuiServerSettingItemBinding extends ViewDataBinding {
  /**
   * The seven view fields are final and are set only in the constructor, from views the subclass
   * pulls out of the inflated layout.
   */
  @NonNull
  public final ImageView checked;

  @NonNull
  public final ImageView contextMenuIcon;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView multiSelectedIcon;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final FrameLayout serverSettingItemContainer;

  @NonNull
  public final TextView serverUrl;

  /**
   * These backing fields are written by the implementation's setters and read by the getters
   * below, which take no lock.
   */
  @Bindable
  protected android.view.View.OnClickListener mContextMenuClickListener;

  @Bindable
  protected com.branerix.android.commonui.serversettings.data.CUIIServer mServer;

  @Bindable
  protected android.view.View.OnClickListener mServerClickListener;

  @Bindable
  protected android.view.View.OnLongClickListener mServerLongClickListener;

  /**
   * These are Boolean objects, so null is allowed. The implementation unboxes null as false when
   * it binds.
   */
  @Bindable
  protected Boolean mEditModeActivated;

  @Bindable
  protected Boolean mDragged;

  /**
   * _localFieldCount is how many observable fields the binding tracks. The implementation passes
   * 0.
   */
  protected CuiServerSettingItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView checked, ImageView contextMenuIcon, ImageView dragHandle,
      ImageView multiSelectedIcon, TextView serverName, FrameLayout serverSettingItemContainer,
      TextView serverUrl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checked = checked;
    this.contextMenuIcon = contextMenuIcon;
    this.dragHandle = dragHandle;
    this.multiSelectedIcon = multiSelectedIcon;
    this.serverName = serverName;
    this.serverSettingItemContainer = serverSettingItemContainer;
    this.serverUrl = serverUrl;
  }

  /**
   * In the implementation, each setter stores the value, sets its own dirty bit and requests a
   * rebind. The views change in executeBindings, not inside the setter.
   */
  public abstract void setContextMenuClickListener(@Nullable android.view.View.OnClickListener contextMenuClickListener);

  public abstract void setServer(@Nullable com.branerix.android.commonui.serversettings.data.CUIIServer server);

  public abstract void setServerClickListener(@Nullable android.view.View.OnClickListener serverClickListener);

  public abstract void setServerLongClickListener(@Nullable android.view.View.OnLongClickListener serverLongClickListener);

  public abstract void setEditModeActivated(@Nullable Boolean editModeActivated);

  public abstract void setDragged(@Nullable Boolean dragged);

  public android.view.View.OnClickListener getServerClickListener() {
    return mServerClickListener;
  }

  public android.view.View.OnLongClickListener getServerLongClickListener() {
    return mServerLongClickListener;
  }

  public android.view.View.OnClickListener getContextMenuClickListener() {
    return mContextMenuClickListener;
  }

  public com.branerix.android.commonui.serversettings.data.CUIIServer getServer() {
    return mServer;
  }

  public Boolean getEditModeActivated() {
    return mEditModeActivated;
  }

  public Boolean getDragged() {
    return mDragged;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the caller adds the view.
   */
  @NonNull
  public static CuiServerSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CuiServerSettingItemBinding>inflateInternal(inflater, com.branerix.android.commonui.serversettings.R.layout.cui_server_setting_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attaching, so the caller must place the returned root view
   * itself.
   */
  @NonNull
  public static CuiServerSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CuiServerSettingItemBinding>inflateInternal(inflater, com.branerix.android.commonui.serversettings.R.layout.cui_server_setting_item, null, false, component);
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view tree inflated from cui_server_setting_item. The cast expects the
    // generic bind to return this binding type for that layout id.
    return (CuiServerSettingItemBinding)bind(component, view, com.branerix.android.commonui.serversettings.R.layout.cui_server_setting_item);
  }

  @NonNull
  public static CuiServerSettingItemBinding bind(@NonNull View view) {
    // Same as the deprecated overload, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
}
