/*
 * Shows images as a category list plus a photo list, built from the images media type of
 * MediaLibrary. Both adapters are created from that media type's current data before any scan.
 * When the static imageMaps cache is empty, a MediaLibrary scan adds categories as they appear,
 * refreshes photo rows by position on the main thread, and on completion shows either the lists or
 * an empty-state view. Choosing a category loads that category's list from imageMaps into the
 * photo adapter.
 */
package app.auto.move.to.sd.card_new.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.auto.move.to.sd.card_new.adapter.CategoryAdapter;
import app.auto.move.to.sd.card_new.adapter.PhotoAdapter;
import app.auto.move.to.sd.card_new.f.ImageFragmentBinding;
import app.auto.move.to.sd.card_new.j.MediaLibrary;

import java.util.HashMap;

public class ImageFragment extends Fragment {
  CategoryAdapter categoryAdapter;
  PhotoAdapter fileAdapter;
  /**
   * An instance field starting at "All", so every new fragment instance begins on "All" instead of
   * the last selection.
   */
  String selectedCategory = "All";
  ImageFragmentBinding binding;

  private void selectCategory(String category) {
    // A tap on the current category changes nothing; a different key swaps the photo adapter's
    // items and redraws it, while the category list is not redrawn.
    if (!selectedCategory.equals(category)) {
      fileAdapter.updateItems(MediaLibrary.imageMaps.get(category));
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
    binding = ImageFragmentBinding.inflate(getLayoutInflater());
    MediaLibrary.MediaType mediaType = MediaLibrary.MediaType.images;
    categoryAdapter = new CategoryAdapter(getContext(), mediaType.getMap().keySet(),"image", category -> {
      selectCategory(category);
    });
    binding.folderRecyclerView.setAdapter(categoryAdapter);
    // Without an item animator, categories inserted during the scan appear without change
    // animations.
    binding.folderRecyclerView.setItemAnimator(null);
    // The photo adapter is attached before any scan begins, so onProgress can refresh its rows by
    // position.
    fileAdapter = new PhotoAdapter(getContext(), mediaType.getList(),"image");
    binding.recyclerView.setAdapter(fileAdapter);

    HashMap mapList = MediaLibrary.imageMaps;
    // A scan starts only when imageMaps is empty; otherwise the cached groups already fill both
    // adapters.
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
          // Categories are added one at a time as the scan creates each group.
          categoryAdapter.addItem(category);
        }

        @Override
        public void onProgress(final int itemPos, int progress) {
          // Row updates must run on the main thread, hence runOnUiThread.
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
          // The result is judged from the images map itself: with no keys, the empty-state view
          // replaces both lists.
          if (MediaLibrary.MediaType.images.getMap().keySet().size() > 0) {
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
