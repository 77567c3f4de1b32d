package com.dradadex.ai

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/*
 * Closure targets that serve several screens: a role's AI creation in the resource editor, the import
 * form's text file, a shot's reference checkboxes, and the speech selector's rows.
 */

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

/** A multi-select row (f2, item f6 of f3, id f1) is ticked or not: the set f0 follows it and f4 counts the chosen. */
internal fun MainActivity.Companion.`$r8$lambda$3HAQU0oyTarTv2aCb_gn5uoDzfA`(
    f0: Set<*>,
    f1: String,
    f2: TextView,
    f3: List<*>,
    f4: TextView,
    f5: MainActivity,
    f6: Int,
    view: View,
) {
    @Suppress("UNCHECKED_CAST")
    val chosen = f0 as MutableSet<String>
    if (f6 !in f3.indices) return
    if ((f2 as? CompoundButton)?.isChecked ?: (f1 !in chosen)) chosen += f1 else chosen -= f1
    f4.text = f5.t("参照物") + if (chosen.isEmpty()) "" else " · " + f5.t("已选 %1 个").replace("%1", "${chosen.size}")
}

internal fun MainActivity.Companion.`$r8$lambda$ouGB88ZuV13Hnwsrms2nphGdta0`(
    f0: Ref.ObjectRef<*>,
    f1: String,
    f2: TextView,
    f3: Function1<*, *>,
    f4: List<*>,
    f5: Int,
    f6: MainActivity,
    view: View,
): Unit = pickRow(f0, f4.getOrNull(f5), f1, f2) { f3.call(it) }

internal fun MainActivity.Companion.`$r8$lambda$iY6_24TFC_BYTHZ3ZKtbG4r4blk`(
    f0: DradaDexDialog,
    f1: List<*>,
    f2: View,
    f3: FrameLayout,
    f4: MainActivity,
) {
    if (!f0.isShowing || f1.isEmpty()) return
    val row = (f2 as? ViewGroup)?.let { list -> (0 until list.childCount).map(list::getChildAt).firstOrNull { it.isSelected } } ?: return
    f3.scrollTo(0, row.top)
}

/**
 * A single-choice picker's row is chosen (lambda631Body, and the typed-value row through
 * ouGB88ZuV13Hnwsrms2nphGdta0): the selection cell takes the option's code (an option is a
 * code-to-title pair; outside the options, the row's own text), the row is marked, the callback gets it.
 */
private fun pickRow(selection: Ref.ObjectRef<*>, option: Any?, text: String, row: TextView, onPick: (Any?) -> Any?) {
    val value = (option as? Pair<*, *>)?.first ?: text
    selection.set(value)
    (row.parent as? ViewGroup)?.let { list -> (0 until list.childCount).map(list::getChildAt) }?.forEach { (it as? TextView)?.takeIf { it.isSelected }?.run { isSelected = false; setTextColor(Theme.text) } }
    row.isSelected = true
    row.setTextColor(Theme.gold)
    onPick(value)
}

internal fun MainActivity.Companion.lambda631Body(
    ref0: Ref.ObjectRef<*>,
    text: String,
    textView: TextView,
    function: (Any?) -> Any?, list: List<*>, index: Int, activity: MainActivity, v: View,
): Unit = pickRow(ref0, list.getOrNull(index), text, textView, function)
