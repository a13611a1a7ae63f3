package com.cyvotor.android.api.model

class SocialNetwork {
    var provider: String? = null
    var socialUserId: String? = null
}
