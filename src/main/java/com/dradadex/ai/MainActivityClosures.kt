package com.dradadex.ai

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** The "The closures no other issue names" job; its bodies come with that issue. */
private const val JOB = "The closures no other issue names"

internal fun MainActivity.Companion.lambda7Body(
    ref0: Ref.ObjectRef<*>,
    flag0: Ref.BooleanRef,
    ref1: Ref.ObjectRef<*>,
    activity: MainActivity,
    flag1: Ref.BooleanRef,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.lambda68Body(
    text0: EditText,
    text1: EditText,
    text2: EditText,
    text3: EditText,
    ref0: Ref.ObjectRef<*>,
    ref1: Ref.ObjectRef<*>,
    activity: MainActivity,
    function: (Any?) -> Any?, text4: EditText, dialog0: Dialog, dialog1: Dialog,
) {
    if (ref1.element != null) return
    val payload = JSONObject().put("type", ref0.element)
    listOf("name" to text0, "age" to text1, "appearance" to text2, "costume" to text3, "personality" to text4).forEach { (k, e) -> payload.put(k, e.text.toString().trim()) }
    if (payload.optString("name").isBlank()) return activity.showMessage(activity.t("请填写角色名"))
    ref1.set(payload)
    activity.sendAction("role.aiCreate", payload, onFailure = { ref1.set(null); activity.showMessage(it) }) { result ->
        ref1.set(null)
        val role = result.optJSONArray("jobs")?.optJSONObject(0)?.optJSONObject("result")
        if (role != null && dialog1.isShowing) { function(role); dialog0.dismiss() }
    }
}

internal fun MainActivity.Companion.lambda737Body(
    activity: MainActivity,
    edit: EditText,
    ref0: Ref.ObjectRef<*>,
    ref1: Ref.ObjectRef<*>,
    dialog: Dialog,
    ref2: Ref.ObjectRef<*>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.lambda745Body(
    text0: String,
    activity: MainActivity,
    flag: Boolean,
    text1: String,
    text2: String,
    count: Int,
    text3: String,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.lambda526Body(
    flag0: Ref.BooleanRef,
    flag1: Ref.BooleanRef,
    ref0: Ref.ObjectRef<*>,
    dialog: DradaDexDialog,
    activity: MainActivity,
    text0: String,
    textView: TextView,
    text1: String,
    text2: String,
    set: Set<*>,
    list: List<*>,
    layout: LinearLayout,
    ref1: Ref.ObjectRef<*>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onDialogJsonResult(
    flag: Ref.BooleanRef,
    label: TextView,
    dialog: DradaDexDialog,
    activity: MainActivity,
    text: String,
    names: Set<*>,
    items: List<*>,
    layout: LinearLayout,
    firstRef: Ref.ObjectRef<*>,
    otherFlag: Ref.BooleanRef,
    thirdRef: Ref.ObjectRef<*>,
    response: JSONObject,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.flattenSelectedSourceFilesAsync(
    activity: MainActivity,
    firstText: String,
    firstField: EditText,
    secondField: EditText,
    secondText: String,
): Unit = activity.pickContent(firstText) { uri ->
    // The import form's file: its text fills the text field (its name kept as the import's source),
    // and its name the title while that is still the default one.
    val bytes = uri?.let { runCatching { activity.contentResolver.openInputStream(it)!!.use { s -> s.readBytes() } }.getOrNull() }
    when {
        uri == null -> Unit
        bytes == null -> activity.showMessage(activity.t("文件读取失败"))
        bytes.size > MAX_IMPORT_BYTES -> activity.showMessage(activity.t("文本过长，请分段处理"))
        else -> {
            secondField.setText(bytes.toString(Charsets.UTF_8))
            secondField.tag = uri.lastPathSegment.orEmpty()
            if (firstField.text.isBlank() || firstField.text.toString() == secondText) firstField.setText(secondField.tag.toString().substringAfterLast('/').substringBeforeLast('.'))
        }
    }
}

internal fun MainActivity.Companion.editTheSelectedOutputFileAsync(
    activity: MainActivity,
    firstText: String,
    firstField: EditText,
    secondField: EditText,
    secondText: String,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.runLambda398(
    activity: MainActivity,
    json: JSONObject,
    project: MovieProject,
    dialog: AlertDialog,
    layout: LinearLayout,
    editText: EditText,
    view: View?,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.runLambda502(
    firstEditText: EditText,
    secondEditText: EditText,
    text: String,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    callback: Function6<*, *, *, *, *, *, *>,
    activity: MainActivity,
    thirdEditText: EditText,
    dialog: Dialog,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.runLambda461(
    editText: EditText,
    flagRef: Ref.BooleanRef,
    objectRef: Ref.ObjectRef<*>,
    activity: MainActivity,
    firstValue: Int,
    secondValue: Int,
    layout: LinearLayout,
    view: View?,
    hasFocus: Boolean,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.`$r8$lambda$3HAQU0oyTarTv2aCb_gn5uoDzfA`(
    f0: Set<*>,
    f1: String,
    f2: TextView,
    f3: List<*>,
    f4: TextView,
    f5: MainActivity,
    f6: Int,
    view: View,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.`$r8$lambda$ouGB88ZuV13Hnwsrms2nphGdta0`(
    f0: Ref.ObjectRef<*>,
    f1: String,
    f2: TextView,
    f3: Function1<*, *>,
    f4: List<*>,
    f5: Int,
    f6: MainActivity,
    view: View,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.`$r8$lambda$iY6_24TFC_BYTHZ3ZKtbG4r4blk`(
    f0: DradaDexDialog,
    f1: List<*>,
    f2: View,
    f3: FrameLayout,
    f4: MainActivity,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.lambda631Body(
    ref0: Ref.ObjectRef<*>,
    text: String,
    textView: TextView,
    function: (Any?) -> Any?, list: List<*>, index: Int, activity: MainActivity, v: View,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.lambda723Body(
    activity: MainActivity,
    text0: String,
    text1: String,
    text2: String,
    text3: String,
    count: Int,
    text4: String,
    text5: String,
    text6: String,
    text7: String,
    text8: String,
    edit: EditText,
    text9: String,
    function: (Any?) -> Any?, p1: Dialog, p2: LinearLayout,
): Unit = throw NotImplementedError(JOB)
