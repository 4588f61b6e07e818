package dns

import ck.c_2
import ck.o_2

/**
 * Declares a c_2 implementation whose constructor accepts an o_2, defaulting to o_2.a.
 */
class DnsResolver(defaultDns: o_2 = o_2.a) : c_2
