/*
 * Event class carrying a mutable AvailableDateTime chosen for a session.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.AvailableDateTime

class SelectedSessionDateEvent(var availableTime: AvailableDateTime)
