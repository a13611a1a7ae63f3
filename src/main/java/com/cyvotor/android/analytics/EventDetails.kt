/*
 * Holds one analytics event's name, a mutable property map and a metric list. withProperties
 * copies key/value pairs into the map and returns the same instance, so calls chain before
 * logging.
 */
package com.cyvotor.android.analytics

/**
 * An analytics event: its name and the properties logged with it.
 */
class EventDetails(name: EventName) {

    val eventName: EventName = name

    val properties: HashMap<String, Any?> = HashMap()

    val eventMetricsList: ArrayList<EventMetric> = ArrayList()

    fun withProperties(eventProperties: List<EventProperty>): EventDetails {
        for (property in eventProperties) {
            // A property whose key is already present overwrites the earlier value.
            properties[property.key] = property.value
        }
        return this
    }

    override fun toString(): String {
        return "EventDetails(eventName=$eventName, properties=$properties, eventMetricsList=$eventMetricsList)"
    }

    class EventMetric(val name: String?, val value: Any?) {
        override fun toString(): String {
            return "$name=$value"
        }
    }
}
