/*
 * Defines a parcelable key made of a name and a map of string extras.
 */
package app.settings

import android.os.Parcel
import android.os.Parcelable

interface ExtrasKeys {

    data class ExtrasKey(
        private val key: String,
        private val extras: Map<String, String> = mapOf()
    ) : Parcelable {
        /**
         * Writes the key, then the entry count, then each name and value in turn. createFromParcel
         * reads in exactly this order, so both sides must change together. For example, key a with
         * {x=1} writes a, 1, x, 1.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            parcel.writeInt(extras.size)
            extras.entries.forEach {
                parcel.writeString(it.key)
                parcel.writeString(it.value)
            }
        }

        override fun describeContents(): Int {
            return 0;

        }

        /**
         * Prints as Key(...), not under the class name ExtrasKey.
         */
        override fun toString(): String {
            return "Key(key=$key, extras=$extras)"
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<ExtrasKey> {
                override fun createFromParcel(parcel: Parcel): ExtrasKey {
                    return ExtrasKey(
                        parcel.readString()!!,
                        mutableMapOf<String, String>().apply {
                            repeat(parcel.readInt()) {
                                // Reads one name and one value per counted entry; a null string
                                // from the parcel throws at the non-null assertion.
                                put(parcel.readString()!!, parcel.readString()!!)
                            }
                        }
                    )
                }

                override fun newArray(size: Int): Array<ExtrasKey?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
