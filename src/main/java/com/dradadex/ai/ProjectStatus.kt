package com.dradadex.ai

/**
 * A project's progress state; title holds the Chinese source text that AppI18n translates.
 */
enum class ProjectStatus(val title: String) {
    DRAFT("草稿"),
    GENERATING("生成中"),
    IN_PROGRESS("进行中"),
    COMPLETED("已完成")
}
