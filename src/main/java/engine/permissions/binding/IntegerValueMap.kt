package engine.permissions.binding

/**
 * Map of permission ids to permission state ordinals, sent to the engine as JSON.
 */
class IntegerValueMap : HashMap<String, Int>()
