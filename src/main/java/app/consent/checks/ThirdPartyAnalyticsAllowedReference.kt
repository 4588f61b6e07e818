/*
 * Adapts IabAllowedChecks.isIabThirdPartyAnalyticsAllowed to a Function1 by casting this.b to
 * IabAllowedChecks and the argument to Number.
 */
package app.consent.checks

import jj.j_2

class ThirdPartyAnalyticsAllowedReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) :
    j_2(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {
  /**
   * toInt truncates, so an argument of 5.9 is passed as 5.
   */
  override operator fun invoke(value: Any?): Any? {
    return IabAllowedChecks.isIabThirdPartyAnalyticsAllowed(this.b as IabAllowedChecks,
        (value as Number).toInt())
  }
}
