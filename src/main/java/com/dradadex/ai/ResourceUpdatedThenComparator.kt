package com.dradadex.ai

import com.dradadex.ai.MainActivity.LibraryResource
import java.util.Comparator
import kotlin.comparisons.compareValues

/** On a tie of the base comparator, orders by newest updatedAt (or createdAt when blank). */
class ResourceUpdatedThenComparator<T>(
    private val baseComparator: Comparator<LibraryResource>,
) : Comparator<LibraryResource> {
    override fun compare(
        a: LibraryResource?,
        b: LibraryResource?,
    ): Int {
        var result = baseComparator.compare(a, b)
        // Timestamps are compared as plain strings, b before a. A resource with both timestamps
        // blank compares as "" and sorts last.
        if (result == 0) {
            result =
                compareValues(
                    b!!.updatedAt.ifBlank { b.createdAt },
                    a!!.updatedAt.ifBlank { a.createdAt },
                )
        }
        return result
    }
}
