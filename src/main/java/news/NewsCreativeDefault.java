/*
 * Empty PromoCreativeHandler subclass that adds no members or overrides.
 */
package news;

import promo.creative.PromoCreativeHandler;

public final class NewsCreativeDefault extends PromoCreativeHandler{
}
