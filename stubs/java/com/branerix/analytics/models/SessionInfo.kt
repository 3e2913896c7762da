/*
 * Stand-in for the analytics client library: who a session belongs to.
 */
package com.branerix.analytics.models

data class SessionInfo(val userGuid: String?, val tenantId: String?)
