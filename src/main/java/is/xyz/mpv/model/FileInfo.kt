/*
 * Describes a file by name, size, source URL and an optional list of subtitle URLs, and makes it
 * Parcelable so it can be passed between Android components.
 */
package `is`.xyz.mpv.model

import android.os.Parcel
import android.os.Parcelable

data class FileInfo(val fileName: String, val fileSize: Long, val originUrl: String, val originSubTitleUrlList: List<String>? = null) :
    Parcelable {
    /**
     * This flag is not written to the parcel, so a copy rebuilt from a parcel starts at false.
     */
    var isSubAdded = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.fileName)
        parcel.writeLong(this.fileSize)
        parcel.writeString(this.originUrl)
        parcel.writeStringList(this.originSubTitleUrlList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileInfo> {
        override fun createFromParcel(parcel: Parcel): FileInfo {
            // Fields are read in the same order writeToParcel writes them, and a null string
            // becomes empty.
            return FileInfo(
                parcel.readString() ?: "",
                parcel.readLong(),
                parcel.readString() ?: "",
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<FileInfo?> {
            return arrayOfNulls(size)
        }
    }
}
