package com.branerix.ln.servicerequests.httphelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client of the document store for a base URL.
 */
public class IDMApiClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient(String baseUrl) {
        // IDMApiUtil computes the base URL anew on every call, so the client is rebuilt when the
        // server changes.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Scalars come first: the search query is sent as a plain String body, which Gson
            // would otherwise wrap in quotes.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
