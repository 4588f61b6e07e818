/*
 * Extension callbacks on Coil targets that ignore their drawable and return Unit.
 */
package app.coil

import android.graphics.drawable.Drawable
import coil.target.Target

fun Target.onStart(placeholder: Drawable?): Unit = Unit

fun Target.onError(error: Drawable?): Unit = Unit

fun Target.onSuccess(result: Drawable) : Unit = Unit
