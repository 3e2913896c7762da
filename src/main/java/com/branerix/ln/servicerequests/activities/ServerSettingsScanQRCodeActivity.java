/*
 * Checks that a scanned QR code holds server settings for this app, and rebuilds the screen when
 * the night mode changes. validateServerQRCode reads the first barcode's text as JSON and accepts
 * it only when its redirect URI and client name fit this Android app; each rejection shows a toast
 * and returns false.
 */
package com.branerix.ln.servicerequests.activities;

import android.content.res.Configuration;
import android.widget.Toast;

import com.branerix.android.commonui.barcodescanner.core.CUIBarcode;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult;
import com.branerix.android.commonui.serversettings.CUIServerSettingsScanQRCodeActivity;
import com.branerix.android.commonui.tooltip.CUITooltipConfig;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.utilities.Utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that scans a QR code specific to server settings usage
 */
public class ServerSettingsScanQRCodeActivity extends CUIServerSettingsScanQRCodeActivity {

    @Override
    public boolean validateServerQRCode(CUIBarcodeDecodingResult cuiBarcodeDecodingResult, Function4<? super CUITooltipConfig.Type, ? super String, ? super Integer, ? super Integer, Unit> messageCallback) {
        Utils.trackLogThread("ServerSettingsScanQRCodeActivity Created");
        final CUIBarcode[] barcodes = cuiBarcodeDecodingResult.getDetectedBarcodes();
        if(barcodes!=null) {
            try {
                String rawValue = barcodes[0].getText();
                // Non-JSON text, or a missing "ru" or "cn" key, throws JSONException, which the
                // catch below turns into a toast and false.
                JSONObject jsonObject = new JSONObject(rawValue);
                String redirectUri = jsonObject.getString("ru");
                String clientName = jsonObject.getString("cn");
                Utils.trackLogThread( "QR code info  " + jsonObject.toString());
                // The redirect URI is matched ignoring case, but "Android" must appear with that
                // exact case, so "cn":"Android Phone" passes while "cn":"android phone" fails.
                if (redirectUri.equalsIgnoreCase("com.branerix.LN.ServiceRequests://oidc_callback") && (clientName.contains("Android"))) {
                    return true;
                } else {
                    Toast.makeText(this, getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show();
        }
        // Reached by every rejected path after its toast.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night bits of uiMode are kept, so the activity is recreated when night mode is
        // on or off, and an undefined mode is ignored.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                recreate();
                break;
        }
    }

}
