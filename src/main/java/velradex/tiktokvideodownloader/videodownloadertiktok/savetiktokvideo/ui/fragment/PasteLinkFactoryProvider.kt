/*
 * Supplies the host activity's default ViewModel factory on demand; requireActivity throws if the
 * fragment is detached at that moment.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class PasteLinkFactoryProvider(
    private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
