/*
 * Gives subclasses an ApiService built once per instance from the given context.
 */
package com.renrovio.evterel.common.domain

import android.content.Context

open class RestClient(context: Context) {
    var restClient: ApiService = ApiUtils.getApiService(context)
}
