/*
 * Contract the activity component fulfils: fills a MainActivity's fields and hands out
 * DisplayObstructions and LorneTiaImpl objects.
 */
package app.di3

import app.obstructions.DisplayObstructions
import com.ixtenix.felis.MainActivity
import lornetia.LorneTiaImpl

public interface MainActivityInjector {
    public fun inject(mainActivity: MainActivity)

    public fun getNavigationComponent(): DisplayObstructions

    public fun getAuthComponent(): LorneTiaImpl
}
