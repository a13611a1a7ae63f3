package com.cyvotor.android.login

/**
 * Forgot Password screen opened from the single-tenant login.
 */
class SingleTenantForgotPasswordActivity : ForgotPasswordActivity()
