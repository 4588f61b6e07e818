/*
 * Key listener for the news dialog. It consumes the first search-key event (repeat count 0) and
 * returns false for every other key, including repeated search events, so the dialog handles those
 * itself.
 */
package news;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class SearchKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
    }
}
