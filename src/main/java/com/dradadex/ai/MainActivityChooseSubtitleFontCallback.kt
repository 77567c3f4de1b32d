package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityChooseSubtitleFontCallback(private val activity: MainActivity, private val firstRef: Ref.ObjectRef<*>, private val secondRef: Ref.ObjectRef<*>, private val thirdRef: Ref.ObjectRef<*>, private val firstMap: Map<*, *>, private val secondMap: Map<*, *>, private val thirdMap: Map<*, *>, private val fourthRef: Ref.ObjectRef<*>, private val fifthRef: Ref.ObjectRef<*>, private val sixthRef: Ref.ObjectRef<*>, private val seventhRef: Ref.ObjectRef<*>) : Function1<String, Any?> {
    override fun invoke(text: String): Any? {
        // text is the only per-call input and goes last. The three maps and seven Refs are fixed
        // when this wrapper is built.
        return MainActivity.chooseSubtitleFont(this.activity, this.firstRef, this.secondRef, this.thirdRef, this.firstMap, this.secondMap, this.thirdMap, this.fourthRef, this.fifthRef, this.sixthRef, this.seventhRef, text);
    }
}
