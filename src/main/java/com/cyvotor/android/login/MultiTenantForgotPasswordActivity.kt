package com.cyvotor.android.login

/**
 * Forgot Password screen opened from the multi-tenant password login.
 */
class MultiTenantForgotPasswordActivity : ForgotPasswordActivity()
