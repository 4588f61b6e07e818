package app.billing2

/** The names the repository's extension files use for the manager and its not-found error. */
internal typealias PurchaseRepositoryImpl = PurchaseManager
typealias PurchaseNotFoundException = PurchaseRepository.PurchaseNotFoundException
