/*
 * Payload-free event whose type alone signals that the home view changed.
 */
package com.cyvotor.android.events

class HomeViewChangedEvent
