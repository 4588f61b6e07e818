package news;

/**
 * When the creatives of a news response are precached (the server's pS).
 */
public enum PrecacheStrategy {
    NONE, FIRST, FIRST_THEN_OPEN, FIRST_THEN_ALL, ALL_ON_OPEN, ALL
}
