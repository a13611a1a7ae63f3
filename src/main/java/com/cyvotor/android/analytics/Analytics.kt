package com.cyvotor.android.analytics

import com.cyvotor.android.api.model.Author

/**
 * Analytics tracker of the app (implemented by [MixPanelAnalyticsImpl]).
 */
interface Analytics {

    fun storeUserProfile(user: Author?)

    fun setSuperProperties(eventProperties: List<EventProperty>)

    fun logEvent(eventDetails: EventDetails)

    fun stop()
}
