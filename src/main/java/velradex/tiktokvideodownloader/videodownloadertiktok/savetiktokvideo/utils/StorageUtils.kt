/*
 * Returns getStorageDir's download folder path; that call also creates the folder.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.utils

import android.content.Context
import app.util.getStorageDir

object StorageUtils {
  fun getDownloadPath(context: Context): String = getStorageDir(context)
}
