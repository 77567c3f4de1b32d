/*
 * Fixed set of icon kinds that sheet actions can be tagged with.
 */
package com.dradadex.ai

enum class SheetActionIconKind { EDIT, STORYBOARD, SPARK, COPY, MOVE, STAR, DELETE, CHECK, UP, DOWN, PLUS, DOC, PERSON, SCENE, CAMERA, SOUND, SHARE, CLOCK, SLIDERS, GLOBE, THEME }
