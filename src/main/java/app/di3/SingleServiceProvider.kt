/*
 * Resolves at most one MicrophoneSource for the activity: every entry the lookup yields is loaded
 * with the activity and collected, then the single result, or null when none is found, is
 * returned.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import audio.MicrophoneSource
import callback.Loader
import messages.Messages
import java.util.ServiceConfigurationError
import dagger.internal.Factory

class SingleServiceProvider constructor(
    val activityProvider: Factory<*>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity
        // No implementations are bundled, so the lookup iterates an empty list
        val iterator: Iterator<*> = try {
            arrayOf<MicrophoneSource>().asList().iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
        val list = ArrayList<Loader<FragmentActivity>>()
        while (iterator.hasNext()) {
            val loader = iterator.next() as Loader<FragmentActivity>
            loader.load(activity)
            list.add(loader)
        }
        // Two or more loaded implementations throw IllegalStateException; the empty source here
        // leaves the list empty, so null is returned.
        if (list.size > 1) {
            throw IllegalStateException(
                Messages.formatClassMessage(
                    MicrophoneSource::class.java,
                    StringBuilder("Multiple implementations available when expecting only one for: '"),
                    '\''
                )
            )
        }
        return list.firstOrNull() as MicrophoneSource?
    }
}
