package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityNextOrdersPageAction(
    val load: Ref.ObjectRef<*>,
    val loading: Ref.BooleanRef,
    val error: Ref.ObjectRef<*>,
    val activity: MainActivity,
    val hasMore: Ref.BooleanRef
) : () -> Any? {
        /**
         * loading and hasMore are shared, so results written through them outlive this call.
         */
        override fun invoke(): Any? = MainActivity.loadNextOrdersPage(load, loading, error, activity, hasMore)
    }
