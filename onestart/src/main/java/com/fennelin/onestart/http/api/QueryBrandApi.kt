/*
 * Request to car/query-brand with signing headers; Bean describes a brand by id, name and
 * logoPath, all nullable and assignable only inside Bean.
 */
package com.fennelin.onestart.http.api

class QueryBrandApi : BaseHeaderApi() {
    override fun getRequestApi(): String {
        return "car/query-brand"
    }

    class Bean {
        var id: Int? = null
            private set
        var name: String? = null
            private set
        var logoPath: String? = null
            private set
    }
}
