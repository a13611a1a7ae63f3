/*
 * Mutable push payload with body and title text, campaign and content identifiers, a campaign type
 * and room and token strings; all fields start null.
 */
package com.cyvotor.android.api.model

class PushNotification {
    var body: String? = null
    var title: String? = null
    var campaignId: Int? = null
    var contentId: String? = null
    var communityId: String? = null
    var campaignType: PushCampaignType? = null
    var twillioRoom: String? = null
    var twillioToken: String? = null
}
