package app.preference

// The preference settings controller is the settings-screen presenter.
typealias PreferenceSettingsController = PreferenceCollectorPresenter2
typealias ConsentSettingsPresenter = PreferenceCollectorPresenter2
