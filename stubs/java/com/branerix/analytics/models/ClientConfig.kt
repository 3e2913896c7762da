/*
 * Stand-in for the analytics client library: the client's configuration.
 */
package com.branerix.analytics.models

data class ClientConfig(
    val appName: String,
    val serverUrl: String,
    val debug: Boolean,
    val proxyUrl: String?,
    val apiKey: String
)
