/*
 * Reports whether the app's store-group string resource equals exactly "chinageneral", compared
 * case-sensitively.
 */
package app.util

import android.content.Context
import com.ixtenix.coloring.R

class AppStoreGroups {

    companion object {
        fun isChinaGeneral(context: Context): Boolean {
            val storeGroup = context.getString(R.string.felis_app_store_group)
            return storeGroup == "chinageneral"
        }
    }
}
