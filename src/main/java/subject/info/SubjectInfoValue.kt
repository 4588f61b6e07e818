package subject.info

// The changed-value keys handed to state listeners are the consent values.
typealias SubjectInfoValue = app.consent.model.ConsentValue
typealias SubjectInfoKey = app.consent.model.ConsentValue
