package com.cyvotor.android.events

class PostLoginCommunitiesEvent(val requestId: String, val id: Int, val name: String) {
    // the id of the community that was picked
    val communityId: Int
        get() = id
}
