/*
 * Returns the .compliance folder inside the app's files directory, and each call creates it if it
 * is absent.
 */
package app.di

import dagger.internal.Factory
import java.io.File

internal class FilesDirFactory(private val contextProvider: ComplianceAppComponent.ContextProvider) : Factory<File> {

    override fun get(): File =
        File(contextProvider.get().filesDir, ".compliance").also(File::mkdirs)
}
