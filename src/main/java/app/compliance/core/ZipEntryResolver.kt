/*
 * Resolves a zip entry to a File inside targetDir. It throws ZipException unless the canonical
 * path starts with targetDir plus a separator, so names like ../x, or the directory itself, are
 * rejected.
 */
package app.compliance.core

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipException

internal object ZipEntryResolver {
    fun resolveZipEntry(targetDir: File, zipEntry: ZipEntry): File {
        val entryName = zipEntry.name
        val resolvedFile = File(targetDir, entryName)
        if (!resolvedFile.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) {
            throw ZipException("Illegal name: $entryName")
        }
        return resolvedFile
    }
}
