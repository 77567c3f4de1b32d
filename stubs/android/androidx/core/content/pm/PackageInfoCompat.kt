// Stand-in for androidx.core.content.pm.PackageInfoCompat: only the members this app calls, over
// the platform API. Own code written from its callers.
package androidx.core.content.pm

import android.content.pm.PackageInfo
import android.os.Build

object PackageInfoCompat {
    /** The full version code: longVersionCode from API 28, the int versionCode before it. */
    @JvmStatic
    fun getLongVersionCode(info: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
        else @Suppress("DEPRECATION") info.versionCode.toLong()
}
