// Stand-in for androidx.core.content.FileProvider: only the members this app calls, over the
// platform API. Own code written from its callers.
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import org.xmlpull.v1.XmlPullParser
import java.io.File

/**
 * Serves files under the roots named by the provider's "android.support.FILE_PROVIDER_PATHS"
 * meta-data, an xml such as `<paths><cache-path name="x" path="app-updates/"/></paths>`
 * (cache-path is under Context.cacheDir, files-path under Context.filesDir). A file is addressed
 * as content://authority/name/relative-path. Insert and update are refused.
 */
open class FileProvider : ContentProvider() {
    override fun onCreate() = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileFor(uri).extension.lowercase())
            ?: "application/octet-stream"

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val file = fileFor(uri)
        val columns = (projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            .filter { it == OpenableColumns.DISPLAY_NAME || it == OpenableColumns.SIZE }
        return MatrixCursor(columns.toTypedArray(), 1).apply {
            addRow(columns.map { if (it == OpenableColumns.SIZE) file.length() else file.name })
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        throw UnsupportedOperationException("No external inserts")

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = throw UnsupportedOperationException("No external updates")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        if (fileFor(uri).delete()) 1 else 0

    /** The file of content://authority/name/relative-path; a path leaving its root throws. */
    private fun fileFor(uri: Uri): File {
        val segments = uri.pathSegments
        val root = roots(checkNotNull(context), uri.authority.orEmpty())[segments.firstOrNull()]
            ?: throw IllegalArgumentException("No configured root for $uri")
        val file = File(root, segments.drop(1).joinToString("/")).canonicalFile
        require(contains(root, file)) { "$uri leaves its root" }
        return file
    }

    companion object {
        private const val PATHS = "android.support.FILE_PROVIDER_PATHS"

        /**
         * Returns content://[authority]/name/relative-path for [file], from the most specific root
         * of that authority's paths xml that holds it. Throws IllegalArgumentException when the
         * authority is unknown or no root holds the file.
         */
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalFile
            val (name, root) = roots(context, authority).entries
                .filter { contains(it.value, path) }
                .maxByOrNull { it.value.path.length }
                ?: throw IllegalArgumentException("No configured root contains $path")
            return Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(name)
                .apply {
                    path.path.removePrefix(root.path).split('/')
                        .filter(String::isNotEmpty).forEach { appendPath(it) }
                }
                .build()
        }

        private fun contains(root: File, file: File) =
            file.path == root.path || file.path.startsWith(root.path + File.separator)

        /** Reads the roots of [authority]'s paths xml, name to canonical directory. */
        private fun roots(context: Context, authority: String): Map<String, File> {
            val info = context.packageManager
                .resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("No provider with authority $authority")
            val parser = info.loadXmlMetaData(context.packageManager, PATHS)
                ?: throw IllegalArgumentException("Missing $PATHS meta-data")
            return parser.use {
                buildMap {
                    while (parser.next() != XmlPullParser.END_DOCUMENT) {
                        if (parser.eventType != XmlPullParser.START_TAG) continue
                        val base = when (parser.name) {
                            "cache-path" -> context.cacheDir
                            "files-path" -> context.filesDir
                            else -> continue
                        }
                        val name = parser.getAttributeValue(null, "name") ?: continue
                        val path = parser.getAttributeValue(null, "path").orEmpty()
                        put(name, File(base, path).canonicalFile)
                    }
                }
            }
        }
    }
}
