/*
 * Event carrying whether content is currently loading.
 */
package com.cyvotor.android.events

class LoadingContentEvent(val isLoading: Boolean)
