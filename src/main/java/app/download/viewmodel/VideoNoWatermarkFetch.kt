package app.download.viewmodel

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Looks up the no-watermark id for [videoUrl] and reports the result through one of the callbacks.
 */
class VideoNoWatermarkFetch internal constructor(
    private val repository: MainViewModel,
    private val videoUrl: String,
    private val onNoResult: () -> Unit,
    private val onSuccess: (String) -> Unit,
    private val onError: (Exception) -> Unit,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Only the lookup runs on the IO dispatcher. The callbacks run back in the caller's
            // context.
            val nwId: String? = withContext(Dispatchers.IO) { repository.getVideoId(videoUrl) }
            // Null and empty ids are both treated as no result.
            if (nwId == null || (nwId.length == 0)) {
                onNoResult()
            } else {
                onSuccess(httpConfig(nwId))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions thrown by onSuccess or onNoResult are caught here too and reach onError.
            onError(e)
        }
    }

    // The remote "http_config" template with its placeholder replaced by the fetched id.
    private fun httpConfig(nwId: String): String {
        val config = FirebaseRemoteConfig.getInstance().getString("http_config")
        val replacement = FirebaseRemoteConfig.getInstance().getString("http_config_replacement")
        // Every occurrence of the replacement text is replaced by the id.
        return config.replace(replacement, nwId)
    }
}
