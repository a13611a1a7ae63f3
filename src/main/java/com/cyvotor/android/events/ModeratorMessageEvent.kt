/*
 * Event wrapping one non-null moderator message bean.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.ModeratorMessageBean

class ModeratorMessageEvent(val moderatorMessage: ModeratorMessageBean)
