package app.talbevio;

/**
 * Placements where manual news may open (the server's pP).
 */
public enum PlacementPolicy {
    DEFAULT, PAUSE, END
}
