package com.dradadex.ai

internal data class TabSpec(val title: String, val icon: IconKind)
