/*
 * A Parcelable pair of a result code and an optional Bundle, so a navigation result can be stored
 * in a SavedStateHandle.
 */
package app.navigation4

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class NavigationResult(val resultCode: Int, val data: Bundle?) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = ResultCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // The write order must match createFromParcel: the int first, then the bundle.
        dest.writeBundle(data)
    }

    override fun describeContents(): Int {
        return 0
    }
}

class ResultCreator: Parcelable.Creator<NavigationResult> {

    override fun createFromParcel(source: Parcel) =
        NavigationResult(source.readInt(), source.readBundle(NavigationResult::class.java.classLoader))

    override fun newArray(size: Int): Array<NavigationResult?> {
        return arrayOfNulls(size)
    }
}
