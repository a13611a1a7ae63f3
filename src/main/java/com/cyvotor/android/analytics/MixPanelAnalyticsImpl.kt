/*
 * Sends app analytics to Mixpanel through one MixpanelAPI instance, obtained at construction with
 * the configured token and shared by every method. storeUserProfile ties the current anonymous
 * distinct id to the user id and writes people properties. setSuperProperties registers properties
 * that Mixpanel attaches to later events. logEvent builds a JSON payload from an event's metrics
 * and properties and tracks it, and stop flushes queued data.
 */
package com.cyvotor.android.analytics

import android.app.Application
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.notNullOrEmpty
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.StringsHelper
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

class MixPanelAnalyticsImpl(application: Application)
    : Analytics {

    val TAG: String = "Analytics"

    var mixpanelApi: MixpanelAPI

    init {
        mixpanelApi = MixpanelAPI.getInstance(application, ConfigHelper.mixPanelToken)
    }

    override fun storeUserProfile(user: Author?) {
        if (user == null) {
            Logger.i(TAG, "storeUserProfile user is null")
        } else {
            Logger.i("storeUserProfile. userId:%s", user.id.toString())
            // The alias runs before identify, so events recorded under the earlier anonymous
            // distinct id map to the user id.
            mixpanelApi.alias(user.id.toString(), mixpanelApi.distinctId)
            mixpanelApi.identify(user.id.toString())
            mixpanelApi.people.identify(user.id.toString())
            mixpanelApi.people.set(EventProperty.UserProperty.USERNAME, user.username)
            mixpanelApi.people.set("\$first_name", user.username)
            mixpanelApi.people.set(EventProperty.UserProperty.IS_READ_ONLY, user.readOnlyAccess)
            mixpanelApi.people.initPushHandling(ConfigHelper.getGoogleProject())
        }
    }

    override fun setSuperProperties(eventProperties: List<EventProperty>) {
        for (p in eventProperties) {
            // Each property gets its own JSONObject and registration, so a property named "Plan"
            // is registered as "$plan".
            val jsonObject = JSONObject()
            jsonObject.put(getMixpanelFormattedPropertyName(p.key), p.value)
            mixpanelApi.registerSuperProperties(jsonObject)
        }
    }

    override fun logEvent(eventDetails: EventDetails) {
        try {
            Logger.i(TAG, String.format("logEvent event: %s", eventDetails))
            val jsonObject = JSONObject()

            // Metrics with a null or empty name are dropped, and every metric value is sent as a
            // string.
            eventDetails.eventMetricsList
                    .filter { it.name?.isNotEmpty() == true }
                    .forEach { jsonObject.put(it.name, it.value.toString()) }
            for ((key, value) in eventDetails.properties) {
                key.notNullOrEmpty {
                    // Skip null values and strings that literally read "null"
                    if (value is String) {
                        if (value.contentEquals("null")) {
                            return@notNullOrEmpty
                        }
                    } else if (value == null) {
                        return@notNullOrEmpty
                    }
                    // Property keys get the same "$"-prefixed lowercase form as super properties.
                    jsonObject.put(getMixpanelFormattedPropertyName(key), value)
                }
            }
            mixpanelApi.track(StringsHelper.getCapitalizedFirstCharacterOfEachWord(eventDetails.eventName.toString()), jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun stop() {
        mixpanelApi.flush()
    }

    private fun getMixpanelFormattedPropertyName(propertyName: String): String {
        // For example, "UserId" becomes "$userid". toLowerCase follows the device's default
        // locale.
        return String.format("\$%s", propertyName.toLowerCase())
    }
}
