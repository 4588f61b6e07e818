/*
 * Declares a class whose only member is an empty companion object.
 */
package app.dialog2

class ConstantsHolder {

    companion object
}
