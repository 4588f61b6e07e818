package app.billing.db

import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import java.util.concurrent.Callable

/**
 * Writes the verification state and the JSON data of one purchase in a single statement.
 * Placeholder order is state, JSON, then id.
 */
class VerificationDataUpdateCallable(val dao: PurchaseDao_Impl, val verificationState: VerificationState, val verificationData: PurchaseVerificationDataImpl, val id: Long) : Callable<Int> {
    override fun call(): Int {
        val statement = dao.__preparedStmtOfUpdateVerification
        val database = dao.__db
        val acquire = statement.a()
        acquire.X(1, this.verificationState.ordinal.toLong())
        val json = dao.converter.toJson(this.verificationData)
        if (json == null) {
            acquire.C(2)
        } else {
            acquire.q(2, json)
        }
        acquire.X(3, this.id)
        // database.j() and statement.c(acquire) run on every path. database.o() runs only after
        // execution returns normally.
        return try {
            database.c()
            try {
                val result = acquire.v()
                database.o()
                result
            } finally {
                database.j()
            }
        } finally {
            statement.c(acquire)
        }
    }
}
