package com.cyvotor.android.login

/**
 * Which step of the multi-tenant login a login screen serves.
 * Passed between the login screens as the "loginType" extra (its name).
 */
enum class LoginType {
    MULTI_TENANT_MAGIC_LINK,
    MULTI_TENANT_MAGIC_LINK_MULTIPLE_COMMUNITIES,
    MULTI_TENANT_PASSWORD_MULTIPLE_COMMUNITIES,
    MULTI_TENANT_PASSWORD_ONE_COMMUNITY,
    MULTI_TENANT_USERNAME
}
