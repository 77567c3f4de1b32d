/*
 * Orders library resources so that those for which resourceFilterIncludesAndroid holds for the
 * query come first.
 */
package com.dradadex.ai

import com.dradadex.ai.MainActivity.LibraryResource
import java.util.Comparator
import kotlin.comparisons.compareValues

class ResourceFilterDescendingComparator<T>(
    private val activity: MainActivity,
    private val query: String,
) : Comparator<LibraryResource> {
    /**
     * Swapping a and b reverses the natural false-before-true order of Booleans. A null resource
     * fails the !! check.
     */
    override fun compare(
        a: LibraryResource?,
        b: LibraryResource?,
    ): Int =
        compareValues(
            activity.resourceFilterIncludesAndroid(b!!, query),
            activity.resourceFilterIncludesAndroid(a!!, query),
        )
}
