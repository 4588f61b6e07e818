package app.talbevio;

/**
 * How manual news picks the creative it shows next (the server's sP): NONE keeps the order,
 * ROLL_RIGHT moves one creative on with each open.
 */
public enum ShowPolicy {
    NONE, ROLL_RIGHT
}
