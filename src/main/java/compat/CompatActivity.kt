package compat

import androidx.fragment.app.FragmentActivity

/**
 * Base of the app's own activities that are not the engine host. A FragmentActivity, so that
 * subclasses have a lifecycleScope and can be handed to the large-screen handler.
 */
abstract class CompatActivity : FragmentActivity()
