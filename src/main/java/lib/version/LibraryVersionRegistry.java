/*
 * Produces a space-separated summary of name/version pairs. A fixed part is joined once from the
 * set given at construction. On each describe() call, the versions currently held by the shared
 * VersionRegistry are appended to it.
 */
package lib.version;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/** {@link VersionSource Source} that provides a human-readable summary of all registered libraries. */
public final class LibraryVersionRegistry implements VersionSource {

    public final String versionList;

    public final VersionRegistry source;

    public LibraryVersionRegistry(Set<LibraryVersionInfo> versionList, VersionRegistry versions) {
        // Joined once here, so later changes to the passed set do not appear in the summary.
        this.versionList = joinVersions(versionList);
        source = versions;
    }

    @Override
    public String describe() {
        VersionRegistry set = source;
        Set<LibraryVersionInfo> dynamicVersionsCopy;
        // The registry's versions monitor is held only while wrapping the set. The emptiness check
        // and the getVersions call run after the lock is released.
        synchronized (set.versions) {
            dynamicVersionsCopy = Collections.unmodifiableSet(set.versions);
        }
        // For example, a fixed part "a/1" with dynamic {b/2} gives "a/1 b/2"; if the dynamic set
        // is empty, the result is just "a/1".
        return dynamicVersionsCopy.isEmpty()
                ? versionList : versionList + ' ' + joinVersions(set.getVersions());
    }

    public static String joinVersions(Set<LibraryVersionInfo> versions) {
        StringBuilder description = new StringBuilder();
        Iterator<LibraryVersionInfo> it = versions.iterator();
        while (it.hasNext()) {
            LibraryVersionInfo version = (LibraryVersionInfo) it.next();
            description.append(version.getLibraryName());
            description.append('/');
            description.append(version.getVersion());
            // A space is added only between entries, so there is no trailing space, and an empty
            // set yields an empty string.
            if (it.hasNext()) {
                description.append(' ');
            }
        }
        return description.toString();
    }
}
