/*
 * Request to system/feedbackSubmit with signing headers, under the shared http/v1/api prefix.
 */
package com.fennelin.onestart.http.api

class FeedbackApi:BaseHeaderApi() {

    override fun getRequestApi(): String = "system/feedbackSubmit"
}
