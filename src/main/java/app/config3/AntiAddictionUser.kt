/*
 * Pairs a gapiPlayerId with an age group string, compared by value.
 */
package app.config3

data class AntiAddictionUser(
    val gapiPlayerId: String,
    val ageGroup: String
)
