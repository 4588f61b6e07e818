/*
 * Converts RemoteConfigData to and from JSON for Moshi, mapping each of its 26 properties to a
 * fixed key, most of them abbreviated. The options table, the when branches in fromJson and the
 * key order in toJson all use one index per property. In fromJson that index is also the bit
 * cleared in a presence mask. Nested values go to sub-adapters fetched from the Moshi instance
 * once, at construction. When some keys are absent, fromJson falls back to the defaults-filling
 * constructor of RemoteConfigData, which it finds by reflection once and then caches in
 * constructorRef.
 */
package com.ixtenix.felis.core.config.dto

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Each sub-adapter below is requested from moshi while this adapter is built, so a type Moshi
 * cannot adapt makes this constructor throw instead of a later fromJson or toJson call.
 */
class RemoteConfigDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteConfigData>() {
    @Volatile
    private var constructorRef: Constructor<RemoteConfigData>? = null

    /**
     * Position in this list is the index selectName returns. Index i picks when branch i in
     * fromJson, which clears bit i of the mask, and toJson writes keys in the same order.
     * Inserting or reordering a name therefore has to shift all three together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "THIS_IS_A_BACKEND_OVERRIDDEN_GRID",
        "gts",
        "eAs",
        "sDL",
        "generatedUid",
        "clientCountryCode",
        "uSD",
        "dI",
        "nUB",
        "updateUrl",
        "updateTitle",
        "updateAction",
        "ad",
        "activeEventGroups",
        "reportingId",
        "firstInstall",
        "uD",
        "h",
        "vGU",
        "ext",
        "cT",
        "dGC",
        "aAGC",
        "rNP",
        "pC",
        "pc"
    )

    /**
     * Shared by all nine String properties. The last argument only labels the lookup in Moshi's
     * error messages, so naming one property here does not tie the adapter to it.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "backendOverriddenGrid")

    /**
     * javaObjectType requests the boxed java.lang.Long adapter. That lets gtsTime carry null and
     * matches the java.lang.Long slot of the reflective constructor.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "gts")

    /**
     * Types.newParameterizedType keeps the element type, so each list item is read through Moshi's
     * adapter for ExternalAppData rather than as a raw map.
     */
    private val externalAppsAdapter: JsonAdapter<List<ExternalAppData>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ExternalAppData::class.java),
            emptySet(),
            "externalApps"
        )

    /**
     * Each nested object here is read and written by its own adapter from moshi. These adapters
     * are declared nullable, so an absent or null object stays null.
     */
    private val serviceDiscoveryAdapter: JsonAdapter<ServiceDiscoveryData?> =
        moshi.adapter(ServiceDiscoveryData::class.java, emptySet(), "serviceDiscovery")

    private val userSupportAdapter: JsonAdapter<UserSupportData?> =
        moshi.adapter(UserSupportData::class.java, emptySet(), "userSupport")

    private val deviceInfoAdapter: JsonAdapter<DeviceInfoData?> =
        moshi.adapter(DeviceInfoData::class.java, emptySet(), "deviceInfo")

    private val nativePrivacyPolicyBannerAdapter: JsonAdapter<NativePrivacyPolicyBannerData?> =
        moshi.adapter(NativePrivacyPolicyBannerData::class.java, emptySet(), "nativePrivacyPolicyBanner")

    private val adAdapter: JsonAdapter<Ad?> =
        moshi.adapter(Ad::class.java, emptySet(), "ad")

    private val activeEventGroupsAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "activeEventGroups"
        )

    /**
     * Boxed Boolean adapter, shared by firstInstall and by the property read from key h.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "firstInstall")

    private val userDataAdapter: JsonAdapter<UserData?> =
        moshi.adapter(UserData::class.java, emptySet(), "userData")

    private val extAdapter: JsonAdapter<Ext?> =
        moshi.adapter(Ext::class.java, emptySet(), "ext")

    private val connectivityTestAdapter: JsonAdapter<ConnectivityTestData?> =
        moshi.adapter(ConnectivityTestData::class.java, emptySet(), "connectivityTest")

    private val debugGridConfigAdapter: JsonAdapter<DebugGridConfigData?> =
        moshi.adapter(DebugGridConfigData::class.java, emptySet(), "debugGridConfig")

    private val antiAddictionAdapter: JsonAdapter<AntiAddictionData?> =
        moshi.adapter(AntiAddictionData::class.java, emptySet(), "antiAddiction")

    private val privacyConfigurationAdapter: JsonAdapter<PrivacyConfigurationData?> =
        moshi.adapter(PrivacyConfigurationData::class.java, emptySet(), "privacyConfiguration")

    private val promoDataAdapter: JsonAdapter<PromoData?> =
        moshi.adapter(PromoData::class.java, emptySet(), "promoData")


    /**
     * Reads one JSON object in a single pass, keeping each property in a nullable local and
     * recording in mask which keys appeared. It builds RemoteConfigData directly when every key
     * appeared, and through the defaults-filling constructor otherwise. Exceptions from
     * sub-adapters propagate unchanged.
     */
    override fun fromJson(reader: JsonReader): RemoteConfigData {
        var backendOverriddenGrid: String? = null
        var gtsTime: Long? = null
        var externalApps: List<ExternalAppData>? = null
        var serviceDiscovery: ServiceDiscoveryData? = null
        var generatedUid: String? = null
        var clientCountryCode: String? = null
        var userSupport: UserSupportData? = null
        var deviceInfo: DeviceInfoData? = null
        var nativePrivacyPolicyBanner: NativePrivacyPolicyBannerData? = null
        var updateUrl: String? = null
        var updateTitle: String? = null
        var updateAction: String? = null
        var ad: Ad? = null
        var activeEventGroups: List<String>? = null
        var reportingId: String? = null
        var firstInstall: Boolean? = null
        var userData: UserData? = null
        var h: Boolean? = null
        var videoGalleryUrl: String? = null
        var ext: Ext? = null
        var connectivityTest: ConnectivityTestData? = null
        var debugGridConfig: DebugGridConfigData? = null
        var antiAddiction: AntiAddictionData? = null
        var receiptNotifyProvider: String? = null
        var privacyConfiguration: PrivacyConfigurationData? = null
        var promoData: PromoData? = null

        // beginObject throws if the next token is not an object, so a top-level null or array
        // fails here.
        reader.beginObject()
        // Each bit still set marks a property absent from the JSON; its default is applied by the synthetic constructor.
        var mask = 0xffffffff.toInt()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key that is not in options is skipped together with its whole value,
                    // nested objects included, so extra keys do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    backendOverriddenGrid = stringAdapter.fromJson(reader)
                    // Bit i is cleared even when the JSON value is null, so an explicit null
                    // reaches the constructor as null instead of being replaced by the property's
                    // default. A repeated key overwrites the local and clears the same bit again,
                    // so the last value wins.
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    gtsTime = longAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> {
                    externalApps = externalAppsAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }

                3 -> {
                    serviceDiscovery = serviceDiscoveryAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }

                4 -> {
                    generatedUid = stringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }

                5 -> {
                    clientCountryCode = stringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }

                6 -> {
                    userSupport = userSupportAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }

                7 -> {
                    deviceInfo = deviceInfoAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }

                8 -> {
                    nativePrivacyPolicyBanner = nativePrivacyPolicyBannerAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }

                9 -> {
                    updateUrl = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }

                10 -> {
                    updateTitle = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }

                11 -> {
                    updateAction = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }

                12 -> {
                    ad = adAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }

                13 -> {
                    activeEventGroups = activeEventGroupsAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }

                14 -> {
                    reportingId = stringAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }

                15 -> {
                    firstInstall = booleanAdapter.fromJson(reader)
                    mask = mask and 0xffff7fff.toInt()
                }

                16 -> {
                    userData = userDataAdapter.fromJson(reader)
                    mask = mask and 0xfffeffff.toInt()
                }

                17 -> {
                    h = booleanAdapter.fromJson(reader)
                    mask = mask and 0xfffdffff.toInt()
                }

                18 -> {
                    videoGalleryUrl = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffbffff.toInt()
                }

                19 -> {
                    ext = extAdapter.fromJson(reader)
                    mask = mask and 0xfff7ffff.toInt()
                }

                20 -> {
                    connectivityTest = connectivityTestAdapter.fromJson(reader)
                    mask = mask and 0xffefffff.toInt()
                }

                21 -> {
                    debugGridConfig = debugGridConfigAdapter.fromJson(reader)
                    mask = mask and 0xffdfffff.toInt()
                }

                22 -> {
                    antiAddiction = antiAddictionAdapter.fromJson(reader)
                    mask = mask and 0xffbfffff.toInt()
                }

                23 -> {
                    receiptNotifyProvider = stringAdapter.fromJson(reader)
                    mask = mask and 0xff7fffff.toInt()
                }

                24 -> {
                    privacyConfiguration = privacyConfigurationAdapter.fromJson(reader)
                    mask = mask and 0xfeffffff.toInt()
                }

                25 -> {
                    promoData = promoDataAdapter.fromJson(reader)
                    mask = mask and 0xfdffffff.toInt()
                }
            }
        }

        reader.endObject()
        // The 26 low bits are all cleared only when all 26 keys were read, which leaves 0xfc000000
        // from the six upper bits that are never touched. For example, JSON holding only gts and
        // ad clears bits 1 and 12, giving 0xffffeffd. The reflective branch then runs and every
        // other property gets its default.
        return if (mask == 0xfc000000.toInt()) {
            RemoteConfigData(
                backendOverriddenGrid = backendOverriddenGrid,
                gtsTime = gtsTime,
                externalApps = externalApps,
                serviceDiscovery = serviceDiscovery,
                generatedUid = generatedUid,
                clientCountryCode = clientCountryCode,
                userSupport = userSupport,
                deviceInfo = deviceInfo,
                nativePrivacyPolicyBanner = nativePrivacyPolicyBanner,
                updateUrl = updateUrl,
                updateTitle = updateTitle,
                updateAction = updateAction,
                ad = ad,
                activeEventGroups = activeEventGroups,
                reportingId = reportingId,
                firstInstall = firstInstall,
                userData = userData,
                isH = h,
                videoGalleryUrl = videoGalleryUrl,
                ext = ext,
                connectivityTest = connectivityTest,
                debugGridConfig = debugGridConfig,
                antiAddiction = antiAddiction,
                receiptNotifyProvider = receiptNotifyProvider,
                privacyConfiguration = privacyConfiguration,
                promoData = promoData,
            )
        } else {
            // The parameter types must match, in order, the constructor Kotlin provides for
            // default arguments: every property type, then the Int mask, then
            // Util.DEFAULT_CONSTRUCTOR_MARKER. Both list slots use List::class.java because
            // generic arguments are erased. Any mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException.
            val localConstructor: Constructor<RemoteConfigData> = this.constructorRef
                ?: RemoteConfigData::class.java.getDeclaredConstructor(
                    String::class.java,
                    java.lang.Long::class.java,
                    List::class.java,
                    ServiceDiscoveryData::class.java,
                    String::class.java,
                    String::class.java,
                    UserSupportData::class.java,
                    DeviceInfoData::class.java,
                    NativePrivacyPolicyBannerData::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Ad::class.java,
                    List::class.java,
                    String::class.java,
                    java.lang.Boolean::class.java,
                    UserData::class.java,
                    java.lang.Boolean::class.java,
                    String::class.java,
                    Ext::class.java,
                    ConnectivityTestData::class.java,
                    DebugGridConfigData::class.java,
                    AntiAddictionData::class.java,
                    String::class.java,
                    PrivacyConfigurationData::class.java,
                    PromoData::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }

            // Arguments follow the same order as the lookup. A set bit in mask tells the
            // constructor to ignore the null passed for that slot and use the property's default,
            // and the trailing null fills the marker slot. Reflection wraps any exception thrown
            // by the constructor in InvocationTargetException.
            localConstructor.newInstance(
                backendOverriddenGrid,
                gtsTime,
                externalApps,
                serviceDiscovery,
                generatedUid,
                clientCountryCode,
                userSupport,
                deviceInfo,
                nativePrivacyPolicyBanner,
                updateUrl,
                updateTitle,
                updateAction,
                ad,
                activeEventGroups,
                reportingId,
                firstInstall,
                userData,
                h,
                videoGalleryUrl,
                ext,
                connectivityTest,
                debugGridConfig,
                antiAddiction,
                receiptNotifyProvider,
                privacyConfiguration,
                promoData,
                mask,
                null
            )
        }
    }

    /**
     * Writes every property under the same key fromJson reads, in options order, so its output can
     * be read back by fromJson. Null property values are handed to the sub-adapters. A null
     * RemoteConfigData throws NullPointerException, so callers that need to write null must wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, nullableValue: RemoteConfigData?) {
        val value = nullableValue ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.beginObject()
        writer.name("THIS_IS_A_BACKEND_OVERRIDDEN_GRID")
        stringAdapter.toJson(writer, value.backendOverriddenGrid)
        writer.name("gts")
        longAdapter.toJson(writer, value.gtsTime)
        writer.name("eAs")
        externalAppsAdapter.toJson(writer, value.externalApps)
        writer.name("sDL")
        serviceDiscoveryAdapter.toJson(writer, value.serviceDiscovery)
        writer.name("generatedUid")
        stringAdapter.toJson(writer, value.generatedUid)
        writer.name("clientCountryCode")
        stringAdapter.toJson(writer, value.clientCountryCode)
        writer.name("uSD")
        userSupportAdapter.toJson(writer, value.userSupport)
        writer.name("dI")
        deviceInfoAdapter.toJson(writer, value.deviceInfo)
        writer.name("nUB")
        nativePrivacyPolicyBannerAdapter.toJson(writer, value.nativePrivacyPolicyBanner)
        writer.name("updateUrl")
        stringAdapter.toJson(writer, value.updateUrl)
        writer.name("updateTitle")
        stringAdapter.toJson(writer, value.updateTitle)
        writer.name("updateAction")
        stringAdapter.toJson(writer, value.updateAction)
        writer.name("ad")
        adAdapter.toJson(writer, value.ad)
        writer.name("activeEventGroups")
        activeEventGroupsAdapter.toJson(writer, value.activeEventGroups)
        writer.name("reportingId")
        stringAdapter.toJson(writer, value.reportingId)
        writer.name("firstInstall")
        booleanAdapter.toJson(writer, value.firstInstall)
        writer.name("uD")
        userDataAdapter.toJson(writer, value.userData)
        writer.name("h")
        booleanAdapter.toJson(writer, value.isH)
        writer.name("vGU")
        stringAdapter.toJson(writer, value.videoGalleryUrl)
        writer.name("ext")
        extAdapter.toJson(writer, value.ext)
        writer.name("cT")
        connectivityTestAdapter.toJson(writer, value.connectivityTest)
        writer.name("dGC")
        debugGridConfigAdapter.toJson(writer, value.debugGridConfig)
        writer.name("aAGC")
        antiAddictionAdapter.toJson(writer, value.antiAddiction)
        writer.name("rNP")
        stringAdapter.toJson(writer, value.receiptNotifyProvider)
        writer.name("pC")
        privacyConfigurationAdapter.toJson(writer, value.privacyConfiguration)
        writer.name("pc")
        promoDataAdapter.toJson(writer, value.promoData)

        writer.endObject()
    }

    /**
     * 38 is the exact length of GeneratedJsonAdapter(RemoteConfigData): 21 characters for the
     * prefix, 16 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
        append("RemoteConfigData")
        append(')')
    }
}
