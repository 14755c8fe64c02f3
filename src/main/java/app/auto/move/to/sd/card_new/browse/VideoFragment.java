/*
 * Shows videos as a category list plus a video list, built from the video media type of
 * MediaLibrary. The adapters are made first from that media type's current map and list. If the
 * static videoMaps cache is empty, a MediaLibrary scan runs: new groups become category rows,
 * progress refreshes single rows on the main thread, and completion shows the lists or an
 * empty-state view. Picking a category reloads the video adapter with that category's list from
 * videoMaps.
 */
package app.auto.move.to.sd.card_new.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.auto.move.to.sd.card_new.adapter.CategoryAdapter;
import app.auto.move.to.sd.card_new.adapter.VideoAdapter;
import app.auto.move.to.sd.card_new.f.VideoFragmentBinding;
import app.auto.move.to.sd.card_new.j.MediaLibrary;

import java.util.HashMap;

public class VideoFragment extends Fragment {
  /**
   * Held per instance and starting at "All", so a recreated fragment starts on "All" regardless of
   * the previous selection.
   */
  String selectedCategory = "All";
  CategoryAdapter categoryAdapter;
  VideoAdapter fileAdapter;
  VideoFragmentBinding binding;

  private void selectCategory(String category) {
    // The file list is reloaded only for a different category; re-selecting the current one just
    // reassigns the same key.
    if (!selectedCategory.equals(category)) {
      fileAdapter.updateItems(MediaLibrary.videoMaps.get(category));
      fileAdapter.notifyDataSetChanged();
    }
    selectedCategory = category;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = VideoFragmentBinding.inflate(getLayoutInflater());
    MediaLibrary.MediaType mediaType = MediaLibrary.MediaType.video;
    categoryAdapter = new CategoryAdapter(getContext(), mediaType.getMap().keySet(),"video", category -> selectCategory(category));
    binding.folderRecyclerView.setAdapter(categoryAdapter);
    // With no item animator, rows added by addItem during the scan appear without change
    // animations.
    binding.folderRecyclerView.setItemAnimator(null);
    // Created before scanning, so the progress callback has an adapter whose rows it can refresh.
    fileAdapter = new VideoAdapter(getContext(), mediaType.getList(),"video");
    binding.recyclerView.setAdapter(fileAdapter);

    HashMap mapList = MediaLibrary.videoMaps;
    // An empty videoMaps cache starts a scan; a filled one is already shown by the adapters built
    // above.
    if (mapList.size() <= 0) {
      MediaLibrary mediaLibrary = new MediaLibrary();
      mediaLibrary.setContext(getContext());
      mediaLibrary.setMediaType(mediaType);
      mediaLibrary.startScan(new MediaLibrary.ScanListener() {
        @Override
        public void onItemFound(int pos) {

        }

        @Override
        public void onListUpdated() {

        }

        @Override
        public void onGroupCreated(String category) {
          // Each group reported by the scan is added as a category row right away.
          categoryAdapter.addItem(category);
        }

        @Override
        public void onProgress(final int itemPos, int progress) {
          // The row refresh is posted to the main thread, where adapter changes must happen.
          // Once the fragment is detached there is no activity, and no row left to refresh.
          FragmentActivity activity = getActivity();
          if (activity == null) return;
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (fileAdapter != null) fileAdapter.notifyItemChanged(itemPos);
            }
          });
        }

        @Override
        public void onComplete() {
          // With no keys in the video map after the scan, the empty-state view replaces both
          // lists, which stay INVISIBLE but keep their space.
          if (MediaLibrary.MediaType.video.getMap().keySet().size() > 0) {
            binding.noFiles.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.folderRecyclerView.setVisibility(View.VISIBLE);
          } else {
            binding.noFiles.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.INVISIBLE);
            binding.folderRecyclerView.setVisibility(View.INVISIBLE);
          }
        }

        @Override
        public void onError(int position, String message) {

        }
      });
    }
    return binding.getRoot();
  }

}
