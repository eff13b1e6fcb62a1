/*
 * Displays downloaded media in a three-column grid backed by a ViewModel shared with the host
 * activity. The fragment renders the list and selection state from that ViewModel's LiveData, and
 * writes user actions back into it: taps open a viewer, selections change the selected-files list,
 * and filter buttons set the search text. The fragment observes its own view lifecycle so that, on
 * each resume, it logs a screen view to analytics after a delay.
 */
package velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.viewmodel.MainViewModel
import app.media.database.MediaItem
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galrolio.lib_power_video_playuer.PowerVideoPlayerActivity
import e.a.a.a.a.pager.list.VideoListAdapter
import kotlinx.coroutines.delay
import timber.log.Timber
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.R
import velradex.tiktokvideodownloader.videodownloadertiktok.savetiktokvideo.ui.activity.ImageViewerActivity

class DownloadsFragment : Fragment() , LifecycleObserver {

    /**
     * The ViewModel is activity-scoped, so other screens of the same activity see the same pages,
     * selection and search text.
     */
    private val viewModel: MainViewModel by activityViewModels()
    private lateinit var adapter: VideoListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registering on the view lifecycle ties onResumeEvent to this view instance, and a new
        // view registers again.
        viewLifecycleOwner.lifecycle.addObserver(this)
        return inflater.inflate(R.layout.fragment_downloads, container, false)
    }

    override fun onDestroyView() {
        // Observers are dropped explicitly before the view is destroyed, so no callback touches
        // views that are gone.
        viewModel.videoPages.removeObservers(viewLifecycleOwner)
        viewModel.selectedVideoFiles.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The three lambdas handle open, select and deselect. Thumbnail items open the image
        // viewer with the item as an extra, and any other type plays its localUri in the video
        // player.
        adapter = VideoListAdapter(requireActivity(),result@{
            if (it.typeName == "Thumbnail") {
                val context = requireActivity()
                val intent = Intent(context, ImageViewerActivity::class.java).apply {
                    putExtra("tiktok_item_key", it)
                }
                context.startActivity(intent)
                return@result
            }
            startActivity(
                PowerVideoPlayerActivity.createIntent(
                    requireActivity(),
                    it.localUri
                )
            )
        },
            {

                // A null list starts a new one. add does not check for duplicates, and the list is
                // reassigned so that observers fire.
                val selectedLinks: MutableList<MediaItem> = viewModel.selectedVideoFiles.value?: mutableListOf()
                selectedLinks.add(it)
                viewModel.selectedVideoFiles.value = selectedLinks
            },
            {
                val selectedLinks: MutableList<MediaItem> = viewModel.selectedVideoFiles.value?: mutableListOf()
                // Every entry with the same mediaId is removed, not just the first.
                selectedLinks.removeAll { selected -> selected.mediaId == it.mediaId }
                viewModel.selectedVideoFiles.value = selectedLinks
                Timber.d("selectedVideos: ${viewModel.selectedVideoFiles.value?.size}")
            }
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(activity,3,GridLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        // An empty list shows the empty-state group and a non-empty list hides it.
        viewModel.videoPages.observe(viewLifecycleOwner) {
            adapter.submitList(it)
            requireView().findViewById<Group>(R.id.emptyView).let { view ->
                if (it.isEmpty()) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
        }

        // Selection mode is on while at least one item is selected, and the whole grid is rebound
        // so every cell redraws its checked state.
        viewModel.selectedVideoFiles.observe(viewLifecycleOwner) {
            adapter.selectedVideos = it
            adapter.selectionMode = it.isNotEmpty()
            adapter.notifyDataSetChanged()
        }

        requireView().findViewById<MaterialButtonToggleGroup>(R.id.toggleButtons)
            ?.let { toggleButton ->
                toggleButton.addOnButtonCheckedListener { group_, checkedId, isChecked ->
                    if (isChecked) {
                        // An id that matches none of the three buttons leaves this empty.
                        var searchStr = ""
                        when (checkedId) {
                            R.id.btnFilterVideoLogo -> {
                                searchStr = "Video"
                            }
                            R.id.btnFilterVideoNoLogo -> {
                                searchStr = "VideoNoWatermark"
                            }
                            R.id.btnFilterImage -> {
                                searchStr = "Thumbnail"
                            }
                        }
                        // The filter value is a media type name, the same kind of value the
                        // adapter compares against "Thumbnail".
                        viewModel.searchText.value = searchStr

                    }
                }
            }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumeEvent() {
        // launchWhenResumed suspends while not resumed, and the state check after the 5000 ms
        // delay logs only screens the user is still on.
        lifecycleScope.launchWhenResumed {
            delay(5000)
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                Timber.d("Log event open: DownloadsFragment")

                Firebase.analytics
                    .setCurrentScreen(requireActivity(), "DownloadsFragment", null)
            }
        }
    }
}
