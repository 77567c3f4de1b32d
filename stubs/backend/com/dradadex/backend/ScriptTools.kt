/*
 * Part of the backend stand-in: the script editor's AI tools, plain stand-ins whose answers, each
 * a job's {text}, are computed from the text sent. The polishes tidy its spacing and repeated
 * punctuation and add a marker line; script.aiOutline gives each scene's first lines;
 * script.aiChat answers a question with the script's counts and speakers; dialogue.aiSuggest
 * answers the scene's last line, which a scene without dialogue lacks, and action.aiSuggest adds
 * an action line for its first speaker.
 */
package com.dradadex.backend

import org.json.JSONObject

class ScriptTools(private val backend: BackendStandIn) {
    private val heading = Regex("""^\s*(\[(场景|Scene)]|(场景|Scene)\s*([：:]|S?\s*\d)|内景|外景|INT\.|EXT\.)""", RegexOption.IGNORE_CASE)
    private val speech = Regex("""^([^\s：:]{1,12})[：:]\s*(.+)$""")

    init {
        listOf("script.aiPolish", "script.polishScene", "script.polishFull").forEach { name -> job(name) { text, _ -> polish(text) } }
        job("script.aiOutline") { text, _ -> scenes(text).mapIndexed { index, scene -> "${index + 1}. " + scene.take(2).joinToString(" — ") }.joinToString("\n") }
        job("script.aiChat") { text, question ->
            if (question.isEmpty()) throw BackendStandIn.ActionError("请先写下要问 AI 的问题")
            "「$question」：这段剧本共 ${scenes(text).size} 场、${text.length} 字，说话的人有 ${speakers(text).distinct().joinToString("、").ifEmpty { "（无）" }}。"
        }
        job("dialogue.aiSuggest") { text, _ ->
            val last = lines(text).mapNotNull { speech.find(it) }.lastOrNull() ?: throw BackendStandIn.ActionError("这一场没有对白，无法续写")
            val other = speakers(text).lastOrNull { it != last.groupValues[1] } ?: last.groupValues[1]
            "$other：${last.groupValues[2].trimEnd('。', '！', '？', '.', '!', '?')}？"
        }
        job("action.aiSuggest") { text, _ -> "△ ${speakers(text).firstOrNull() ?: "众人"}停下脚步，看向${scenes(text).first().first().substringAfterLast('：').substringAfterLast(':').trim()}。" }
    }

    /** Registers a tool: a job whose text is work(text, instruction); there must be text. */
    private fun job(name: String, work: (String, String) -> String) = backend.action(name) { call ->
        val text = call.payload.optString("text").replace("\r\n", "\n").trim().ifEmpty { throw BackendStandIn.ActionError("没有可处理的文字") }
        val instruction = call.payload.optString("instruction").trim()
        JSONObject().put("jobId", backend.jobs.submit(call.account, name) { JSONObject().put("text", work(text, instruction)) })
    }

    private fun polish(text: String) = text.lines().joinToString("\n") {
        it.trim().replace(Regex("""[ \t　]+"""), " ").replace(Regex("""\s+([，。！？：,.!?:])"""), "$1").replace(Regex("""([，。！？、,.!?])\1+"""), "$1")
    }.replace(Regex("\n{3,}"), "\n\n") + "\n（已润色）"

    private fun lines(text: String) = text.lines().map(String::trim).filter { it.isNotEmpty() && !heading.containsMatchIn(it) }

    private fun speakers(text: String) = lines(text).mapNotNull { speech.find(it)?.groupValues?.get(1) }

    /** The text's scenes as their non-blank lines, a new one at each heading; text before the first heading is a scene too. */
    private fun scenes(text: String) = text.lines().map(String::trim).filter(String::isNotEmpty).fold(mutableListOf<MutableList<String>>()) { all, line ->
        all.apply { if (isEmpty() || heading.containsMatchIn(line)) add(mutableListOf(line)) else last() += line }
    }
}
