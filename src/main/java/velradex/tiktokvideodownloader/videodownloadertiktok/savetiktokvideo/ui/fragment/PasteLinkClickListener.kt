/*
 * Routes a click to PasteLinkFragment's primary handler for index 0 or its secondary handler for
 * index 1; any other index does nothing.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment

import android.view.View

class PasteLinkClickListener(
    private val index: Int,
    private val fragment: PasteLinkFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (index) {
            0 -> PasteLinkFragment.onPrimaryButtonClick(fragment)
            1 -> PasteLinkFragment.onSecondaryButtonClick(fragment)
        }
    }

}
