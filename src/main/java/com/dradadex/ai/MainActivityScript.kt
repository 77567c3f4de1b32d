/*
 * Builds one editor dialog per call around a working EditText, a ScriptEditingHistory and a
 * spinner whose backing list is rebuilt from the history after every recorded change. Scene edits,
 * version picks and undo all record the current text before replacing it, while AI answers record
 * afterwards through the recorded callback. The AI tools sheet is created with the editor and
 * dismissed with it; scriptResourceToolDialog finds its prompt field by tag and places its
 * progress row there. Saving writes the server's script back into the form's field.
 */
package com.dradadex.ai

import android.app.Dialog
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import org.json.JSONObject

/*
 * The episode script editor, opened from an episode's form: its scenes duplicated, deleted or
 * moved (SceneTextEditing), its versions in a spinner with undo (ScriptEditingHistory,
 * ScriptHistoryLambda), saved with script.save. Its AI tools, one MainActivityScriptResourceToolAction per
 * ScriptResourceToolTab, run as jobs through the activity's AiSubmissionRegistry with an
 * AiSubmissionRow, the script locked meanwhile: a polish replaces the text it read, another
 * tool's answer may be inserted after it, and a failure opens the prompt failure sheet.
 */

private const val PROMPT_TAG = "script.tool.prompt"

/**
 * A padded, rounded label that runs onClick when tapped; every button in the editor and its tools
 * sheet is one of these.
 */
private fun MainActivity.chip(source: String, onClick: () -> Unit) = SupportUi.label(this, source, 14f, Theme.text).apply {
    setPadding(dp(12), dp(8), dp(12), dp(8))
    background = SupportUi.shape(this@chip, Theme.surface2, 16)
    setOnClickListener { onClick() }
}

/** Lists the history's versions in the spinner (items backs its adapter), the current one selected. */
private fun MainActivity.listVersions(history: ScriptEditingHistory, items: List<*>, spinner: DradaDexSpinner) {
    // items must be the very MutableList backing the spinner's adapter; it is cleared and refilled
    // with one label per version, numbered from 1, so three versions give labels 1 to 3.
    @Suppress("UNCHECKED_CAST")
    (items as MutableList<String>).apply { clear(); history.versions.indices.mapTo(this) { t("版本 %1").replace("%1", "${it + 1}") } }
    (spinner.adapter as ArrayAdapter<*>).notifyDataSetChanged()
    // The newest version is selected; onItemSelected ignores the last position, so this selection
    // never reloads text.
    spinner.setSelection(items.size - 1)
}

/** Opens the episode's script editor on the form's script field, which gets the saved script. */
internal fun MainActivity.showScriptEditor(project: MovieProject, episode: FilmEpisode, script: EditText) {
    val dialog = DradaDexDialog(this)
    // The first version is the script as the form held it when the editor opened.
    val history = ScriptEditingHistory(script.text.toString())
    val input = EditText(this).apply {
        hint = t("剧本正文")
        setText(script.text)
        minLines = 12
        gravity = Gravity.TOP
        setTextColor(Theme.text)
        setHintTextColor(Theme.text3)
    }
    // listVersions mutates this list in place, so it must stay the adapter's instance.
    val items = mutableListOf<String>()
    val spinner = DradaDexSpinner(this).apply { adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, items) }
    val status = SupportUi.label(this, "", 13f, Theme.text2)
    listVersions(history, items, spinner)
    // Records the typed text first so it can be returned to, then the replacement; the cursor is
    // clamped to the new length, so a cursor of 50 in a 30-character text lands at 30.
    fun change(next: String, cursor: Int) {
        history.record(input.text.toString())
        input.setText(next)
        input.setSelection(cursor.coerceIn(0, next.length))
        history.record(next)
        listVersions(history, items, spinner)
    }
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // An older version is loaded through change, so it is recorded again as the latest
            // rather than cutting the history; nothing happens while the input is disabled.
            if (position < items.size - 1 && input.isEnabled) history.versions[position].let { change(it, it.length) }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }
    // A Function0 object so it can be passed as recordVersion to the tool actions; save also calls
    // it so the saved text is a version.
    val recorded = object : Function0<Unit> {
        override fun invoke() { history.record(input.text.toString()); listVersions(history, items, spinner) }
    }
    val tools = DradaDexDialog(this)
    // The tag lets scriptResourceToolDialog find this field from the sheet's decor view and insert
    // its progress row right after it.
    val prompt = EditText(this).apply { hint = t("对 AI 的要求（AI 对话时必填）"); tag = PROMPT_TAG; setTextColor(Theme.text); setHintTextColor(Theme.text3) }
    tools.setContentView(ScrollView(this).apply {
        addView(panel(SupportUi.label(this@showScriptEditor, "AI 工具", 18f, Theme.text), prompt, *MainActivity.ScriptResourceToolTab.entries
            .filter { AiGenerationActions.available(it.action, bootstrap) }
            .map { tab -> chip(tab.title) { MainActivityScriptResourceToolAction(tools, this@showScriptEditor, tab, prompt.text.toString().trim(), input, recorded).invoke() } }
            .toTypedArray()))
    })
    fun scene(action: String) {
        if (!input.isEnabled) return
        // selectionStart can be -1 with no selection, so it is clamped to 0; a null result leaves
        // the text untouched and only reports in status.
        val edit = SceneTextEditing.edit(input.text.toString(), input.selectionStart.coerceAtLeast(0), action)
            ?: return status.setText(t("这一场无法这样调整"))
        change(edit.text, edit.cursor)
    }
    val save = chip("保存") {
        recorded.invoke()
        val text = input.text.toString()
        status.text = t("正在保存…")
        sendAction("script.save", JSONObject().put("movieId", project.id).put("episodeId", episode.id).put("scriptText", text), onFailure = { status.text = it }) { result ->
            script.setText(result.optJSONObject("episode")?.optString("scriptText") ?: text)
            status.text = t("剧本已保存")
        }
    }
    val scenes = listOf("复制场景" to "duplicate", "删除场景" to "delete", "上移" to "up", "下移" to "down").map { (title, action) -> chip(title) { scene(action) } }
    val versions = row(spinner, chip("撤销") { ScriptHistoryLambda(this, history, items, spinner, input, dialog).invoke() })
    (spinner.layoutParams as LinearLayout.LayoutParams).apply { width = 0; weight = 1f }
    val heading = SupportUi.label(this, "编辑剧本", 18f, Theme.text).apply { typeface = Typeface.DEFAULT_BOLD }
    val bar = HorizontalScrollView(this).apply { addView(row(*scenes.toTypedArray(), chip("AI 工具") { if (input.isEnabled) tools.show() }, save)) }
    dialog.setContentView(ScrollView(this).apply { addView(panel(heading, versions, input, bar, status)) })
    // Closing the editor also closes the tools sheet so it cannot outlive the editor.
    dialog.setOnDismissListener { tools.dismiss() }
    dialog.show()
}

/** Undo: the text as typed becomes a version, then the one before it comes back. */
internal fun MainActivity.Companion.onScriptHistoryAction(
    activity: MainActivity,
    history: ScriptEditingHistory,
    items: List<*>,
    spinner: DradaDexSpinner,
    input: EditText,
    dialog: DradaDexDialog,
) {
    if (!dialog.isShowing || !input.isEnabled) return
    // The typed text is recorded before undoing so unsaved typing stays in the history; a null
    // from undo means no earlier version.
    history.record(input.text.toString())
    val previous = history.undo() ?: return activity.showMessage(activity.t("已经是最早的版本"))
    input.setText(previous)
    input.setSelection(previous.length)
    activity.listVersions(history, items, spinner)
}

/**
 * Runs the tab's tool (instruction is the request typed in the tools dialog) on what it reads of
 * the script in editor: the selection for a polish of the selection, the scene at the cursor for the
 * scene tools, else the whole script. recordVersion records the script once an answer changed it.
 */
internal fun MainActivity.Companion.scriptResourceToolDialog(
    dialog: Dialog,
    activity: MainActivity,
    tab: MainActivity.ScriptResourceToolTab,
    instruction: String,
    editor: EditText,
    recordVersion: Function0<*>,
) {
    if (!editor.isEnabled) return activity.showMessage(activity.t("AI 正在处理剧本，请稍候"))
    if (tab == MainActivity.ScriptResourceToolTab.CHAT && instruction.isEmpty()) return activity.showMessage(activity.t("请先写下要问 AI 的问题"))
    val script = editor.text.toString()
    // A backwards selection from 40 to 10 becomes the range 10 to 40; scene tools take the scene
    // around the cursor, other tabs the whole script.
    val (start, end) = when {
        tab == MainActivity.ScriptResourceToolTab.POLISH && editor.hasSelection() ->
            minOf(editor.selectionStart, editor.selectionEnd) to maxOf(editor.selectionStart, editor.selectionEnd)
        tab.scene -> SceneTextEditing.range(script, editor.selectionStart.coerceAtLeast(0)).let { it.start to it.end }
        else -> 0 to script.length
    }
    // Trailing whitespace is dropped, and replacement and insertion use start plus source.length,
    // so with "A\n\nB" and range 0 to 3 only "A" is replaced and the blank lines stay.
    val source = script.substring(start, end).trimEnd()
    if (source.isBlank()) return activity.showMessage(activity.t(if (tab.scene) "请把光标放在一个场景里" else "剧本还是空的"))
    val payload = JSONObject().put("text", source).put("instruction", instruction)
    // The sheet had its content set, so its window exists; the prompt's parent is the panel that
    // hosts the feedback row.
    val prompt = dialog.window!!.decorView.findViewWithTag<EditText>(PROMPT_TAG)
    val host = prompt.parent as ViewGroup
    // Removes any earlier view with this tag so only one feedback row shows.
    host.findViewWithTag<View>("ai.submission.feedback")?.let(host::removeView)
    val row = AiSubmissionRow(activity, editor, { activity.t(it) }, Theme.gold, Theme.red)
    host.addView(row, host.indexOfChild(prompt) + 1)
    val registry = activity.aiSubmissions
    // When begin returns null the row is finished at once and no request is sent.
    val task = registry.begin(AiGenerationActions.intentKey(tab.action, payload), row) ?: return row.finish(null)
    activity.sendAction(tab.action, payload, onFailure = { message ->
        registry.finish(task, message)
        activity.showPromptFailure(message, prompt, "AI 工具失败") { MainActivityScriptResourceToolAction(dialog, activity, tab, instruction, editor, recordVersion).invoke() }
    }, onUpdate = { update ->
        if (update.id !in task.jobs) registry.accepted(task, setOf(update.id))
        registry.progress(update.id, if (update.status == "queued") "排队中" else "生成中")
    }) { result ->
        registry.finish(task)
        // Only the first job's result text is used; a blank answer leaves the sheet open.
        val answer = result.optJSONArray("jobs")?.optJSONObject(0)?.optJSONObject("result")?.optString("text").orEmpty()
        if (answer.isBlank()) return@sendAction activity.showMessage(activity.t("AI 没有给出结果"))
        dialog.dismiss()
        if (tab.replaces) {
            editor.text.replace(start, start + source.length, answer)
            recordVersion.invoke()
        } else {
            DradaDexAlertDialogBuilder(activity).setTitle(activity.t(tab.title)).setMessage(answer).setNegativeButton(activity.t("关闭"), null)
                .setPositiveButton(activity.t("插入剧本")) { _, _ -> editor.text.insert(start + source.length, "\n" + answer); recordVersion.invoke() }.show()
        }
    }
}
