/*
 * Retrofit interface for two POST calls relative to a base URL: a document search and an upload.
 * Each call takes the authorization, content-type and accept headers as arguments.
 */
package com.branerix.ln.servicerequests.httphelper;

import com.branerix.ln.servicerequests.datamodels.IDMCreate;
import com.branerix.ln.servicerequests.datamodels.IdmMainDoc;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface IDMApiService {

  /**
   * The query is fixed, with %24 as an encoded dollar sign, so every search asks for offset 0 and
   * at most 20 items.
   */
  @POST("items/search?%24offset=0&%24limit=20")
  Call<IdmMainDoc> getDocs(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @Header("Accept") String accept, @Body String body);

  @POST("bc?%24checkout=false")
  Call<IdmMainDoc> uploadDocs(@Header("Authorization") String auth, @Header("Content-Type") String contentType, @Header("Accept") String accept, @Body IDMCreate body);
}
