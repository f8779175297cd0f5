/*
 * Pairs the parsed requests with whether loading them succeeded, so a failed load and an empty
 * list can be told apart.
 */
package com.tornelia.icedroidplus.core.fragments

import com.tornelia.icedroidplus.core.domain.RequestInfo

data class LoadedRequests(val requests: List<RequestInfo>, val success: Boolean)
