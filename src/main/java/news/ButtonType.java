package news;

/**
 * Call-to-action button style of a news creative (the server's bTy); NO_BUTTON shows none. The
 * order is the one PanoramicImageLoader's ordinal switch relies on.
 */
public enum ButtonType {
    YELLOW, LIME, GRASS, ORANGE, GOLD, ROSE, MAGENTA, RED, BURGUNDY, PURPLE, LIGHT_PURPLE, GRAY, BLACK,
    COBALT, CYAN, AZURE, LAVENDER, NO_BUTTON
}
