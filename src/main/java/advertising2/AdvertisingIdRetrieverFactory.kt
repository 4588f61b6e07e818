package advertising2

import app.compliance.callbacks.SettingsValue

/**
 * The list from create() sets the order in which retrievers are tried.
 */
public class AdvertisingIdRetrieverFactory(
    val settingsRepository: SettingsValue,
) {
}
