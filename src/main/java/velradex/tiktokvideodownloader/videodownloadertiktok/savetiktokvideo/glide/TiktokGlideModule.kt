/*
 * Registers ContentUriLoaderFactory, built on the app's content resolver, at the front of Glide's
 * Uri-to-InputStream loaders. Because it is prepended, Glide tries it before its built-in Uri
 * loaders.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.glide

import android.content.Context
import android.net.Uri
import app.media.loader.ContentUriLoader.ContentUriLoaderFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

@GlideModule
class TiktokGlideModule : AppGlideModule() {
  override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    val contentUriLoader = ContentUriLoaderFactory(context.contentResolver)
    registry.prepend(Uri::class.java, InputStream::class.java, contentUriLoader)
  }
}
