/*
 * Reads configuration values from static fields of the host app's generated BuildConfig class,
 * found by reflection under the package name of FCApp.application. Each public getter passes one
 * of the key constants to getBuildConfigValue and turns the result into a String. A failed lookup
 * yields null, so those getters return the text "null". getBaseUrl alone prefers a URL stored
 * through MyPreferences over the BuildConfig value.
 */
package com.cyvotor.android.helper

import android.util.Log

import com.cyvotor.android.FCApp

class ConfigHelper {
    companion object {
        private const val API_URL_CONFIG_KEY = "API_URL"

        private const val MIX_PANEL_TOKEN_CONFIG_KEY = "MIX_PANEL_TOKEN"

        private const val DYNAMIC_API = "DYNAMIC_API"

        private const val DYNAMIC_LOGO = "DYNAMIC_LOGO"

        private const val FUELCYCLE_PACKAGE = "FUELCYCLE_PACKAGE"

        private const val APPDYNAMICS_KEY = "APPDYNAMICS_KEY"

        private const val GOOGLE_PROJECT_NUMBER_CONFIG_KEY = "GOOGLE_PROJECT_NUMBER"

        /**
         * Log tag shared by the logging calls below.
         */
        var TAG = "ConfigHelper"

        // Property forms of getBaseUrl() / getMixPanelToken(), for the callers that read them as properties
        val baseUrl: String
            @JvmName("baseUrlValue") get() = getBaseUrl()
        val mixPanelToken: String
            @JvmName("mixPanelTokenValue") get() = getMixPanelToken()


        // Reads a field of the host app's BuildConfig by reflection
        private fun getBuildConfigValue(fieldName: String): Any? {
            try {
                // With a null application the name becomes "null.BuildConfig", so this throws
                // ClassNotFoundException and the method returns null.
                val clazz = Class.forName(FCApp.application?.packageName + ".BuildConfig")
                val field = clazz.getField(fieldName)
                // The receiver is null because BuildConfig fields are static.
                val fieldValue = field.get(null)
                Logger.i(TAG, "fieldValue: $fieldValue")
                return fieldValue
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            return null
        }

        fun getBaseUrl(): String {
            // A non-null stored dynamic URL wins; only without one does the BuildConfig API_URL
            // apply.
            return MyPreferences.getDynamicUrl() ?: getBuildConfigValue(API_URL_CONFIG_KEY).toString()
        }

        fun getDynamicURLToken(id:String): String {
            val dynamicURL = getBuildConfigValue(DYNAMIC_API).toString()
            // The field acts as a format pattern: "base/%s/x" with id "7" gives "base/7/x".
            return String.format(dynamicURL, id)
        }

        fun getDynamicLogoUrl(id:String): String {
            val dynamicURL = getBuildConfigValue(DYNAMIC_LOGO).toString()
            return String.format(dynamicURL, id)
        }

        fun getMixPanelToken(): String {
            val mixpanelToken = getBuildConfigValue(MIX_PANEL_TOKEN_CONFIG_KEY).toString()
            Log.e(TAG, "mixpanelToken = $mixpanelToken")
            return mixpanelToken
        }

        fun getFuelCyclePackage(): String {
            return getBuildConfigValue(FUELCYCLE_PACKAGE).toString()
        }

        fun getAppDynamicsKey(): String {
            return getBuildConfigValue(APPDYNAMICS_KEY).toString()
        }

        fun getGoogleProject(): String {
            return getBuildConfigValue(GOOGLE_PROJECT_NUMBER_CONFIG_KEY).toString()
        }
    }
}
