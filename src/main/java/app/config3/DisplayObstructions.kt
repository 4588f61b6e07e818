/*
 * Obstruction areas plus an isOverrideSdkApi flag, compared by value.
 */
package app.config3

data class DisplayObstructions(
    val obstructionAreas:List<ObstructionArea>,
    val isOverrideSdkApi:Boolean
)
