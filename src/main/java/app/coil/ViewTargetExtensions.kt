/*
 * The same Unit-returning callbacks, declared for any Coil ViewTarget regardless of view type.
 */
package app.coil

import android.graphics.drawable.Drawable
import coil.target.ViewTarget

fun ViewTarget<*>.onStart(placeholder: Drawable?): Unit = Unit

fun ViewTarget<*>.onError(error: Drawable?): Unit = Unit

fun ViewTarget<*>.onSuccess(result: Drawable): Unit = Unit
