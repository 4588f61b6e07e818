/*
 * Base for animated views that holds only an initialized flag, which starts false.
 */
package app.promo.news;

public abstract class AnimatedViewBase {
    public boolean initialized;

    public AnimatedViewBase() {
        initialized = false;
    }
}
