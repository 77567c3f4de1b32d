package com.dradadex.ai

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/*
 * A project's scenes and their sets, opened from the project page. The scenes come from its
 * episodes' scripts (scene.list), each with its set, a library resource of type "scene". A set is
 * generated from the scene's description (enriched first by scene.enrich when ticked) and the note
 * written with the choice: an image (resource.aiGenerate, in the project's style) kept in the
 * library (resource.create, or resource.update of the scene's set). The sets join the project's
 * resources through project.resource.import.
 *
 * The dialog's state, which its closures capture: json {movieId, style, scenes, note}, the enrich
 * checkbox, the running flag, the progress bar, the status and detail lines, the dialog, the ids of
 * the scenes chosen last and the dialog's render. onScoutLocationClick
 * collects the scenes; onChooseScenesClick opens the scene picker, whose choice
 * onSceneSelectionDone takes; enrichSetAction generates the chosen scenes' sets; a scene's row
 * (onSceneSetClick) generates its set alone (generateSceneSet) once confirmed; onImportSetsClick
 * adds the sets to the project's resources.
 */

private fun MainActivity.t(source: String) = AppI18n.t(this, source)

private fun scenesOf(json: JSONObject) = json.optJSONArray("scenes")?.let { a -> List(a.length(), a::getJSONObject) }.orEmpty()

private fun jobResult(result: JSONObject) = result.optJSONArray("jobs")?.optJSONObject(0)?.optJSONObject("result") ?: JSONObject()

@Suppress("UNCHECKED_CAST")
private fun Ref.ObjectRef<*>.render() = (element as? () -> Unit)?.invoke()

private fun TextView.report(value: String, color: Int = Theme.text2) { text = value; setTextColor(color) }

/** Runs each item's work at once; done gets the failures' messages once every item has answered. */
private fun <T> each(items: List<T>, work: (T, (String?) -> Unit) -> Unit, done: (List<String>) -> Unit) {
    val failures = mutableListOf<String>()
    var left = items.size
    items.forEach { item -> work(item) { failure -> failure?.let(failures::add); if (--left == 0) done(failures) } }
}

/** The project's scenes and sets: collected when it opens, listed with their sets, and the actions on them. */
internal fun MainActivity.showSceneSets(project: MovieProject) {
    val dialog = DradaDexDialog(this)
    val json = JSONObject().put("movieId", project.id).put("style", project.style.title).put("scenes", JSONArray())
    val enrich = CheckBox(this).apply { text = t("先用 AI 丰富场景描述"); setTextColor(Theme.text) }
    val running = Ref.BooleanRef()
    val progress = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply { visibility = View.GONE }
    val status = SupportUi.label(this, "加载中…", 13f, Theme.text2)
    val detail = SupportUi.label(this, "", 12f, Theme.text3)
    val chosen = Ref.ObjectRef<Set<String>>().apply { element = emptySet() }
    val render = Ref.ObjectRef<() -> Unit>()
    val rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    render.element = {
        val scenes = scenesOf(json)
        if (!running.element) status.report(if (scenes.isEmpty()) t("剧本里还没有场景：以“场景：”“内景”“外景”开头的一行开始一场")
            else t("%1 个场景，%2 个已有布景，点一个可生成").replace("%1", "${scenes.size}").replace("%2", "${scenes.count { it.has("set") }}"))
        rows.removeAllViews()
        scenes.forEach { scene ->
            val resource = scene.optJSONObject("set")?.let { MainActivity.LibraryResource(it) } ?: MainActivity.LibraryResource(
                type = "scene", name = scene.optString("name"), description = scene.optString("description"), metadata = JSONObject().put("sceneId", scene.optString("id")),
            )
            rows.addView(resourceRow(resource) {}.apply { setOnClickListener(MainActivitySceneSetClickListener(resource, chosen, running, json, this@showSceneSets, progress, status, detail, enrich, dialog, render)) })
        }
    }
    val scout = MainActivityScoutLocationClickListener(running, Ref.ObjectRef<JSONObject>().apply { element = json }, render, this, dialog)
    val actions = arrayOf(
        link("勘景") {}.apply { setOnClickListener(scout) },
        link("选择场景生成") {}.apply { setOnClickListener(MainActivityChooseScenesClickListener(this@showSceneSets, chosen, enrich, running, json, progress, status, detail, dialog, render)) },
        link("加入项目参照物") {}.apply { setOnClickListener(MainActivityImportSetsClickListener(this@showSceneSets, project, json, running, progress, status, detail, enrich, dialog, chosen, render)) },
    )
    sheet(dialog, t("场景与布景"), status, *actions, enrich, progress, detail, rows)
    scout.onClick(null)
}

/** Collects the project's scenes from its scripts into the dialog's json, with their sets, and renders the dialog. */
internal fun MainActivity.Companion.onScoutLocationClick(
    running: Ref.BooleanRef,
    dialogJson: Ref.ObjectRef<*>,
    render: Ref.ObjectRef<*>,
    activity: MainActivity,
    dialog: DradaDexDialog,
    view: View?,
) {
    val json = dialogJson.element as JSONObject
    if (running.element || !dialog.isShowing) return
    running.element = true
    activity.sendAction("scene.list", JSONObject().put("movieId", json.optString("movieId")), onFailure = { running.element = false; activity.showMessage(it) }) { result ->
        running.element = false
        json.put("scenes", result.optJSONArray("scenes") ?: JSONArray())
        render.render()
    }
}

/** The scene picker: the project's scenes to tick (those chosen last ticked) and a note for their sets. */
internal fun MainActivity.Companion.onChooseScenesClick(
    activity: MainActivity,
    chosenScenes: Ref.ObjectRef<*>,
    enrich: CheckBox,
    running: Ref.BooleanRef,
    json: JSONObject,
    progressBar: ProgressBar,
    status: TextView,
    detail: TextView,
    dialog: DradaDexDialog,
    render: Ref.ObjectRef<*>,
    view: View?,
) {
    val scenes = scenesOf(json)
    if (scenes.isEmpty()) return activity.showMessage(activity.t("剧本里还没有场景"))
    val picker = DradaDexDialog(activity)
    val boxes = scenes.map { scene ->
        CheckBox(activity).apply { text = scene.optString("name"); tag = scene.optString("id"); isChecked = tag in (chosenScenes.element as Set<*>); setTextColor(Theme.text) }
    }
    val note = EditText(activity).apply { hint = activity.t("补充要求（可选）"); setText(json.optString("note")); setTextColor(Theme.text); setHintTextColor(Theme.text3) }
    val generate = activity.link("生成布景") {
        val items = boxes.filter { it.isChecked }.map { it.tag as String }.toSet()
        MainActivitySceneSelectionDoneAction(items, note.text.toString().trim(), picker, chosenScenes, running, json, activity, progressBar, status, detail, enrich, dialog, render).invoke()
    }
    activity.sheet(picker, activity.t("选择场景"), *boxes.toTypedArray(), note, generate)
}

/** The picker's choice and note: refused when empty or while sets are generated, else generated. */
internal fun MainActivity.Companion.onSceneSelectionDone(
    picked: Set<*>,
    note: String,
    picker: DradaDexDialog,
    chosenScenes: Ref.ObjectRef<*>,
    running: Ref.BooleanRef,
    json: JSONObject,
    activity: MainActivity,
    progressBar: ProgressBar,
    status: TextView,
    detail: TextView,
    enrich: CheckBox,
    dialog: DradaDexDialog,
    render: Ref.ObjectRef<*>,
) {
    if (picked.isEmpty()) return activity.showMessage(activity.t("请至少选择一个场景"))
    if (running.element) return activity.showMessage(activity.t("布景正在生成，请稍候"))
    chosenScenes.set(picked.filterIsInstance<String>().toSet())
    json.put("note", note)
    picker.dismiss()
    MainActivityEnrichSetAction(running, activity, json, progressBar, status, detail, enrich, dialog, chosenScenes, render).invoke()
}

/** Generates the sets of the chosen scenes at once; the bar counts their steps, the lines tell how it goes. */
internal fun MainActivity.Companion.enrichSetAction(
    running: Ref.BooleanRef,
    activity: MainActivity,
    json: JSONObject,
    progressBar: ProgressBar,
    status: TextView,
    detail: TextView,
    enrich: CheckBox,
    dialog: DradaDexDialog,
    chosenScenes: Ref.ObjectRef<*>,
    render: Ref.ObjectRef<*>,
) {
    val scenes = scenesOf(json).filter { it.optString("id") in (chosenScenes.element as Set<*>) }
    if (running.element || scenes.isEmpty()) return
    running.element = true
    progressBar.max = scenes.size * if (enrich.isChecked) 3 else 2
    progressBar.progress = 0
    progressBar.visibility = View.VISIBLE
    status.report(activity.t("正在生成 %1 个布景…").replace("%1", "${scenes.size}"))
    each(scenes, { scene, done ->
        activity.generateSet(json, scene, enrich.isChecked, { step ->
            progressBar.incrementProgressBy(1)
            detail.text = "${scene.optString("name")} · ${activity.t(step)}"
        }) { failure -> done(failure?.let { "${scene.optString("name")}：$it" }) }
    }) { failures ->
        running.element = false
        progressBar.visibility = View.GONE
        detail.text = ""
        render.render()
        if (failures.isEmpty()) status.report(activity.t("已生成 %1 个布景").replace("%1", "${scenes.size}"), Theme.gold)
        else status.report(failures.joinToString("\n"), Theme.red)
    }
}

/**
 * One scene's set: its description (scene.enrich's when enrich) with the note as the prompt, an
 * image of it (resource.aiGenerate), kept in the library as the scene's set; step hears each step
 * begin, done the failure or null.
 */
private fun MainActivity.generateSet(json: JSONObject, scene: JSONObject, enrich: Boolean, step: (String) -> Unit, done: (String?) -> Unit) {
    val movieId = json.optString("movieId")
    val set = scene.optJSONObject("set")
    fun keep(description: String, prompt: String, image: JSONObject) {
        step("正在保存布景")
        val fields = JSONObject().put("type", "scene").put("name", scene.optString("name")).put("description", description).put("prompt", prompt)
            .put("style", json.optString("style")).put("imageUrl", image.optString("imageUrl"))
            .put("metadata", JSONObject().put("movieId", movieId).put("sceneId", scene.optString("id")))
        sendAction(if (set == null) "resource.create" else "resource.update", fields.putOpt("id", set?.optString("id")), done) { saved ->
            scene.put("set", saved)
            done(null)
        }
    }
    fun draw(description: String) {
        step("正在生成图片…")
        val prompt = listOf(description.ifBlank { scene.optString("name") }, json.optString("note")).filter(String::isNotBlank).joinToString("\n")
        val payload = JSONObject().put("type", "scene").put("prompt", prompt).put("style", json.optString("style"))
        sendAction("resource.aiGenerate", payload, done) { keep(description, prompt, jobResult(it)) }
    }
    if (!enrich) return draw(scene.optString("description"))
    step("正在丰富场景描述")
    sendAction("scene.enrich", JSONObject().put("movieId", movieId).put("sceneId", scene.optString("id")), done) { draw(jobResult(it).optString("description")) }
}

/** A scene's row: once confirmed, its set is generated (again, when it has one) through MainActivityGenerateSceneSetAction. */
internal fun MainActivity.Companion.onSceneSetClick(
    resource: MainActivity.LibraryResource,
    chosenScenes: Ref.ObjectRef<*>,
    running: Ref.BooleanRef,
    json: JSONObject,
    activity: MainActivity,
    progressBar: ProgressBar,
    status: TextView,
    detail: TextView,
    enrich: CheckBox,
    dialog: DradaDexDialog,
    render: Ref.ObjectRef<*>,
    view: View,
) {
    if (running.element) return activity.showMessage(activity.t("布景正在生成，请稍候"))
    val generate = MainActivityGenerateSceneSetAction(activity, resource, running, json, progressBar, status, detail, enrich, dialog, chosenScenes, render)
    DradaDexAlertDialogBuilder(activity).setMessage(activity.t(if (resource.id.isEmpty()) "生成「%1」的布景？" else "重新生成「%1」的布景？").replace("%1", resource.name))
        .setPositiveButton(activity.t("生成布景")) { _, _ -> generate.invoke() }.setNegativeButton(activity.t("取消"), null).show()
}

/** Generates the set of the resource's scene (its metadata's sceneId) alone. */
internal fun MainActivity.Companion.generateSceneSet(
    activity: MainActivity,
    resource: MainActivity.LibraryResource,
    running: Ref.BooleanRef,
    json: JSONObject,
    progressBar: ProgressBar,
    status: TextView,
    detail: TextView,
    enrich: CheckBox,
    dialog: DradaDexDialog,
    chosenScenes: Ref.ObjectRef<*>,
    render: Ref.ObjectRef<*>,
) {
    if (running.element) return
    chosenScenes.set(setOf(resource.metadata.optString("sceneId")))
    MainActivityEnrichSetAction(running, activity, json, progressBar, status, detail, enrich, dialog, chosenScenes, render).invoke()
}

/** Adds the scenes' sets to the project's resources (project.resource.import), those it has already left out. */
internal fun MainActivity.Companion.onImportSetsClick(
    activity: MainActivity,
    project: MovieProject,
    json: JSONObject,
    running: Ref.BooleanRef,
    progressBar: ProgressBar,
    status: TextView,
    detail: TextView,
    enrich: CheckBox,
    dialog: DradaDexDialog,
    chosenScenes: Ref.ObjectRef<*>,
    render: Ref.ObjectRef<*>,
    view: View?,
) {
    val sets = scenesOf(json).mapNotNull { it.optJSONObject("set")?.optString("id") }
    if (running.element) return activity.showMessage(activity.t("布景正在生成，请稍候"))
    if (sets.isEmpty()) return status.report(activity.t("还没有布景，先生成布景"), Theme.red)
    running.element = true
    status.report(activity.t("正在加入项目参照物…"))
    val end = { message: String, color: Int -> running.element = false; status.report(message, color) }
    val movie = JSONObject().put("movieId", project.id)
    activity.sendAction("project.resource.list", movie, onFailure = { end(it, Theme.red) }) { result ->
        val held = result.optJSONArray("resources")?.let { a -> List(a.length()) { a.getJSONObject(it).optString("sourceId") } }.orEmpty()
        val wanted = sets - held.toSet()
        if (wanted.isEmpty()) return@sendAction end(activity.t("布景都已在项目参照物里"), Theme.text2)
        each(wanted, { id, done -> activity.sendAction("project.resource.import", JSONObject(movie.toString()).put("resourceId", id), done) { done(null) } }) { failures ->
            if (failures.isEmpty()) end(activity.t("已加入 %1 个布景").replace("%1", "${wanted.size}"), Theme.gold) else end(failures.first(), Theme.red)
        }
    }
}
