/*
 * Binds the server settings detail layout's sixteen views to a CUIServerSettingsDetailViewModel.
 * setViewModel and invalidateAll set dirty bits and request a rebind, and changes in the five
 * observed LiveData values set their own bits through onFieldChange; executeBindings later takes
 * and clears all bits under the lock. It then reads values from the view model and from the server
 * held in its fragment arguments, derives display flags by adding higher bits to its local copy,
 * and updates only the view groups whose bits are set. The LiveData fields are re-registered in
 * slots 0-4 whenever the view model changes, so observation moves to the new instances.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.CUIServerSettingsDetailFragmentArgs;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.adapters.CUIBindingAdaptersKt;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsExtensionsKt;
import com.branerix.android.commonui.serversettings.utilities.CUITextWatcher;
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel;
import com.branerix.android.commonui.serversettings.viewmodels.CUITestingConnectionState;

public class CuiServerSettingsDetailFragmentBindingImpl extends CuiServerSettingsDetailFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No view is located by id alone; every slot in the bindings array comes from a binding
        // tag.
        sViewsWithIds = null;
    }
    /**
     * Views with binding expressions but no typed field in the base class; each number is the
     * view's slot in the bindings array.
     */
    @NonNull
    private final com.branerix.android.commonui.core.uicomponents.CUISlidingNestedScrollView mboundView0;
    @Nullable
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView11;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView2;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView4;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView6;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView8;

    public CuiServerSettingsDetailFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixteen slots, from 0 for the scroll view root to 15 for the QR code image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five observable slots, one per LiveData field registered in executeBindings and
        // dispatched in onFieldChange.
        super(bindingComponent, root, 5
            , (com.google.android.material.button.MaterialButton) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            );
        // Tags that served only to locate views are cleared once each view is captured.
        this.clearData.setTag(null);
        this.mboundView0 = (com.branerix.android.commonui.core.uicomponents.CUISlidingNestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (android.widget.LinearLayout) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (com.google.android.material.textfield.TextInputLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (com.google.android.material.textfield.TextInputLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (com.google.android.material.textfield.TextInputLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.qrCode.setTag(null);
        this.serverName.setTag(null);
        this.serverOauthUrl.setTag(null);
        this.serverTenantId.setTag(null);
        this.serverUrl.setTag(null);
        this.testConnectionButton.setTag(null);
        this.testingErrorText.setTag(null);
        this.testingSuccessText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 6 appears in every mask tested by executeBindings, so assigning it alone
                // refreshes every view group.
                mDirtyFlags = 0x40L;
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
        // Returns false for any other id, telling the caller the variable is not part of this
        // layout.
        if (BR.viewModel == variableId) {
            setViewModel((com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 5 is also in every mask, so a new view model, even null, repopulates every view
            // group and re-registers each LiveData.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match those passed to updateLiveDataRegistration: 0 testing state, 1 URL
        // error, 2 test error message, 3 name error, 4 test-button enabled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTestingConnectionState((androidx.lifecycle.MutableLiveData<com.branerix.android.commonui.serversettings.viewmodels.CUITestingConnectionState>) object, fieldId);
            case 1 :
                return onChangeViewModelServerURLError((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelTestErrorMessage((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelServerNameError((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelTestButtonEnabled((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        // Unknown slots report no change, so no rebind is requested.
        return false;
    }
    private boolean onChangeViewModelTestingConnectionState(androidx.lifecycle.MutableLiveData<com.branerix.android.commonui.serversettings.viewmodels.CUITestingConnectionState> ViewModelTestingConnectionState, int fieldId) {
        // A LiveData change arrives with BR._all; returning true makes ViewDataBinding request a
        // rebind, which then sees bit 0 set. The four handlers below follow the same pattern for
        // bits 1 to 4.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelServerURLError(androidx.lifecycle.LiveData<java.lang.String> ViewModelServerURLError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTestErrorMessage(androidx.lifecycle.LiveData<java.lang.String> ViewModelTestErrorMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelServerNameError(androidx.lifecycle.LiveData<java.lang.String> ViewModelServerNameError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTestButtonEnabled(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelTestButtonEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so changes arriving during this pass set fresh bits
        // and trigger a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CUIServerSettingsDetailViewModel viewModel = mViewModel;
        // Nonzero when the view model was replaced (bit 5) or a full rebind was requested (bit 6).
        long viewModelDirty = dirtyFlags & 0x60L;
        int qrCodeHeight = 0;
        int qrCodeWidth = 0;
        if (viewModelDirty != 0) {
            // The QR code is sized from the image view's layout parameters as they stand now, and
            // only when the view model or a full rebind is pending.
            qrCodeHeight = qrCode.getLayoutParams().height;
            qrCodeWidth = qrCode.getLayoutParams().width;
        }
        CUIServerSettingsDetailFragmentArgs viewModelFragmentArgs = null;
        CUIIServer viewModelFragmentArgsServer = null;
        boolean serverIsNull = false;
        Bitmap viewModelGenerateQRCode = null;
        CUITextWatcher viewModelServerNameTextWatcher = null;
        CUITextWatcher viewModelUrlTextWatcher = null;
        String viewModelServerURL = null;
        String serverOAuthURL = null;
        String serverTenant = null;
        String serverNameValue = null;
        boolean notTesting = false;
        boolean testing = false;
        boolean notSucceeded = false;
        boolean notFailed = false;
        String viewModelServerURLErrorGetValue = null;
        boolean hasServerURLError = false;
        String viewModelTestErrorMessageGetValue = null;
        String viewModelServerNameErrorGetValue = null;
        boolean hasServerNameError = false;
        boolean viewModelTestButtonEnabledGetValue = false;

        // 0x7f spans bits 0-6, so this block reads nothing when no source changed.
        if ((dirtyFlags & 0x7fL) != 0) {
            if (viewModelDirty != 0) {
                if (viewModel != null) {
                    // With a null view model all of these stay null, and the views below are then
                    // bound to null values.
                    viewModelFragmentArgs = viewModel.getFragmentArgs();
                    viewModelServerNameTextWatcher = viewModel.getServerNameTextWatcher();
                    viewModelGenerateQRCode = viewModel.generateQRCode(qrCodeWidth, qrCodeHeight);
                    viewModelUrlTextWatcher = viewModel.getUrlTextWatcher();
                    viewModelServerURL = viewModel.getServerURL();
                }
                if (viewModelFragmentArgs != null) {
                    viewModelFragmentArgsServer = viewModelFragmentArgs.getServer();
                }
                if (viewModelFragmentArgsServer != null) {
                    serverOAuthURL = viewModelFragmentArgsServer.getOAuthURL();
                    serverTenant = viewModelFragmentArgsServer.getTenant();
                    serverNameValue = viewModelFragmentArgsServer.getName();
                }
                serverIsNull = viewModelFragmentArgsServer == null;
                // For a present server, request the checks further down: 0x80 for the OAuth URL,
                // 0x2000 and 0x200000 for the basic-server check, 0x20000 for the MDM check and
                // 0x80000 for the clearing-data check.
                if (serverIsNull) {
                    dirtyFlags |= 0x100L | 0x4000L | 0x40000L | 0x100000L | 0x400000L;
                }
                else {
                    dirtyFlags |= 0x80L | 0x2000L | 0x20000L | 0x80000L | 0x200000L;
                }
            }
            // 0x61 adds bit 0, the testing-state LiveData, to the view-model bits; the LiveData
            // blocks below use 0x62, 0x64, 0x68 and 0x70 in the same way.
            if ((dirtyFlags & 0x61L) != 0) {
                MutableLiveData<CUITestingConnectionState> viewModelTestingConnectionState = null;
                if (viewModel != null) {
                    viewModelTestingConnectionState = viewModel.getTestingConnectionState();
                }
                // Registering slot 0 replaces any observer on a previous LiveData instance, and a
                // null argument removes it.
                updateLiveDataRegistration(0, viewModelTestingConnectionState);
                CUITestingConnectionState viewModelTestingConnectionStateGetValue = null;
                if (viewModelTestingConnectionState != null) {
                    viewModelTestingConnectionStateGetValue = viewModelTestingConnectionState.getValue();
                }
                // A null state counts as none of the three: notTesting, notSucceeded and notFailed
                // are true and testing is false. With FAILED, notFailed turns false and the other
                // three keep those values.
                notTesting = viewModelTestingConnectionStateGetValue != CUITestingConnectionState.TESTING;
                notSucceeded = viewModelTestingConnectionStateGetValue != CUITestingConnectionState.SUCCEEDED;
                notFailed = viewModelTestingConnectionStateGetValue != CUITestingConnectionState.FAILED;
                testing = viewModelTestingConnectionStateGetValue == CUITestingConnectionState.TESTING;
            }
            if ((dirtyFlags & 0x62L) != 0) {
                LiveData<String> viewModelServerURLError = null;
                if (viewModel != null) {
                    viewModelServerURLError = viewModel.getServerURLError();
                }
                updateLiveDataRegistration(1, viewModelServerURLError);
                if (viewModelServerURLError != null) {
                    viewModelServerURLErrorGetValue = viewModelServerURLError.getValue();
                }
                // Any non-null message counts as an error.
                hasServerURLError = viewModelServerURLErrorGetValue != null;
            }
            if ((dirtyFlags & 0x64L) != 0) {
                LiveData<String> viewModelTestErrorMessage = null;
                if (viewModel != null) {
                    viewModelTestErrorMessage = viewModel.getTestErrorMessage();
                }
                updateLiveDataRegistration(2, viewModelTestErrorMessage);
                if (viewModelTestErrorMessage != null) {
                    viewModelTestErrorMessageGetValue = viewModelTestErrorMessage.getValue();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {
                LiveData<String> viewModelServerNameError = null;
                if (viewModel != null) {
                    viewModelServerNameError = viewModel.getServerNameError();
                }
                updateLiveDataRegistration(3, viewModelServerNameError);
                if (viewModelServerNameError != null) {
                    viewModelServerNameErrorGetValue = viewModelServerNameError.getValue();
                }
                hasServerNameError = viewModelServerNameErrorGetValue != null;
            }
            if ((dirtyFlags & 0x70L) != 0) {
                LiveData<Boolean> viewModelTestButtonEnabled = null;
                if (viewModel != null) {
                    viewModelTestButtonEnabled = viewModel.getTestButtonEnabled();
                }
                updateLiveDataRegistration(4, viewModelTestButtonEnabled);
                // safeUnbox turns a missing LiveData or a null value into false, so the test
                // button stays disabled until the LiveData holds true.
                viewModelTestButtonEnabledGetValue = ViewDataBinding.safeUnbox(viewModelTestButtonEnabled != null ? viewModelTestButtonEnabled.getValue() : null);
            }
        }

        // Bit 0x80 is only set for a present server, so here the flag means that server lacks an
        // OAuth URL; the new-server case is settled further down.
        boolean oAuthURLMissing = (dirtyFlags & 0x80L) != 0 && serverOAuthURL == null;
        boolean serverIsMDMServer = false;
        boolean notMDMServer = false;
        boolean basicServer = false;
        boolean hideClearData = false;
        // 0x2a2000 combines the four bits requested for a present server, so this block only runs
        // on view-model passes with a server in the arguments.
        if ((dirtyFlags & 0x2a2000L) != 0) {
            if (viewModel != null) {
                viewModelFragmentArgs = viewModel.getFragmentArgs();
            }
            if (viewModelFragmentArgs != null) {
                viewModelFragmentArgsServer = viewModelFragmentArgs.getServer();
            }
            if ((dirtyFlags & 0x20000L) != 0) {
                if (viewModelFragmentArgsServer != null) {
                    serverIsMDMServer = viewModelFragmentArgsServer.isMDMServer();
                }
                notMDMServer = !serverIsMDMServer;
            }
            if ((dirtyFlags & 0x202000L) != 0) {
                // The server is present whenever this runs, since both bits in 0x202000 are only
                // set for a non-null server.
                basicServer = CUIServerSettingsExtensionsKt.isBasicServer(viewModelFragmentArgsServer);
                if ((dirtyFlags & 0x200000L) != 0) {
                    // For a basic server, bit 0x400 requests the MDM recheck further down.
                    if (basicServer) {
                        dirtyFlags |= 0x400L;
                    }
                    else {
                        dirtyFlags |= 0x200L;
                    }
                }
            }
            if ((dirtyFlags & 0x80000L) != 0) {
                // hideClearData is true unless the server reports support for clearing data.
                hideClearData = !(viewModelFragmentArgsServer != null ? viewModelFragmentArgsServer.supportsClearingData() : false);
            }
        }

        String testingSuccessTextValue = null;
        String serverUrlHint = null;
        boolean newOrNotMDMServer = false;
        boolean newOrBasicServer = false;
        if ((dirtyFlags & 0x60L) != 0) {
            // a new server (no server in the fragment args) shows the simple layout
            if (serverIsNull) {
                oAuthURLMissing = true;
            }
            // Example: with no server both flags are true; for a present server that is basic but
            // MDM, newOrBasicServer is true and newOrNotMDMServer is false.
            newOrBasicServer = serverIsNull ? true : basicServer;
            newOrNotMDMServer = serverIsNull ? true : notMDMServer;
            if (serverIsNull) {
                hideClearData = true;
            }
            dirtyFlags |= oAuthURLMissing ? 0x1000L : 0x800L;
            dirtyFlags |= newOrBasicServer ? 0x10000L : 0x8000L;
            // A new server or one without an OAuth URL shows configuration_valid on success,
            // otherwise server_connection_ok; the URL field hint is server_url for new or basic
            // servers and server_ion_url for the rest.
            testingSuccessTextValue = testingSuccessText.getResources().getString(oAuthURLMissing ? R.string.configuration_valid : R.string.server_connection_ok);
            serverUrlHint = mboundView6.getResources().getString(newOrBasicServer ? R.string.server_url : R.string.server_ion_url);
        }
        else {
            // Only read inside a 0x60 pass, so this reset never reaches the view.
            hideClearData = false;
        }

        // from here on notMDMServer only holds for a basic server
        if ((dirtyFlags & 0x400L) != 0) {
            // Bit 0x400 is only set for a present basic server, so this recomputes the negated
            // isMDMServer of that server.
            notMDMServer = !(viewModelFragmentArgsServer != null ? viewModelFragmentArgsServer.isMDMServer() : serverIsMDMServer);
        }
        // Bit 0x200000 is set only for a present server, so every other case is forced to false.
        if ((dirtyFlags & 0x200000L) == 0 || !basicServer) {
            notMDMServer = false;
        }
        boolean serverUrlEditable = false;
        if ((dirtyFlags & 0x60L) != 0) {
            // Example: a new server gets an editable URL, and so does a present basic non-MDM
            // server; a non-basic or MDM server gets a read-only URL.
            serverUrlEditable = serverIsNull ? true : notMDMServer;
        }

        // These views change only on view-model or full-rebind passes, so LiveData updates alone
        // never rewrite their text, hints or enabled state.
        if ((dirtyFlags & 0x60L) != 0) {
            CUIBindingAdaptersKt.bindIsGone(this.clearData, hideClearData);
            // Slot 1's flag and serverName's enabled state both follow newOrNotMDMServer, so they
            // always change together.
            CUIBindingAdaptersKt.bindIsGone(this.mboundView1, newOrNotMDMServer);
            CUIBindingAdaptersKt.bindIsGone(this.mboundView4, newOrBasicServer);
            this.mboundView6.setHint(serverUrlHint);
            CUIBindingAdaptersKt.bindIsGone(this.mboundView8, newOrBasicServer);
            CUIBindingAdaptersKt.setBitmap(this.qrCode, viewModelGenerateQRCode);
            TextViewBindingAdapter.setText(this.serverName, serverNameValue);
            this.serverName.setEnabled(newOrNotMDMServer);
            CUIBindingAdaptersKt.bindTextWatcher(this.serverName, viewModelServerNameTextWatcher);
            TextViewBindingAdapter.setText(this.serverOauthUrl, serverOAuthURL);
            TextViewBindingAdapter.setText(this.serverTenantId, serverTenant);
            TextViewBindingAdapter.setText(this.serverUrl, viewModelServerURL);
            this.serverUrl.setEnabled(serverUrlEditable);
            CUIBindingAdaptersKt.bindTextWatcher(this.serverUrl, viewModelUrlTextWatcher);
            TextViewBindingAdapter.setText(this.testingSuccessText, testingSuccessTextValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // While TESTING, slot 11 gets false and the test button true; with any other state,
            // including null, the two are reversed. The error and success texts get false only for
            // FAILED and SUCCEEDED respectively.
            CUIBindingAdaptersKt.bindIsInvisible(this.mboundView11, notTesting);
            CUIBindingAdaptersKt.bindIsInvisible(this.testConnectionButton, testing);
            CUIBindingAdaptersKt.bindIsInvisible(this.testingErrorText, notFailed);
            CUIBindingAdaptersKt.bindIsInvisible(this.testingSuccessText, notSucceeded);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // Error display is enabled exactly when a message is present, and the message,
            // possibly null, is then handed to bindError.
            this.mboundView2.setErrorEnabled(hasServerNameError);
            CUIBindingAdaptersKt.bindError(this.mboundView2, viewModelServerNameErrorGetValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            // Same pattern for the URL field in slot 6.
            this.mboundView6.setErrorEnabled(hasServerURLError);
            CUIBindingAdaptersKt.bindError(this.mboundView6, viewModelServerURLErrorGetValue);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            // Follows the LiveData alone; the testing state does not feed this enabled flag.
            this.testConnectionButton.setEnabled(viewModelTestButtonEnabledGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // The test error text is updated from its LiveData independently of the FAILED state
            // that governs its visibility.
            TextViewBindingAdapter.setText(this.testingErrorText, viewModelTestErrorMessageGetValue);
        }
    }
    // Bits 0-4 track the view model's LiveData fields, bit 5 the view model and bit 6 a full rebind;
    // higher bits are derived while executing the bindings.
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
