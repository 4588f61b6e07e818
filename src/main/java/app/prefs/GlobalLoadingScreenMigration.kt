package app.prefs

/**
 * Marks the move of the loading screen's IAP disclaimer flag into its own preferences; the
 * move itself is done where those preferences are provided.
 */
class GlobalLoadingScreenMigration
