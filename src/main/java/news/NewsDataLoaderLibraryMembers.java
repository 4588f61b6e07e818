package news;

import android.content.Context;
import android.view.SubMenu;

/**
 * NewsDataLoader's wrapSubMenu, moved here verbatim: a copy of appcompat's menu wrapper cache whose
 * submenu wrapper (m.f_2, appcompat's SubMenuWrapperICS) is package-private in that library, so it
 * cannot be built on it; nothing calls it.
 */
public abstract class NewsDataLoaderLibraryMembers {
    public Object context;
    public Object listeners;

    /**
     * Uses the listeners field as its cache keyed by the submenu. It works only when listeners is
     * null or already holds that cache, and when context holds a Context.
     */
    public SubMenu wrapSubMenu(final SubMenu oOriginalSubMenu) {
        if (!(oOriginalSubMenu instanceof h0.d_2)) {
            return oOriginalSubMenu;
        }
        final h0.d_2 oSupportSubMenu = (h0.d_2) oOriginalSubMenu;
        if (this.listeners == null) {
            this.listeners = new r.h_2();
        }
        SubMenu oWrappedSubMenu = (SubMenu) ((r.h_2)this.listeners).get((Object)oSupportSubMenu);
        if (oWrappedSubMenu == null) {
            oWrappedSubMenu = (SubMenu)new m.f_2((Context) this.context, oSupportSubMenu);
            ((r.h_2)this.listeners).put((Object)oSupportSubMenu, (Object)oWrappedSubMenu);
        }
        return oWrappedSubMenu;
    }
}
