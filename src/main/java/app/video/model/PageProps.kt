/*
 * Mirrors the nested JSON under props.pageProps of a video page, one data class per object level.
 * Every property has a default, so every class can be built with no arguments, and a fully default
 * PageProps holds only empty strings and empty lists.
 */
package app.video.model

/**
 * The video page's embedded data (`props.pageProps` of its JSON), with the members the card reads.
 */
data class PageProps(
  val itemModule: ItemModule = ItemModule(),
  val authorStats: AuthorStats = AuthorStats(),
  val videoData: VideoData = VideoData(),
  val videoObjectPageProps: VideoObjectPageProps = VideoObjectPageProps(),
)

data class ItemModule(val video: Video = Video())

/**
 * The download card uses only the first entry of cover. playAddr is the URL the video button
 * fetches.
 */
data class Video(
  val cover: List<String> = listOf(),
  val playAddr: String = "",
  val description: String = "",
)

data class AuthorStats(val author: Author = Author())

data class Author(val nickname: String = "", val avatarThumb: List<String> = listOf())

data class VideoData(val videoData: VideoInfo = VideoInfo())

/**
 * id names the saved files, for example "42" gives 42.mp4 and 42.jpg.
 */
data class VideoInfo(val id: String = "", val covers: List<String> = listOf())

data class VideoObjectPageProps(val videoData: VideoObject = VideoObject())

data class VideoObject(val contentUrl: String = "", val meta: Meta = Meta())

data class Meta(val name: String = "")
