/*
 * Static helpers that describe library-version entries as engine Components advertising
 * LibraryVersionInfo. libraryComponent wraps a LibraryVersion built from fixed strings in a
 * ConstantFactory and declares no dependencies. contextComponent declares a required Context
 * dependency and leaves value creation to ContextComponentFactory, which receives the library name
 * and the caller's extractor.
 */
package lib.version;

import android.content.Context;

import app.compat.ConstantFactory;

import engine.Component;
import engine.Dependency;
import engine.Qualified;
import engine.ViewFinder;

import java.util.HashSet;

import platform.ContextComponentFactory;

public final class LibraryComponents {

    public interface ContextFactory<T> {
        String extract(Context context);
    }

    public static Component<?> contextComponent(String libraryName, ContextFactory<Context> contextFactory) {
        // No interfaces are provided besides LibraryVersionInfo.
        Class[] classes = new Class[0];
        HashSet providedInterfaces = new HashSet<>();
        HashSet dependencies = new HashSet<>();
        HashSet publishedEvents = new HashSet<>();
        providedInterfaces.add(Qualified.unqualified(LibraryVersionInfo.class));
        for (Class cls : classes) {
            // Rejects any null entry before it is added as a provided interface.
            ViewFinder.checkInterface(cls, "Null interface");
            providedInterfaces.add(Qualified.unqualified(cls));
        }
        Dependency dependency = Dependency.required(Context.class);
        // Guards against a component depending on something it provides; here Context is compared
        // against the provided set built above.
        if (providedInterfaces.contains(dependency.qualified)) {
            throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
        }
        dependencies.add(dependency);
        ContextComponentFactory factory = new ContextComponentFactory(libraryName, contextFactory);
        // The sets are copied before being passed, so the local sets are not shared with the
        // Component.
        return new Component<>(new HashSet<>(providedInterfaces), new HashSet<>(dependencies), 0, 1, factory, publishedEvents);
    }

    /**
     * Passing a null version throws NullPointerException from the LibraryVersion constructor.
     */
    public static Component<?> libraryComponent(String libraryName, String version) {
        LibraryVersion libraryVersion = new LibraryVersion(libraryName, version);
        HashSet providedInterfaces = new HashSet<>();
        HashSet dependencies = new HashSet<>();
        HashSet publishedEvents = new HashSet<>();
        providedInterfaces.add(Qualified.unqualified(LibraryVersionInfo.class));
        // The LibraryVersion is created once per call here and handed to the factory.
        ConstantFactory factory = new ConstantFactory(1, libraryVersion);
        return new Component<>(new HashSet<>(providedInterfaces), new HashSet<>(dependencies), 0, 1, factory, publishedEvents);
    }
}
