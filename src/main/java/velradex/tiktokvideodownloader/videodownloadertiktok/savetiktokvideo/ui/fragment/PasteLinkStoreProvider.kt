/*
 * Supplies the host activity's ViewModelStore, so ViewModels are shared at activity scope; it
 * throws if the fragment is detached.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class PasteLinkStoreProvider(
    private val fragment: Fragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
