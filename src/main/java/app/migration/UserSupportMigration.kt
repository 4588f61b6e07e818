package app.migration

/**
 * Marks the move of the pending-message flag of user support into its own preferences; the move
 * itself is done where those preferences are provided.
 */
class UserSupportMigration
