/*
 * Glide model loader and factory that turn content: Uris into InputStreams. Glide calls handles()
 * first, so Uris with other schemes go to other loaders; the factory builds a new loader on each
 * build call and holds nothing to release.
 */
package app.media.loader

import android.content.ContentResolver
import android.net.Uri
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.StreamLocalUriFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

/** Loads content: Uris through the ContentResolver. */
class ContentUriLoader(private val contentResolver: ContentResolver) : ModelLoader<Uri, InputStream> {
  override fun handles(model: Uri) = model.scheme == ContentResolver.SCHEME_CONTENT

  /**
   * The Uri alone is the cache key, so changed content behind an unchanged Uri may be served from
   * Glide's cache.
   */
  override fun buildLoadData(model: Uri, width: Int, height: Int, options: Options) =
    ModelLoader.LoadData(ObjectKey(model), StreamLocalUriFetcher(contentResolver, model))

  class ContentUriLoaderFactory(private val contentResolver: ContentResolver) : ModelLoaderFactory<Uri, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Uri, InputStream> = ContentUriLoader(contentResolver)

    override fun teardown() {}
  }
}
