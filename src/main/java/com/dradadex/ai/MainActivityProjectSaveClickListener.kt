package com.dradadex.ai

import android.view.View
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivityProjectSaveClickListener(private val project: MovieProject, private val flagRef: Ref.BooleanRef, private val activity: MainActivity, private val editText: EditText, private val firstRef: Ref.ObjectRef<*>, private val secondRef: Ref.ObjectRef<*>, private val thirdRef: Ref.ObjectRef<*>, private val fourthRef: Ref.ObjectRef<*>, private val fifthRef: Ref.ObjectRef<*>, private val sixthRef: Ref.ObjectRef<*>, private val seventhRef: Ref.ObjectRef<*>, private val eighthRef: Ref.ObjectRef<*>, private val ninthRef: Ref.ObjectRef<*>, private val dialog: DradaDexDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Same values as the 513 wrapper in the same order, plus the clicked view. Keep both
        // argument lists in step when changing either.
        MainActivity.onProjectSaveClick(this.project, this.flagRef, this.activity, this.editText, this.firstRef, this.secondRef, this.thirdRef, this.fourthRef, this.fifthRef, this.sixthRef, this.seventhRef, this.eighthRef, this.ninthRef, this.dialog, view);
    }
}
