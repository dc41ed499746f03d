/*
 * Describes one browser entry and makes it Parcelable for Intents or Bundles. writeToParcel and
 * createFromParcel must handle all seven fields in the same order.
 */
package `is`.xyz.mpv.smb

import android.os.Parcel
import android.os.Parcelable

data class File(
    val name: String,
    val path: String,
    val isDirectory: Boolean,
    val size: Long,
    val lastModified: Long,
    val isParentDirectory: Boolean,
    val imagePreview: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<File> {
        override fun createFromParcel(parcel: Parcel): File {
            return File(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<File?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(path)
        dest.writeInt(if (isDirectory) 1 else 0)
        dest.writeLong(size)
        dest.writeLong(lastModified)
        dest.writeInt(if (isParentDirectory) 1 else 0)
        dest.writeString(imagePreview)
    }
}
