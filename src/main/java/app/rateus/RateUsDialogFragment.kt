/*
 * Base class for the rate-us sheets: it always builds an ExpandedBottomSheetDialog with the shared
 * bottom sheet style, so subclasses get a sheet that opens expanded and can be swiped away.
 */
package app.rateus

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

open class RateUsDialogFragment : BottomSheetDialogFragment(){

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ExpandedBottomSheetDialog(requireContext(),R.style.BottomSheetDialogTheme)
        return dialog
    }

    /**
     * Returns the same style passed to the dialog in onCreateDialog, so the fragment and its
     * dialog agree on the theme.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
