package app.rateus

import android.content.Context
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import k.d.a.c.s.b
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

class ExpandedBottomSheetDialog(context: Context,theme: Int, private val hideable : Boolean = true) : b(context, theme){

    override fun onStart() {
        super.onStart()
        this.findViewById<FrameLayout?>(R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).apply {
                v = true
                BottomSheetBehavior.from(it).K(hideable)
                BottomSheetBehavior.from(it).J(true)
                BottomSheetBehavior.from(it).M(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }
}
