/*
 * Runs FetchVideoInfoTask on the IO dispatcher and hands its PageProps to onSuccess. Any exception
 * from the fetch, or from onSuccess itself, is printed and passed to onError.
 */
package app.download.viewmodel

import app.video.model.PageProps
import app.util.FetchVideoInfoTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoInfoCoroutine(
    private val videoUrl: String,
    private val onSuccess: (PageProps) -> Unit,
    private val onError: (Exception) -> Unit
) {

    suspend operator fun invoke() {
        try {
            val result = withContext(Dispatchers.IO) {
                FetchVideoInfoTask(videoUrl).invoke()
            }
            onSuccess.invoke(result)
        } catch (e: Exception) {
            e.printStackTrace()
            onError.invoke(e)
        }
    }
}
