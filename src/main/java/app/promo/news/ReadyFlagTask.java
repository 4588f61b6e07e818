/*
 * Runnable that only sets the owner's playerTapPending flag to true when it runs.
 */
package app.promo.news;

public final class ReadyFlagTask implements Runnable {
    public final SelsaNixController owner;

    public ReadyFlagTask(final SelsaNixController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.playerTapPending = true;
    }
}
