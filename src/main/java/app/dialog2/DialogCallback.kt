/*
 * Extends a Loader of Unit with confirm and cancel callbacks.
 */
package app.dialog2

import callback.Loader

interface DialogCallback : Loader<Unit> {
    fun onConfirm()

    fun onCancel()
}
