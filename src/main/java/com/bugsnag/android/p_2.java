/*
 * Runnable with two jobs chosen by kind. Kind 0 runs the n_2 client's r.a() and, if receiver p
 * holds any actions, registers it for all of them through c0_2.b. Any other kind moves a
 * controller's pager onto the current item within the adapter's repeated range.
 */
package com.bugsnag.android;

import android.content.IntentFilter;

import app.promo.news.SelsaNixController;

import app.player.NewsVideoAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import news.NewsCreativeDefault;

public final class p_2 implements Runnable {

    public final int a;
    public final Object b;

    public p_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final void run() {
        if (this.a != 0) {
            SelsaNixController controller = (SelsaNixController) this.b;
            NewsVideoAdapter adapter = controller.pagerAdapter;
            // Nothing happens until both the adapter and its items list exist.
            if (adapter != null && adapter.items != null) {
                // Start in the middle of the repeated range, moved to the current item
                int size = (adapter.items.size() * 500) / 2;
                NewsCreativeDefault current = controller.host.getCurrent(controller.adState);
                ArrayList items = controller.pagerAdapter.items;
                int i = 0;
                while (true) {
                    if (i >= items.size()) {
                        break;
                    }
                    NewsCreativeDefault item = (NewsCreativeDefault) items.get(i);
                    // For example, with 4 items size starts at 1000; if the current item is at
                    // index 2 and 1002 is below getItemCount, the pager goes to 1002. If nothing
                    // matches, or the shifted position is out of range, size stays at the
                    // midpoint.
                    if (item.equals(current) && size + i < controller.pagerAdapter.getItemCount()) {
                        size += i;
                        break;
                    }
                    i++;
                }
                // The static flag is set before the pager is moved.
                NewsVideoAdapter.sInitialized = true;
                g4.b_2 pager = controller.viewPager;
                pager.u = false;
                pager.u(size, 0, false, false);
                return;
            }
            return;
        }
        n_2 client = (n_2) this.b;
        client.r.a();
        d3_2 receiver = client.p;
        // With no actions, registration is skipped, so an empty filter is never registered.
        if (!receiver.c.isEmpty()) {
            IntentFilter intentFilter = new IntentFilter();
            // Each key of receiver.c becomes one action on the filter.
            Iterator it = receiver.c.keySet().iterator();
            while (it.hasNext()) {
                intentFilter.addAction((String) it.next());
            }
            c0_2.b(client.i, receiver, intentFilter, client.q);
        }
    }
}
