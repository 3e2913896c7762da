/*
 * An interface that declares no methods, so implementing it requires nothing.
 */
package com.branerix.ln.servicerequests.httphelper;

public interface ApiService {
}
