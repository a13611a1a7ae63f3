/*
 * Event carrying the updated user profile as a non-null Author.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.Author

class ProfileInfoUpdated(val user: Author)
