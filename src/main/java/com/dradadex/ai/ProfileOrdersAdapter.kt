package com.dradadex.ai

/** The orders screen's adapter; the order-list closures name it by this shorter name. */
typealias ProfileOrdersAdapter = MainActivity.ProfileOrdersScreenAdapter
