/*
 * Event carrying the Uri of the updated profile image.
 */
package com.cyvotor.android.events

import android.net.Uri

class ProfileImageUpdated(val imageUri: Uri)
