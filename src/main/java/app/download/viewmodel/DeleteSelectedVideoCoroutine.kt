/*
 * Deletes the media items currently selected in the view model. It first removes their rows from
 * the download database, then resets the selection to an empty list, and finally deletes each
 * item's local file on the IO dispatcher.
 */
package app.download.viewmodel

import app.media.database.MediaItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.database.TiktokDatabase

class DeleteSelectedVideoCoroutine(private val viewModel: MainViewModel)  {

    suspend operator fun invoke() {
        val selections = viewModel.selectedVideoFiles.value?.map { it.mediaId } ?: listOf()
        // The selection is copied here because it is replaced below, and the file deletion works
        // from this copy.
        val copy = ArrayList(viewModel.selectedVideoFiles.value!!)
        TiktokDatabase.getDatabase(viewModel.getApplication()).downloadDao().deleteByIds(selections.toTypedArray())
        // Clear selection
        viewModel.selectedVideoFiles.value = ArrayList()

        withContext(Dispatchers.IO) {
            DeleteFilesTask(copy).run()
        }
    }

    class DeleteFilesTask(private val files: List<MediaItem>) {
        fun run() {
            with(files) {
                this.forEach {
                    try {
                        val file = File(it.localUri)
                        // Missing files are skipped. Only exceptions reach the catch, where they
                        // are logged per file so the loop goes on to the rest.
                        if (file.exists()) {
                            file.delete()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        timber.log.Timber.d("Deleted failed: ${it.localUri}")
                    }
                }
            }
        }
    }

}
