package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test

class PreferenceCollectorDataJsonTest {

    private val adapter = Moshi.Builder().add(DynamicJsonAdapter).build().adapter(PreferenceCollectorData::class.java)

    @Test
    fun pageResultWithVendorListAndNonIabVendorsReadsAndWritesBack() {
        val json = """{"t":"ageGate","rT":"break","failReason":"closed","p":{"cMV":"4.1.0",
            "nonIAB":[{"id":"v1","name":"Vendor","timestamp":null}],"lS":{"hasPIPLConsent":true},
            "gvl":{"vendorListVersion":3,"purposes":{"1":{"id":1,"name":"Store"}},
              "stacks":{"2":{"id":2,"purposes":[1]}},
              "vendors":{"7":{"id":7,"name":"Ads","overflow":{"httpGetLimit":32}}}}}}"""
        val data = adapter.fromJson(json)!!
        assertEquals(ReturnType.break_, data.returnType)
        val payload = data.payload!!
        assertEquals(false, payload.nonIabVendors!!.single().consent)
        assertEquals(true, payload.localStorage!!["hasPIPLConsent"])
        val gvl = payload.globalVendorList!!
        assertEquals("Store", gvl.purposes["1"]!!.name)
        assertEquals(listOf(1), gvl.stacks["2"]!!.purposes)
        assertEquals(32, gvl.vendors["7"]!!.overflow!!.httpGetLimit)
        assertEquals(data, adapter.fromJson(adapter.toJson(data)))
    }
}
