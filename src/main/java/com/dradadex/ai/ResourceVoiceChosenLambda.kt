package com.dradadex.ai

import kotlin.jvm.internal.Ref

/** Forwards the chosen speech settings and voice to [MainActivity.onResourceVoiceChosen]. */
class ResourceVoiceChosenLambda(
  val dialog: DradaDexDialog,
  val firstRef: Ref.ObjectRef<*>,
  val secondRef: Ref.ObjectRef<*>,
  val thirdRef: Ref.ObjectRef<*>,
  val fourthRef: Ref.ObjectRef<*>,
  val fifthRef: Ref.ObjectRef<*>,
  val activity: MainActivity,
  val sixthRef: Ref.ObjectRef<*>,
  val resource: MainActivity.LibraryResource,
  val seventhRef: Ref.ObjectRef<*>,
  val firstFlag: Ref.BooleanRef,
  val eighthRef: Ref.ObjectRef<*>,
  val secondFlag: Ref.BooleanRef,
  val thirdFlag: Ref.BooleanRef
) : Function2<Any?, Any?, Any?> {
  /**
   * Both arguments are cast before forwarding, and null or a value of another type throws, so the
   * target never runs. The eight ObjectRefs and three BooleanRefs are positional, so their order
   * must match.
   */
  override fun invoke(settings: Any?, selection: Any?): Any? = MainActivity.onResourceVoiceChosen(
    dialog,
    firstRef,
    secondRef,
    thirdRef,
    fourthRef,
    fifthRef,
    activity,
    sixthRef,
    resource,
    seventhRef,
    firstFlag,
    eighthRef,
    secondFlag,
    thirdFlag,
    settings as ResourceSpeechSettings,
    selection as ResourceVoiceSelection
  )
}
