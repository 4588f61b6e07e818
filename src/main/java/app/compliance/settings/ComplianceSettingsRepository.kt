package app.compliance.settings

// The compliance settings repository is the settings value built at init.
typealias ComplianceSettingsRepository = app.compliance.callbacks.SettingsValue
