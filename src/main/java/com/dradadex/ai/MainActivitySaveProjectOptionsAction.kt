package com.dradadex.ai

import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivitySaveProjectOptionsAction(private val project: MovieProject, private val flagRef: Ref.BooleanRef, private val activity: MainActivity, private val editText: EditText, private val firstRef: Ref.ObjectRef<*>, private val secondRef: Ref.ObjectRef<*>, private val thirdRef: Ref.ObjectRef<*>, private val fourthRef: Ref.ObjectRef<*>, private val fifthRef: Ref.ObjectRef<*>, private val sixthRef: Ref.ObjectRef<*>, private val seventhRef: Ref.ObjectRef<*>, private val eighthRef: Ref.ObjectRef<*>, private val ninthRef: Ref.ObjectRef<*>, private val dialog: DradaDexDialog) : Function0<Any?> {
    override fun invoke(): Any? {
        // Takes the same fourteen values as the 512 click listener but needs no view. flagRef is
        // shared, so its value persists between calls.
        return MainActivity.saveProjectOptions(this.project, this.flagRef, this.activity, this.editText, this.firstRef, this.secondRef, this.thirdRef, this.fourthRef, this.fifthRef, this.sixthRef, this.seventhRef, this.eighthRef, this.ninthRef, this.dialog);
    }
}
