/*
 * Holds a library name and version as final fields and implements LibraryVersionInfo. Its equals
 * compares name and version against any LibraryVersionInfo, and toString renders the form
 * LibraryVersion{libraryName=x, version=y}.
 */
package lib.version;

public final class LibraryVersion extends LibraryVersionInfo {

    public final String libraryName;
    public final String version;

    @Override
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Only version is null-checked. A null libraryName is stored as given and then makes
        // equals and hashCode throw NullPointerException.
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LibraryVersion{libraryName=");
        sb.append(libraryName);
        sb.append(", version=");
        sb.append(version);
        sb.append("}");
        return sb.toString();
    }

    public boolean equals(Object o2) {
        if (o2 == this) {
            return true;
        }
        // Equality accepts any LibraryVersionInfo implementation, compared through its getters,
        // not only LibraryVersion.
        if (o2 instanceof LibraryVersionInfo) {
            LibraryVersionInfo libraryVersion = (LibraryVersionInfo) o2;
            if (libraryName.equals(libraryVersion.getLibraryName()) && version.equals(libraryVersion.getVersion())){
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Mixes the name hash with the multiplier 1000003 and then XORs in the version hash, so
        // equal name and version pairs hash alike.
        return ((libraryName.hashCode() ^ 1000003) * 1000003) ^ version.hashCode();
    }
}
