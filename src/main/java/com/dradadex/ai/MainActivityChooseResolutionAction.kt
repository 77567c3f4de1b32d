package com.dradadex.ai

import kotlin.jvm.internal.Ref

/**
 * No-argument callback carrying seven ObjectRef cells and three maps. Many parameters share a
 * type, so the compiler cannot catch swapped arguments, and callers must match this order exactly.
 */
class MainActivityChooseResolutionAction(
    objectRef: Ref.ObjectRef<*>,
    videoResolution: VideoResolution,
    objectRef2: Ref.ObjectRef<*>,
    objectRef3: Ref.ObjectRef<*>,
    map: Map<*, *>,
    map2: Map<*, *>,
    map3: Map<*, *>,
    mainActivity: MainActivity,
    objectRef4: Ref.ObjectRef<*>,
    objectRef5: Ref.ObjectRef<*>,
    objectRef6: Ref.ObjectRef<*>,
    objectRef7: Ref.ObjectRef<*>
) : Function0<Any?> {
    @JvmField val `f$0`: Ref.ObjectRef<*>
    @JvmField val `f$1`: VideoResolution
    @JvmField val `f$2`: Ref.ObjectRef<*>
    @JvmField val `f$3`: Ref.ObjectRef<*>
    @JvmField val `f$4`: Map<*, *>
    @JvmField val `f$5`: Map<*, *>
    @JvmField val `f$6`: Map<*, *>
    @JvmField val `f$7`: MainActivity
    @JvmField val `f$8`: Ref.ObjectRef<*>
    @JvmField val `f$9`: Ref.ObjectRef<*>
    @JvmField val `f$10`: Ref.ObjectRef<*>
    @JvmField val `f$11`: Ref.ObjectRef<*>

    init {
        this.`f$0` = objectRef
        this.`f$1` = videoResolution
        this.`f$2` = objectRef2
        this.`f$3` = objectRef3
        this.`f$4` = map
        this.`f$5` = map2
        this.`f$6` = map3
        this.`f$7` = mainActivity
        this.`f$8` = objectRef4
        this.`f$9` = objectRef5
        this.`f$10` = objectRef6
        this.`f$11` = objectRef7
    }

    override fun invoke(): Any? {
        // The handler's return value is passed back unchanged.
        return MainActivity.chooseResolution(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`)
    }
}
