package `is`.xyz.mpv

import `is`.xyz.mpv.model.FileInfo
import `is`.xyz.mpv.utils.AudioUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Pauses and saves the current file's progress before replacing the list or index, so the position
 * is stored for the file being left.
 */
internal suspend fun CoroutineScope.startPlayback(service: BackgroundPlaybackService, updateList: Boolean, playList: List<FileInfo>, index: Int) {
    //暂停
    MPVManager.setPaused(true)
    //记录当前视频播放位置进度
    withContext(NonCancellable) {
        // Runs under NonCancellable so a cancelled scope still saves the position.
        service.savePosition()
    }
    // A start cancelled during the save leaves the list, index and player untouched.
    if (!isActive) return
    if (updateList) {
        service.currentPlayList.clear()
        service.currentPlayList.addAll(playList)
    }
    service.currentPlayIndex = index
    //刷新Button
    service.playListButtonUpdateLiveData.postValue(true)
    //设置子字幕可添加
    service.getCurrentPlayFileInfo().isSubAdded = false
    //判断是否音频文件
    val isAudio: Boolean = AudioUtils.checkIsAudio(service, service.currentPlayOriginPath)
    //mpv 进入vid变成auto模式，有视频就播放视频，否则播放音频
    if (isAudio) {
        MPVLib.setPropertyString("vid", "no")
    } else {
        MPVLib.setPropertyString("vid", "auto")
    }
    service.isAudioLiveData.postValue(isAudio)
    //初始化ABRepeat按钮
    service.cycleABRepeat(true)
    //cycleOneRepeat
    service.cycleLoopOne(true)
    //刷新小窗文件名
    service.fileNameLiveData.postValue(service.getCurrentPlayFileInfo().fileName)
    //加载播放进度
    val startSec: Double = service.loadPosition()
    //应用
    MPVManager.applyCustom()
    //解析uri 兼容各种路径
    val targetUrl: String? = service.resolveUri(service.currentPlayOriginPath)
    // An unresolvable path ends playback here: the end state is posted and the service stops.
    if (targetUrl == null) {
        service.finish()
        ToastUtils.showToast(service.getString(R.string.error_no_file))
        return
    }
    // "replace" drops the current file, and start= resumes at the position loaded above.
    MPVLib.command(arrayOf("loadfile", targetUrl, "replace", "-1", "start=$startSec"))

    //重置视频画面旋转角
    service.resetTransformLiveData.postValue(true)
    //加载播放封面图
    //加载封面
    val coverImgPath: String? =
        if (service.currentPlayOriginPath.startsWith("content://")) service.currentPlayOriginPath else service.resolveUri(service.currentPlayOriginPath)
    // Glide answers a cached cover at once on the calling thread: ask from the main thread, where the session's title is current.
    withContext(Dispatchers.Main) { service.loadMediaCoverImage(coverImgPath ?: "", isAudio) }
    //添加字幕
    if (!service.getCurrentPlayFileInfo().isSubAdded) {
        // isSubAdded was reset above, so subtitles are added on every start. A null list adds
        // nothing, and entries that fail to resolve are skipped.
        service.getCurrentPlayFileInfo().originSubTitleUrlList?.forEach { item ->
            val subUrl: String? = service.resolveUri(item)
            if (subUrl != null) MPVLib.command(arrayOf("sub-add", subUrl, "cached"))
        }
        //只加一次
        service.getCurrentPlayFileInfo().isSubAdded = true
    }
    //开始播放
    MPVManager.setPaused(false)
}
