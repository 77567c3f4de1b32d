package com.dradadex.ai

/**
 * The two ways the login screen signs in: a phone number or an email address.
 */
enum class LoginMode { PHONE, EMAIL }
