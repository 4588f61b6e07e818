package promo.creative;

/**
 * Where a creative's background or overlay image sits vertically (the server's bIP/oIP).
 */
public enum VerticalAlignment {
    TOP, CENTER, BOTTOM
}
