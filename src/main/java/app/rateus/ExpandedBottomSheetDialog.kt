/*
 * Opens a bottom sheet dialog straight in its fully expanded state on every start. It also sets
 * whether the sheet can be swiped away from the hideable flag, which defaults to true.
 */
package app.rateus

import android.content.Context
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

class ExpandedBottomSheetDialog(context: Context,theme: Int, private val hideable : Boolean = true) : BottomSheetDialog(context, theme){

    /**
     * Every call to BottomSheetBehavior.from(it) returns the behavior attached to the sheet
     * container's layout params, so all four settings land on the same behavior. skipCollapsed
     * makes a downward swipe from expanded go straight to hidden rather than stopping at the peek
     * height.
     */
    override fun onStart() {
        super.onStart()
        this.findViewById<FrameLayout?>(R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).apply {
                skipCollapsed = true
                BottomSheetBehavior.from(it).isHideable = hideable
                BottomSheetBehavior.from(it).isFitToContents = true
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
