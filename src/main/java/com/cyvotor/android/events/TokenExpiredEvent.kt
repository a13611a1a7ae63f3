/*
 * Event class with no payload; its type alone carries meaning.
 */
package com.cyvotor.android.events

class TokenExpiredEvent
