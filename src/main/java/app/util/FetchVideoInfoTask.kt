/*
 * invoke() makes a blocking OkHttp call, so it has to run off Android's main thread. It reports an
 * HTTP error or missing data as IOException. One OkHttpClient in the companion, which follows
 * redirects, is shared by every instance.
 */
package app.util

import app.video.model.PageProps
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a video page and reads the JSON embedded in its `__NEXT_DATA__` script into [PageProps].
 */
class FetchVideoInfoTask(private val videoUrl: String) {

  operator fun invoke(): PageProps {
    val request = Request.Builder().url(videoUrl).addHeader("User-Agent", USER_AGENT).build()
    val page = client.newCall(request).execute().use { response ->
      if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $videoUrl")
      response.body!!.string()
    }
    // The lazy .*? with DOT_MATCHES_ALL takes everything up to the first </script>, across line
    // breaks.
    val json = dataPattern.find(page)?.groupValues?.get(1) ?: throw IOException("No video data in $videoUrl")
    // getAsJsonObject gives null for a missing member, which leads to IOException; malformed JSON
    // throws Gson's unchecked exceptions instead.
    val pageProps = JsonParser.parseString(json).asJsonObject.getAsJsonObject("props")?.getAsJsonObject("pageProps")
      ?: throw IOException("No pageProps in $videoUrl")
    return Gson().fromJson(pageProps, PageProps::class.java)
  }

  companion object {
    private const val USER_AGENT =
      "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36"
    private val dataPattern = Regex("<script id=\"__NEXT_DATA__\"[^>]*>(.*?)</script>", RegexOption.DOT_MATCHES_ALL)
    private val client = OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build()
  }
}
