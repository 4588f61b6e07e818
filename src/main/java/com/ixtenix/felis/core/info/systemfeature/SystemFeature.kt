/*
 * Describes an identified feature, loaded with a Context, that reports support and may receive
 * activity results, which the default ignores.
 */
package com.ixtenix.felis.core.info.systemfeature

import android.content.Context
import android.content.Intent
import callback.Loader

interface SystemFeature: Loader<Context> {
    
    val id: String
    
    fun isSupported(): Boolean
    
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
