package outline

import android.graphics.Color
import com.ixtenix.felis.loadingscreen.core.ui.OutlineTextView

/**
 * Shows [text] filled in [textColor] with an outline in [outlineColor]; the defaults are those of
 * LoadingScreen.setProgressText.
 */
fun OutlineTextView.setTextAndColors(text: String, textColor: Int = Color.WHITE, outlineColor: Int = -1) {
    setTextColor(textColor)
    setOutlineColor(outlineColor)
    this.text = text
}
