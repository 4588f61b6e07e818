/*
 * Base for actions carrying a kind and priority, performed on a target.
 */
package app.scheduling

import app.target.ActionTarget

abstract class ScheduledAction(val kind: Int, val priority: Int) {
    
    abstract fun perform(target: ActionTarget)
}
