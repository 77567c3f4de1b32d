package com.dradadex.ai

import android.util.AtomicFile
import java.io.File

/**
 * Whether the file exists, either as its base file or as its ".bak" backup.
 */
internal fun AtomicFile.present(): Boolean =
    baseFile.isFile || File(baseFile.path + ".bak").isFile
