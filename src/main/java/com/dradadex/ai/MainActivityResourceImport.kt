package com.dradadex.ai

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/*
 * A project's own resources, copies of library resources (project.resource.list), opened from the
 * project page. The import sheet searches the library (resource.list) page by page and imports a
 * candidate (project.resource.import); a project resource's row opens the replacement picker,
 * whose choice replaces it (project.resource.replace).
 *
 * Closures: listProjectResources lists the project's resources;
 * ResourceImportSheetWatcher (renderGlobalResourceCandidates) renders the import sheet, whose rows
 * import through resourceCandidatePick, answered in ProjectJsonResultLambda
 * (onProjectJsonResult); ReplacementResourcePickerWatcher (renderReplacementPicker) renders the picker.
 */

private const val PAGE = 8
private const val IMPORTING = "正在导入…"

@Suppress("UNCHECKED_CAST")
private fun <T> Ref.ObjectRef<*>.cast() = this as Ref.ObjectRef<T>

private fun resources(items: JSONArray?) = List(items?.length() ?: 0) { MainActivity.LibraryResource(items!!.getJSONObject(it)) }

internal fun MainActivity.link(source: String, go: () -> Unit) = SupportUi.label(this, source, 14f, Theme.gold).apply {
    setPadding(0, dp(8), dp(16), dp(8))
    setOnClickListener { go() }
}

/** A dialog's scrolling surface: its title, then the views one under another. */
internal fun MainActivity.sheet(dialog: DradaDexDialog, title: String, vararg views: View) {
    dialog.setContentView(ScrollView(this).apply {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(20))
            background = SupportUi.shape(context, Theme.surface, 16)
            addView(TextView(context).apply { text = title; textSize = 18f; setTextColor(Theme.text); typeface = Typeface.DEFAULT_BOLD })
            views.forEach { addView(it, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(8) }) }
        })
    })
    dialog.show()
}

/**
 * A search field, a status line and a list under it, in a new sheet; watch gets them and gives the
 * field's watcher. The answer renders the sheet through it, or shows a failure.
 */
private fun MainActivity.librarySheet(title: String, watch: (DradaDexDialog, TextView, LinearLayout) -> android.text.TextWatcher): (String?) -> Unit {
    val dialog = DradaDexDialog(this)
    val search = input("搜索参照物", "")
    val status = SupportUi.label(this, "正在加载参照物", 13f, Theme.text2)
    val host = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val watcher = watch(dialog, status, host)
    search.addTextChangedListener(watcher)
    sheet(dialog, title, search, status, host)
    return { failure -> if (failure != null) status.text = failure else watcher.onTextChanged(search.text, 0, 0, 0) }
}

/** Loads the library into library, then render gets the failure or null. */
private fun MainActivity.loadLibrary(loading: Ref.BooleanRef, error: Ref.ObjectRef<String?>, library: Ref.ObjectRef<List<MainActivity.LibraryResource>>, render: (String?) -> Unit) {
    loading.element = true
    error.element = null
    sendAction("resource.list", onFailure = { loading.element = false; error.element = it; render(it) }) { result ->
        library.element = resources(result.optJSONArray("resources"))
        loading.element = false
        render(null)
    }
}

/**
 * One page of the library resources matching the query, best match first, as rows made by rowOf,
 * with the paging under them; status tells how many match, or that none does.
 */
private fun MainActivity.libraryPage(
    host: LinearLayout, status: TextView, items: List<MainActivity.LibraryResource>, query: String, page: Ref.IntRef,
    again: () -> Unit, rowOf: (MainActivity.LibraryResource) -> View,
) {
    val shown = items.filter { resourceFilterIncludesAndroid(it, query) }
        .sortedWith(ResourceUpdatedThenComparator<Any>(ResourceFilterDescendingComparator<Any>(this, query)))
    val pages = (shown.size + PAGE - 1) / PAGE
    page.element = page.element.coerceIn(0, maxOf(pages - 1, 0))
    status.text = if (items.isEmpty()) t("参照物库是空的") else if (shown.isEmpty()) t("没有匹配的参照物") else t("%1 个参照物").replace("%1", "${shown.size}")
    host.removeAllViews()
    shown.drop(page.element * PAGE).take(PAGE).forEach { host.addView(rowOf(it)) }
    if (pages < 2) return
    val turn = { by: Int -> { page.element += by; again() } }
    val position = SupportUi.label(this, "${page.element + 1} / $pages", 13f, Theme.text3).apply { setPadding(0, 0, dp(16), 0) }
    host.addView(row(*listOfNotNull(link("上一页", turn(-1)).takeIf { page.element > 0 }, position, link("下一页", turn(1)).takeIf { page.element < pages - 1 }).toTypedArray()))
}

/** The project's resources: their list, each opening the replacement picker, and the import from the library. */
internal fun MainActivity.showProjectResources(project: MovieProject) {
    val dialog = DradaDexDialog(this)
    val label = SupportUi.label(this, "加载中…", 13f, Theme.text2)
    val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val loading = Ref.BooleanRef()
    val library = Ref.ObjectRef<List<MainActivity.LibraryResource>>().apply { element = emptyList() }
    val error = Ref.ObjectRef<String?>()
    val query = Ref.ObjectRef<String>().apply { element = "" }
    lateinit var reload: () -> Unit
    reload = {
        sendAction("project.resource.list", JSONObject().put("movieId", project.id), onFailure = { label.text = it }) { result ->
            if (dialog.isShowing) MainActivityListProjectResourcesAction(list, label, loading, resources(result.optJSONArray("resources")), this, library, error, query, project, reload).invoke()
        }
    }
    val import = link("从参照物库导入") {
        val importing = Ref.ObjectRef<String>().apply { element = "" }
        val render = librarySheet(t("从参照物库导入")) { sheet, status, host ->
            ResourceImportSheetWatcher(query, host, status, this, library, Ref.IntRef(), importing, project, sheet, reload)
        }
        loadLibrary(loading, error, library, render)
    }
    sheet(dialog, t("项目参照物"), label, list, import)
    reload()
}

/** Lists the project's resources; a row opens the picker of the library resource to replace it with. */
internal fun MainActivity.Companion.listProjectResources(
    rows: LinearLayout,
    summary: TextView,
    loading: Ref.BooleanRef,
    projectResources: List<*>,
    activity: MainActivity,
    library: Ref.ObjectRef<*>,
    error: Ref.ObjectRef<*>,
    query: Ref.ObjectRef<*>,
    project: MovieProject,
    reload: Function0<*>,
) {
    val items = projectResources.filterIsInstance<MainActivity.LibraryResource>()
    summary.text = activity.t(if (items.isEmpty()) "还没有参照物，从参照物库导入" else "%1 个参照物，点一个可替换").replace("%1", "${items.size}")
    rows.removeAllViews()
    items.forEach { resource ->
        rows.addView(activity.resourceRow(resource) {
            val page = Ref.IntRef()
            val render = activity.librarySheet(activity.t("替换「%1」").replace("%1", resource.name)) { dialog, status, host ->
                ReplacementResourcePickerWatcher(query.cast(), status, loading, host, activity, error.cast(), library.cast(), page, dialog) { draft ->
                    status.text = activity.t("正在替换…")
                    val fields = JSONObject().put("imageUrl", draft.imageUrl).put("type", draft.type).put("name", draft.name)
                        .put("description", draft.description).put("prompt", draft.prompt)
                    activity.sendAction("project.resource.replace", JSONObject().put("movieId", project.id).put("id", resource.id).put("resource", fields), onFailure = { status.text = it }) {
                        dialog.dismiss()
                        reload.invoke()
                    }
                }
            }
            activity.loadLibrary(loading, error.cast(), library.cast(), render)
        })
    }
}

/** The import sheet: a page of the library's candidates, the one being imported marked; a row imports its resource. */
internal fun MainActivity.Companion.renderGlobalResourceCandidates(
    listHost: LinearLayout,
    status: TextView,
    activity: MainActivity,
    candidates: Ref.ObjectRef<List<MainActivity.LibraryResource>>,
    importPage: Ref.IntRef,
    queryText: Ref.ObjectRef<String>,
    importingId: Ref.ObjectRef<String>,
    movie: MovieProject,
    dialog: DradaDexDialog,
    onImported: () -> Unit,
) {
    if (!dialog.isShowing) return
    val tapped = Ref.BooleanRef()
    activity.libraryPage(listHost, status, candidates.element, queryText.element, importPage, {
        renderGlobalResourceCandidates(listHost, status, activity, candidates, importPage, queryText, importingId, movie, dialog, onImported)
    }) { resource ->
        val candidate = MainActivity.ResourceCandidate(resource, importPage)
        activity.resourceRow(resource) {
            MainActivityResourceCandidatePickAction(candidate, candidates, activity, movie, status, tapped, listHost, queryText, IMPORTING, onImported, importingId, dialog).invoke()
        }.apply { if (resource.id == importingId.element) addView(SupportUi.label(activity, IMPORTING, 12f, Theme.gold)) }
    }
}

/** The sheet again, as its cells hold it now. */
private fun importSheetAgain(
    listHost: LinearLayout, status: TextView, activity: MainActivity, candidates: Ref.ObjectRef<*>, page: Ref.IntRef,
    query: Ref.ObjectRef<*>, importingId: Ref.ObjectRef<*>, project: MovieProject, dialog: DradaDexDialog, done: Function0<*>,
) = MainActivity.renderGlobalResourceCandidates(listHost, status, activity, candidates.cast(), page, query.cast(), importingId.cast(), project, dialog) { done.invoke() }

/** Imports the candidate into the project, one import at a time; the sheet marks it meanwhile. */
internal fun MainActivity.Companion.resourceCandidatePick(
    candidate: MainActivity.ResourceCandidate,
    candidates: Ref.ObjectRef<*>,
    activity: MainActivity,
    project: MovieProject,
    status: TextView,
    tapped: Ref.BooleanRef,
    listHost: LinearLayout,
    query: Ref.ObjectRef<*>,
    importingText: String,
    onImported: Function0<*>,
    importingId: Ref.ObjectRef<*>,
    dialog: DradaDexDialog,
) {
    if (tapped.element || importingId.get<String>().isNotEmpty()) return
    tapped.element = true
    importingId.set(candidate.resource.id)
    importSheetAgain(listHost, status, activity, candidates, candidate.page, query, importingId, project, dialog, onImported)
    status.text = activity.t(importingText)
    val payload = JSONObject().put("movieId", project.id).put("resourceId", candidate.resource.id)
    activity.sendAction("project.resource.import", payload, onFailure = { message ->
        importingId.set("")
        importSheetAgain(listHost, status, activity, candidates, candidate.page, query, importingId, project, dialog, onImported)
        status.text = message
    }) { result ->
        ProjectJsonResultLambda(candidates.get<List<*>>(), candidates, activity, project, listHost, status, candidate.page, query, importingId, dialog, onImported).invoke(result)
    }
}

/** An import's answer: the sheet shows the imported resource's name and the project's list takes it. */
internal fun MainActivity.Companion.onProjectJsonResult(
    libraryItems: List<*>,
    candidates: Ref.ObjectRef<*>,
    activity: MainActivity,
    project: MovieProject,
    listHost: LinearLayout,
    status: TextView,
    page: Ref.IntRef,
    query: Ref.ObjectRef<*>,
    importingId: Ref.ObjectRef<*>,
    dialog: DradaDexDialog,
    onImported: Function0<*>,
    response: JSONObject,
) {
    val sourceId = importingId.get<String>()
    importingId.set("")
    importSheetAgain(listHost, status, activity, candidates, page, query, importingId, project, dialog, onImported)
    val name = libraryItems.filterIsInstance<MainActivity.LibraryResource>().firstOrNull { it.id == sourceId }?.name ?: response.optJSONObject("resource")?.optString("name").orEmpty()
    if (dialog.isShowing) status.text = activity.t("已导入「%1」").replace("%1", name)
    onImported.invoke()
}

/** The replacement picker: while the library loads, its progress or failure; then a page of it, a row choosing its resource. */
internal fun MainActivity.Companion.renderReplacementPicker(
    status: TextView,
    loadingLibrary: Ref.BooleanRef,
    listHost: LinearLayout,
    activity: MainActivity,
    loadError: Ref.ObjectRef<String?>,
    candidates: Ref.ObjectRef<List<MainActivity.LibraryResource>>,
    replacementPage: Ref.IntRef,
    queryText: Ref.ObjectRef<String>,
    dialog: DradaDexDialog,
    onSelect: (MainActivity.ResourcePreviewDraft) -> Unit,
) {
    if (!dialog.isShowing) return
    if (loadingLibrary.element || loadError.element != null) {
        listHost.removeAllViews()
        status.text = loadError.element ?: activity.t("正在加载参照物")
        return
    }
    activity.libraryPage(listHost, status, candidates.element, queryText.element, replacementPage, {
        renderReplacementPicker(status, loadingLibrary, listHost, activity, loadError, candidates, replacementPage, queryText, dialog, onSelect)
    }) { resource ->
        activity.resourceRow(resource) { onSelect(MainActivity.ResourcePreviewDraft(resource.imageUrl, resource.type, resource.name, resource.description, resource.prompt)) }
    }
}
