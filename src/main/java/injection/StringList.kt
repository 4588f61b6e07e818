/*
 * An ArrayList of strings whose search and removal overrides only delegate to ArrayList, giving a
 * distinct type for a JSON adapter to target.
 */
package injection

class StringList : ArrayList<String>() {
    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: String): Boolean {
        return super.remove(element)
    }
}
