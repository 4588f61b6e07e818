/*
 * Pairs a ComplianceWebViewActivity with a FrameLayout that is assigned after construction;
 * reading it earlier throws.
 */
package app.compliance.core

import android.widget.FrameLayout
import com.a11.compliance.core.renderer.ComplianceWebViewActivity

internal class WebViewHolder(
    val activity: ComplianceWebViewActivity
) {
    lateinit var contentView: FrameLayout
}
