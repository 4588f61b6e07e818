package lib.version;

/** A source for a human-readable version string. */
public interface VersionSource {

    /**
     * Returns a human-readable summary. LibraryVersionRegistry returns space-separated
     * name/version pairs.
     */
    String describe();
}
