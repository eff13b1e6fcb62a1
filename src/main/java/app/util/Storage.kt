package app.util

import android.content.Context
import android.os.Environment
import androidx.core.content.ContextCompat
import java.io.File

/**
 * The folder downloads are saved to: the SD card's app folder when `save_file_to_sdcard` is set and a card is present,
 * else the public Downloads folder.
 */
fun getStorageDir(context: Context): String {
  val toSdCard = context.getSharedPreferences("tiktok-downloader-fb-ig", Context.MODE_PRIVATE)
    .getBoolean("save_file_to_sdcard", false)
  val volumes = ContextCompat.getExternalFilesDirs(context, null)
  val root = if (toSdCard && volumes.size > 1 && volumes[1] != null) volumes[1]
  else Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
  return File(root, "TiktokDownloader").apply { mkdirs() }.absolutePath
}
