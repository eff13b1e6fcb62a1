/*
 * Gives a ViewPager2 exactly three pages, each a new fragment built on demand: position 0
 * PasteLinkFragment, 1 DownloadsFragment, 2 SettingsFragment.
 */
package e.a.a.a.a.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.DownloadsFragment
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.PasteLinkFragment
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment.SettingsFragment

class VideoPagerAdapter(activity: FragmentActivity)
    : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int {
        // Must match the number of positions handled below; a fourth page would need both this
        // count and a new branch.
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                PasteLinkFragment()
            }
            1 -> {
                DownloadsFragment()
            }
            2 -> {
                SettingsFragment()
            }
            else -> {
                // This branch is never reached while the count is 3; any other position falls back
                // to the first page.
                PasteLinkFragment()
            }
        }
        // Return a NEW fragment instance in createFragment(int)
    }
}
