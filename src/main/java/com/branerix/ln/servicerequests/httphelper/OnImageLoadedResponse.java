/*
 * Main-thread callbacks from loadImage: loaded bitmap, offline failure, or load failure.
 */
package com.branerix.ln.servicerequests.httphelper;

import android.graphics.Bitmap;

public interface OnImageLoadedResponse {

    void onImageLoaded(Bitmap bitmap, ResponseData responseData);

    void onErrorCallback();

    void onLoadFailed(ResponseData responseData);
}
