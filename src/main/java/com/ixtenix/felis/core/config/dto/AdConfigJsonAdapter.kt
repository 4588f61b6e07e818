/*
 * Converts AdConfig to and from JSON through three delegate adapters: a List<Int> adapter shared
 * by both timeout lists, a nullable Int adapter shared by both silence values, and a
 * List<Transition> adapter. fromJson records which keys it saw in a bit mask. When all five keys
 * are present it calls the primary constructor; otherwise it calls Kotlin's synthetic defaults
 * constructor by reflection and passes the mask, so missing properties take their declared
 * defaults. toJson writes all five names.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [AdConfig]
 *
 * @param moshi [Moshi] instance to use for [com.squareup.moshi.Types] creation and [JsonAdapter]
 * retrieval of field types
 */
class AdConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AdConfig>() {
   private val options: JsonReader.Options = JsonReader.Options.of("iTs", "iPTs", "fIPT", "fIPSS",
       "iSTs")

   private val listOfIntegerAdapter: JsonAdapter<List<Int>> =
       moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
       emptySet(), "interstitialTimeoutsSecs")

   private val nullableIntegerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
       emptySet(), "interstitialInitialSilenceTimeSecs")

   private val listOfTransitionAdapter: JsonAdapter<List<Transition>> =
       moshi.adapter(Types.newParameterizedType(List::class.java, Transition::class.java),
       emptySet(), "validTransitionList")

   @Volatile
   private var constructorRef: Constructor<AdConfig>? = null

   override fun fromJson(reader: JsonReader): AdConfig {
     var interstitialTimeoutsSecs: List<Int>? = null
     var interstitialPreloadTimeoutsSecs: List<Int>? = null
     var interstitialInitialSilenceTimeSecs: Int? = null
     var interstitialInitialSilenceSessions: Int? = null
     var validTransitionList: List<Transition>? = null
     // Starts with all 32 bits set, and each key that is present clears its own bit (iTs is bit 0,
     // up to iSTs at bit 4), whether its value is a number, a list or null.
     var mask0 = -1
     reader.beginObject()
     while (reader.hasNext()) {
       when (reader.selectName(options)) {
         0 -> {
           interstitialTimeoutsSecs = listOfIntegerAdapter.fromJson(reader)
           // 0xfffffffe is ~1; the later masks clear bits 1, 2, 3 and 4 in the same way.
           mask0 = mask0 and 0xfffffffe.toInt()
         }
         1 -> {
           interstitialPreloadTimeoutsSecs = listOfIntegerAdapter.fromJson(reader)
           mask0 = mask0 and 0xfffffffd.toInt()
         }
         2 -> {
           interstitialInitialSilenceTimeSecs = nullableIntegerAdapter.fromJson(reader)
           mask0 = mask0 and 0xfffffffb.toInt()
         }
         3 -> {
           interstitialInitialSilenceSessions = nullableIntegerAdapter.fromJson(reader)
           mask0 = mask0 and 0xfffffff7.toInt()
         }
         4 -> {
           validTransitionList = listOfTransitionAdapter.fromJson(reader)
           mask0 = mask0 and 0xffffffef.toInt()
         }
         -1 -> {
           // Unknown name, skip it.
           reader.skipName()
           reader.skipValue()
         }
       }
     }
     reader.endObject()
     // 0xffffffe0 means bits 0 to 4 are all cleared, so every key was present and no defaults are
     // needed.
     if (mask0 == 0xffffffe0.toInt()) {
       return AdConfig(
           interstitialTimeoutsSecs = interstitialTimeoutsSecs,
           interstitialPreloadTimeoutsSecs = interstitialPreloadTimeoutsSecs,
           interstitialInitialSilenceTimeSecs = interstitialInitialSilenceTimeSecs,
           interstitialInitialSilenceSessions = interstitialInitialSilenceSessions,
           validTransitionList = validTransitionList
       )
     } else {
       // Absent properties take their defaults through the synthetic defaults constructor.
       val localConstructor: Constructor<AdConfig> = this.constructorRef
           ?: AdConfig::class.java.getDeclaredConstructor(List::class.java, List::class.java,
               Int::class.javaObjectType, Int::class.javaObjectType, List::class.java,
               Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
               this.constructorRef = it
           }
       // Set bits tell the defaults constructor which arguments to replace. For example, if only
       // iTs and iSTs are present the mask is 0xffffffee, so the three middle properties take
       // their defaults. The trailing null fills the marker parameter.
       return localConstructor.newInstance(
           interstitialTimeoutsSecs,
           interstitialPreloadTimeoutsSecs,
           interstitialInitialSilenceTimeSecs,
           interstitialInitialSilenceSessions,
           validTransitionList,
           mask0,
           null
       )
     }
   }

   override fun toJson(writer: JsonWriter, value_: AdConfig?) {
     if (value_ == null) {
       throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
     }
     writer.beginObject()
     writer.name("iTs")
     listOfIntegerAdapter.toJson(writer, value_.interstitialTimeoutsSecs)
     writer.name("iPTs")
     listOfIntegerAdapter.toJson(writer, value_.interstitialPreloadTimeoutsSecs)
     writer.name("fIPT")
     nullableIntegerAdapter.toJson(writer, value_.interstitialInitialSilenceTimeSecs)
     writer.name("fIPSS")
     nullableIntegerAdapter.toJson(writer, value_.interstitialInitialSilenceSessions)
     writer.name("iSTs")
     listOfTransitionAdapter.toJson(writer, value_.validTransitionList)
     writer.endObject()
   }

   override fun toString(): String = "GeneratedJsonAdapter(AdConfig)"
 }
