/*
 * Declares the server settings screen binding: four view handles set once in the constructor and
 * one bindable addButtonListener, whose setter an implementation supplies. The inflate and bind
 * overloads pass the cui_server_settings_activity layout id to ViewDataBinding, falling back to
 * DataBindingUtil's default component. The mapper returns CuiServerSettingsActivityBindingImpl for
 * a root tagged layout/cui_server_settings_activity_0.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class CuiServerSettingsActivityBinding extends ViewDataBinding {
  /**
   * The view fields are final and assigned only by the constructor, from views the subclass
   * extracts.
   */
  @NonNull
  public final FloatingActionButton addServer;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final Space space;

  /**
   * This field is written by the implementation's setter and returned as is by
   * getAddButtonListener.
   */
  @Bindable
  protected android.view.View.OnClickListener mAddButtonListener;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks.
   */
  protected CuiServerSettingsActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FloatingActionButton addServer, AppBarLayout appBar,
      CoordinatorLayout container, Space space) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addServer = addServer;
    this.appBar = appBar;
    this.container = container;
    this.space = space;
  }

  /**
   * It may be null. Whatever the implementation stores here is what the getter returns.
   */
  public abstract void setAddButtonListener(@Nullable android.view.View.OnClickListener addButtonListener);

  public android.view.View.OnClickListener getAddButtonListener() {
    return mAddButtonListener;
  }

  /**
   * root supplies layout parameters, and the view is added to root only when attachToRoot is true.
   */
  @NonNull
  public static CuiServerSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CuiServerSettingsActivityBinding>inflateInternal(inflater, com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_activity, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place the root view.
   */
  @NonNull
  public static CuiServerSettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CuiServerSettingsActivityBinding>inflateInternal(inflater, com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_activity, null, false, component);
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view tree inflated from cui_server_settings_activity. The cast expects bind to
    // return this binding type for that layout id.
    return (CuiServerSettingsActivityBinding)bind(component, view, com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_activity);
  }

  @NonNull
  public static CuiServerSettingsActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
}
