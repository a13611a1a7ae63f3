/*
 * Lists the voting modes a content item can use: none, like or rating.
 */
package com.cyvotor.android.api.model

enum class ContentVotingType {
    DISABLED, LIKE, RATING
}
