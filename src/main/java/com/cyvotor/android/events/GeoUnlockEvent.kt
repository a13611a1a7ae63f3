/*
 * Event carrying the nullable id involved in a geo unlock.
 */
package com.cyvotor.android.events

class GeoUnlockEvent(val id: String?)
