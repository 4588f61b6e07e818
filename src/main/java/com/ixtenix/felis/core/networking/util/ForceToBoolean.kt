package com.ixtenix.felis.core.networking.util

import com.squareup.moshi.JsonQualifier

/**
 * This qualifier sends annotated booleans through BooleanAdapter's lenient parsing.
 */
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FUNCTION
) // Allow on fields, functions and params.
@Retention(AnnotationRetention.RUNTIME) // Allow reflection to see it.
@JsonQualifier
annotation class ForceToBoolean
