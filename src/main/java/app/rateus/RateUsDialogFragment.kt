package app.rateus

import android.app.Dialog
import android.os.Bundle
import k.d.a.c.s.c
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R

open class RateUsDialogFragment : c(){

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ExpandedBottomSheetDialog(requireContext(),R.style.BottomSheetDialogTheme)
        return dialog
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
