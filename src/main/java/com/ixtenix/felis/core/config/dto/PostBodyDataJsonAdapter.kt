package com.ixtenix.felis.core.config.dto

import pi.a0_2
import pi.e0_2
import pi.i0
import pi.r_2
import pi.w_2
import qi.b_2

class PostBodyDataJsonAdapter(moshi: e0_2) : r_2<PostBodyData>() {
    /**
     * Keep this order in step with the numbered branches in fromJson: 0 is "iAs", 1 is "uD", 2 is
     * "aGD".
     */
    private val options = w_2.a_2.a("iAs", "uD", "aGD")
    private val installedAppsAdapter = moshi.c<List<InstalledAppData>>(
        i0.d(List::class.java, InstalledAppData::class.java),
        emptySet(),
        "installedApps"
    )

    private val userDataAdapter = moshi.c<PostUserData?>(
        PostUserData::class.java,
        emptySet(),
        "userData"
    )

    private val appDataAdapter = moshi.c<AppData>(
        AppData::class.java,
        emptySet(),
        "appData"
    )

    override fun fromJson(reader: w_2): PostBodyData? {
        reader.c()
        var installedApps: List<InstalledAppData>? = null
        var userData: PostUserData? = null
        var appData: AppData? = null
        while (reader.k()) {
            when (reader.P(options)) {
                // Unknown name: skip it together with its value
                -1 -> {
                    reader.T()
                    reader.U()
                }

                // An explicit null for a required property fails here, while the object is still
                // being read.
                0 -> installedApps = installedAppsAdapter.fromJson(reader) ?: throw b_2.l(
                    "installedApps",
                    "iAs",
                    reader
                )

                // userData may be null or absent; either way it stays null.
                1 -> userData = userDataAdapter.fromJson(reader)

                2 -> appData =
                    appDataAdapter.fromJson(reader) ?: throw b_2.l("appData", "aGD", reader)
            }
        }

        reader.f()

        // Absent required keys are caught only after the whole object has been read.
        if (installedApps == null) {
            throw b_2.f("installedApps", "iAs", reader)
        }

        if (appData == null) {
            throw b_2.f("appData", "aGD", reader)
        }

        return PostBodyData(installedApps, userData, appData)
    }

    override fun toJson(writer: a0_2, value: PostBodyData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are always written, including "uD" when userData is null.
        writer.c()
        writer.y("iAs")
        installedAppsAdapter.toJson(writer, value.installedApps)

        writer.y("uD")
        userDataAdapter.toJson(writer, value.userData)

        writer.y("aGD")
        appDataAdapter.toJson(writer, value.appData)
        writer.g()
    }

    /**
     * Capacity 34 fits "GeneratedJsonAdapter(PostBodyData)": 21 + 12 + 1 characters.
     */
    override fun toString() = buildString(34) {
        append("GeneratedJsonAdapter(")
        append("PostBodyData")
        append(')')
    }
}
