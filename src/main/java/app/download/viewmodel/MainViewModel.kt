/*
 * Holds the state and actions of the download screen: a search text that drives a paged list of
 * stored media, a selection of items, a shared HTTP client, and methods that start downloads, look
 * up video data, and save or delete records. The work runs in viewModelScope, so these coroutines
 * are cancelled with the view model. The client's pending calls are cancelled in onCleared. The
 * helper coroutine classes receive this view model to reach its client and selection.
 */
package app.download.viewmodel

import android.app.Application
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.media.database.MediaItem
import e.a.a.a.a.pager.list.VideoPagedDiffCallback
import app.util.getStorageDir
import app.video.model.PageProps
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.TiktokDatabase

class MainViewModel(application: Application) : AndroidViewModel(application) {

    val searchText = MutableLiveData<String>("")

    /**
     * Each new search text builds a fresh paged source. Empty text lists all media, and any other
     * text goes to searchByDownloadType. Pages hold 30 items, prefetching starts 30 items ahead,
     * the first load asks for 90, and fetching runs on the IO executor.
     */
    val videoPages: LiveData<PagedList<MediaItem>> = Transformations.switchMap(searchText) {
        LivePagedListBuilder(
            when (it!!) {
                "" -> TiktokDatabase.getDatabase(getApplication()).downloadDao()
                    .selectAllMedia();
                else -> TiktokDatabase.getDatabase(getApplication()).downloadDao()
                    .searchByDownloadType(it)
            }, PagedList.Config.Builder()
                .setPageSize(DOWNLOAD_BATCH_SIZE)
                .setPrefetchDistance(DOWNLOAD_BATCH_SIZE)
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(DOWNLOAD_BATCH_SIZE * 3)
                .build()
        ).setFetchExecutor(ArchTaskExecutor.getIOThreadExecutor())
            .setBoundaryCallback(mediaBoundaryCallback)
            .build()
    }


    /**
     * Holds the items the user has marked. It starts as an empty list in init and is set to a new
     * empty list after a bulk delete.
     */
    val selectedVideoFiles = MutableLiveData<MutableList<MediaItem>>()

    val mediaBoundaryCallback = VideoPagedDiffCallback()

    /**
     * Follows redirects, including switches between HTTP and HTTPS, and logs full request and
     * response bodies. VideoIdCoroutine reads it through this view model.
     */
    var httpClient: OkHttpClient = OkHttpClient().newBuilder()
        .followRedirects(true)
        .followSslRedirects(true)
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
        .build()
    init {
        selectedVideoFiles.value = ArrayList()
    }

    override fun onCleared() {
        httpClient.dispatcher.cancelAll()
    }

    /**
     * Runs the blocking lookup on the IO dispatcher. The result is null when the id pattern is not
     * found and empty when the response is not 2xx.
     */
    suspend fun getVideoId(url: String): String? = withContext(Dispatchers.IO) {
        VideoIdCoroutine(this@MainViewModel, url).invoke()
    }

    fun getVideoInfo(
        videoUrl: String,
        onSuccess: ((PageProps) -> Unit),
        onError: ((Exception) -> Unit)
    ) {
        viewModelScope.launch {
            VideoInfoCoroutine(
                videoUrl,
                { onSuccess(it) },
                { onError(it) }
            ).invoke()
        }
    }

    /** Downloads [url] into the storage folder as [fileName]. */
    fun beginDownload(url: String, fileName: String, listener: DownloadListener) {
        // setPassIfAlreadyCompleted(false) makes the task download again even when a completed
        // file with this name already exists.
        DownloadTask.Builder(url, File(getStorageDir(getApplication())))
            .setFilename(fileName)
            .setPassIfAlreadyCompleted(false)
            .build()
            .enqueue(listener)
    }

    fun fetchVideoNoWatermark(
        videoUrl: String,
        onNoResult: () -> Unit,
        onSuccess: (String) -> Unit,
        onError: (Exception) -> Unit
    ) {
        viewModelScope.launch {
            VideoNoWatermarkFetch(this@MainViewModel, videoUrl, onNoResult, onSuccess, onError).invoke(this)
        }
    }

    fun deleteSelectedVideo() {
        viewModelScope.launch {
            DeleteSelectedVideoCoroutine(this@MainViewModel).invoke()
        }
    }


    fun saveToDatabase(
        downloadUrl: String,
        itemInfoId: String,
        fileName: String,
        typeName: String?,
        thumbnailUrl: String
    ) {
        viewModelScope.launch {
            // The local path joins the storage folder and the file name, so it points at the same
            // file that beginDownload writes. deleteVideo and the bulk delete use this path to
            // find the file.
            val media = MediaItem(
                mediaId = 0L,
                downloadUrl = downloadUrl,
                localUri = "${getStorageDir(getApplication())}/$fileName",
                typeName = typeName,
                itemInfoId = itemInfoId,
                thumbnailUrl = thumbnailUrl,
                createdAt = System.currentTimeMillis()
            )
            TiktokDatabase.getDatabase(getApplication()).downloadDao().insert(media)
        }
    }

    fun deleteVideo(media: MediaItem) {
        viewModelScope.launch {
            // The record is removed first. The file delete then runs on IO, and any exception
            // there is logged instead of rethrown.
            TiktokDatabase.getDatabase(getApplication()).downloadDao().delete(media)
            withContext(Dispatchers.IO) {
                try {
                    val file = File(media.localUri)
                    if (file.exists()) {
                        file.delete()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    timber.log.Timber.d("Deleted failed: ${media.localUri}")
                }
            }

        }
    }

    companion object {
        private const val DOWNLOAD_BATCH_SIZE = 30
    }
}
