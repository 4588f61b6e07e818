/*
 * Abstract base type whose only member is an empty companion object.
 */
package ads

open abstract class ModuleHolder {

    companion object
}
