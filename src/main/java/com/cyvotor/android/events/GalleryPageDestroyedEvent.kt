/*
 * Event carrying the position of a gallery page that was destroyed.
 */
package com.cyvotor.android.events

class GalleryPageDestroyedEvent(val position: Int)
