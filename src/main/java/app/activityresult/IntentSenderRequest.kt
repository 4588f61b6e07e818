package app.activityresult

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

/**
 * A simple parcelable wrapper around an `IntentSender`.
 *
 * @property intentSender [IntentSender] wrapped by this request.
 * @property fillInIntent Optional fill-in `Intent`. This can be `null`.
 * @property flagsMask Mask of the [Intent] flags for the `fillInIntent`.
 * @property flagsValues Values of the [Intent] flags for the `fillInIntent`.
 */
@SuppressLint("BanParcelableUsage")
class IntentSenderRequest(
    val intentSender: IntentSender,
    val fillInIntent: Intent? = null,
    val flagsMask: Int = 0,
    val flagsValues: Int = 0
) : Parcelable {

    /**
     * 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in CREATOR.createFromParcel: sender, fill-in intent,
     * mask, values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> =
            object : Parcelable.Creator<IntentSenderRequest> {
                // The sender is always written non-null, so the !! holds for parcels written by
                // writeToParcel; a null there throws.
                override fun createFromParcel(inParcel: Parcel): IntentSenderRequest {
                    return IntentSenderRequest(
                        inParcel.readParcelable(IntentSender::class.java.classLoader)!!,
                        inParcel.readParcelable(Intent::class.java.classLoader),
                        inParcel.readInt(), inParcel.readInt()
                    )
                }

                // Slots start null; the caller fills them.
                override fun newArray(size: Int): Array<IntentSenderRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
