package com.a11.compliance.core.data.internal.persistence.model

// Other names callers read the config's fields by.
val ComplianceModuleConfig.regulations: Regulations? get() = activeRegulation

val ComplianceModuleConfig.collectors: List<SubjectPreferenceCollector>? get() = subjectPreferenceCollectors
