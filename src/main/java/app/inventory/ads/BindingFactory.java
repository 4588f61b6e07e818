/*
 * Assembles a FelisInventoryBinding from fifteen constructor arguments each time get() is called.
 * Eleven arguments come from providers stored by the constructor, and four come from static
 * singleton holders that are read at call time: config, analytics, ad events and the JSON
 * serializer. The ixbeVan provider is passed through as a DoubleCheck wrapper rather than being
 * resolved here. That binding is therefore created only when FelisInventoryBinding first asks for
 * it, and then reused by that wrapper.
 */
package app.inventory.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.ads.inventory.AdInventory;
import app.banner.BannerAdFactory;
import app.engine.EngineMessenger;
import app.factory.AdEvents;
import app.largescreen.FoldStateProvider;

import analytics3.BaseAnalytics;

import com.ixtenix.engine.billing.BillingBinding;
import com.ixtenix.engine.inventory.InventoryBinding;
import com.ixtenix.engine.loadingscreen.LoadingScreenBinding;
import com.ixtenix.felis.core.config.Config;

import app.di3.AuthComponentProvider;
import app.di3.ComponentProvider;
import app.di3.ConfigProvider;
import app.di3.RemoteServiceProvider;
import app.di3.StorageProvider;

import injection.JsonSerializer;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;


public final class BindingFactory implements Factory {
    
    /**
     * fragmentProvider and contextSource are typed only as Factory. Their values are cast to
     * FragmentActivity and Context at call time, so a wrong binding shows up as ClassCastException
     * in get().
     */
    public final Factory fragmentProvider;
    public final Provider<AdInventory> adInventoryProvider;
    public final Provider<RelativeLayout> layoutProvider;
    public final Provider<EngineMessenger> engineMessengerProvider;
    public final Provider<BillingBinding> billingProvider;
    public final Provider<BannerAdFactory> bannerAdFactoryProvider;
    public final Factory contextSource;
    public final Provider<InventoryBinding.SelsaNixBinding> selsaNixProvider;
    public final Provider<InventoryBinding.IxbeVanBinding> ixbeVanProvider;
    public final Provider loadingScreenProvider;
    /**
     * foldStateProvider's value is cast to FoldStateProvider when the binding is built.
     */
    public final AuthComponentProvider foldStateProvider;

    public BindingFactory(Factory fragmentHolder, Provider adInventoryProvider, Provider layoutProvider, Provider<EngineMessenger> engineMessengerProvider, Provider<BillingBinding> billingProvider, Provider bannerAdFactoryProvider, Factory contextHolder, Provider<InventoryBinding.SelsaNixBinding> selsaNixProvider, Provider<InventoryBinding.IxbeVanBinding> ixbeVanProvider, Provider loadingScreenProvider, AuthComponentProvider foldStateProvider) {
        this.fragmentProvider = fragmentHolder;
        this.adInventoryProvider = adInventoryProvider;
        this.layoutProvider = layoutProvider;
        this.engineMessengerProvider = engineMessengerProvider;
        this.billingProvider = billingProvider;
        this.bannerAdFactoryProvider = bannerAdFactoryProvider;
        this.contextSource = contextHolder;
        this.selsaNixProvider = selsaNixProvider;
        this.ixbeVanProvider = ixbeVanProvider;
        this.loadingScreenProvider = loadingScreenProvider;
        this.foldStateProvider = foldStateProvider;
    }

    @Override
    public Object get() {
        // The argument order must match FelisInventoryBinding's constructor. Each call wraps
        // ixbeVanProvider in a new DoubleCheck, so its memoization applies to one binding object
        // only and is not shared between calls.
        return new FelisInventoryBinding((FragmentActivity) this.fragmentProvider.get(), (AdInventory) this.adInventoryProvider.get(), (RelativeLayout) this.layoutProvider.get(), (Config) ConfigProvider.ConfigProviderHolder.instance.get(), (EngineMessenger) this.engineMessengerProvider.get(), (BillingBinding) this.billingProvider.get(), (BaseAnalytics) RemoteServiceProvider.RemoteServiceProviderHolder.instance.get(), (AdEvents) ComponentProvider.SingletonHolder.INSTANCE.getInstance().get(), (BannerAdFactory) this.bannerAdFactoryProvider.get(), (Context) this.contextSource.get(), (InventoryBinding.SelsaNixBinding) this.selsaNixProvider.get(), DoubleCheck.provider(this.ixbeVanProvider), (JsonSerializer) StorageProvider.StorageProviderHolder.instance.get(), (LoadingScreenBinding) this.loadingScreenProvider.get(), (FoldStateProvider) this.foldStateProvider.get());
    }
}
