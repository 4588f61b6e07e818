package gamesession

import callback.Loader

/**
 * Optional game-session service (at most one, found through ServiceLoader): started on create,
 * released on destroy.
 */
interface GameSession : Loader<Unit> {
    fun onConfirm()

    fun release()
}
