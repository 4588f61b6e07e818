/*
 * Contract for objects that load something given one argument of type TArg.
 */
package callback

interface Loader<TArg> {
    fun load(arg: TArg)
}
