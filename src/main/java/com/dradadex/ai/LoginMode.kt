package com.dradadex.ai

/**
 * Private to this file, so only code here can use it.
 */
private enum class LoginMode { PHONE, EMAIL }
