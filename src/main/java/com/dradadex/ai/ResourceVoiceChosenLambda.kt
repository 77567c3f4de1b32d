/*
 * Forms a two-argument callback that receives speech settings and a voice selection and passes
 * them, after fourteen captured values, to MainActivity.onResourceVoiceChosen. Most captured
 * values are Ref cells, so saved, finished, form, confirm, cancel, task, image URL, draft and the
 * closed, saving and deleting flags are shared with other code using the same Refs.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

/** Forwards the chosen speech settings and voice to [MainActivity.onResourceVoiceChosen]. */
class ResourceVoiceChosenLambda(
  val dialog: DradaDexDialog,
  val saved: Ref.ObjectRef<*>,
  val finished: Ref.ObjectRef<*>,
  val form: Ref.ObjectRef<*>,
  val confirm: Ref.ObjectRef<*>,
  val cancel: Ref.ObjectRef<*>,
  val activity: MainActivity,
  val task: Ref.ObjectRef<*>,
  val resource: MainActivity.LibraryResource,
  val imageUrl: Ref.ObjectRef<*>,
  val closed: Ref.BooleanRef,
  val draft: Ref.ObjectRef<*>,
  val saving: Ref.BooleanRef,
  val deleting: Ref.BooleanRef
) : Function2<Any?, Any?, Any?> {
  /**
   * Both casts run before the call. The first argument must be a ResourceSpeechSettings and the
   * second a ResourceVoiceSelection; otherwise the call throws.
   */
  override fun invoke(settings: Any?, selection: Any?): Any? = MainActivity.onResourceVoiceChosen(
    dialog,
    saved,
    finished,
    form,
    confirm,
    cancel,
    activity,
    task,
    resource,
    imageUrl,
    closed,
    draft,
    saving,
    deleting,
    settings as ResourceSpeechSettings,
    selection as ResourceVoiceSelection
  )
}
