package com.a11.compliance.core.data.internal.persistence.model.tcf

/**
 * TCF Purpose: the same shape as [Feature] (id, name, description, illustrations), so one class
 * and one adapter serve both.
 */
typealias Purpose = Feature
