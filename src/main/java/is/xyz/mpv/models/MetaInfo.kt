package `is`.xyz.mpv.models

data class MetaInfo(
    val artist: String?,
    val album: String?
)
