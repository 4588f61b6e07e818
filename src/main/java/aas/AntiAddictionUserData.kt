/*
 * Pairs a player's identifier with the user group string.
 */
package aas

data class AntiAddictionUserData(val playerId: String, val userGroup: String)
