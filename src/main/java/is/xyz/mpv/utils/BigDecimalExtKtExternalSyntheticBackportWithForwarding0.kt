package `is`.xyz.mpv.utils
