package e.a.a.a.a.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class VideoPagerAdapter(activity: FragmentActivity)
    : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                VideoListFragment(MediaTypes.Video)
            }
            1 -> {
                VideoListFragment(MediaTypes.Photo)
            }
            2 -> {
                VideoListFragment(MediaTypes.Document)
            }
            else -> {
                VideoListFragment(MediaTypes.Video)
            }
        }
        // Return a NEW fragment instance in createFragment(int)
    }
}
