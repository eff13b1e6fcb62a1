/*
 * Fetches a page with a desktop browser User-Agent and pulls a video id out of the body with a
 * text pattern. The HTTP call blocks, so getVideoId runs it on the IO dispatcher.
 */
package app.download.viewmodel

import okhttp3.Request

class VideoIdCoroutine(private val viewModel: MainViewModel, private val url: String) {

    suspend operator fun invoke(): String? {
        val request = Request.Builder()
            .url(url)
            .addHeader(
                "User-Agent",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36"
            )
            .build()

        val response = viewModel.httpClient.newCall(request).execute()
        return if (response.code in 200..299) {
            val data = response.body!!.string()
            // The greedy match runs from "vid:" to the last "%" on the same line.
            val videoIdPattern = Regex("vid:(.*)%")
            val videoId = videoIdPattern.find(data)?.value
            timber.log.Timber.d(videoId.toString())
            // Skip the "vid:" prefix and keep the 32-character id
            videoId?.substring(4, 36)
        } else {
            response.close()
            ""
        }
    }
}
