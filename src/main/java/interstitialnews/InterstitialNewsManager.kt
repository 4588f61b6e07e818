package interstitialnews

/**
 * An interstitial news source, as the promo news controller checks for it on close; no code in the
 * tree implements it, so only the type is written.
 */
interface InterstitialNewsManager
