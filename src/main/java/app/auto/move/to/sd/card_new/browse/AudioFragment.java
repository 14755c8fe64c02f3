/*
 * Shows audio files as a category list plus a file list, both built from the audio media type of
 * MediaLibrary. The adapters are created first from whatever that media type already holds. If the
 * static audioMaps cache is empty, a MediaLibrary scan runs: its listener adds categories as they
 * are found, refreshes single rows by position, and on completion switches between the lists and
 * an empty-state view. Choosing a category replaces the file adapter's items with that category's
 * list from audioMaps.
 */
package app.auto.move.to.sd.card_new.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.auto.move.to.sd.card_new.adapter.AudioAdapter;
import app.auto.move.to.sd.card_new.adapter.CategoryAdapter;
import app.auto.move.to.sd.card_new.f.AudioFragmentBinding;
import app.auto.move.to.sd.card_new.j.MediaLibrary;

import java.util.HashMap;

public class AudioFragment extends Fragment {
  /**
   * Static and starting at "All", so the selection is shared by every instance and carries over
   * when the fragment is recreated.
   */
  public static String selectedCategory = "All";
  AudioAdapter fileAdapter;
  CategoryAdapter categoryAdapter;
  AudioFragmentBinding binding;

  private void selectCategory(String category) {
    // Only a change of category reloads the file list; for example, tapping "All" while "All" is
    // selected skips the reload.
    if (!selectedCategory.equals(category)) {
      fileAdapter.updateItems(MediaLibrary.audioMaps.get(category));
      fileAdapter.notifyDataSetChanged();
    }
    selectedCategory = category;
    // The category list is redrawn on every tap, including a repeat tap on the current category.
    categoryAdapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = AudioFragmentBinding.inflate(getLayoutInflater());
    MediaLibrary.MediaType mediaType = MediaLibrary.MediaType.audio;
    categoryAdapter = new CategoryAdapter(getContext(), mediaType.getMap().keySet(),"audio", category -> {
      selectCategory(category);
    });
    binding.folderRecyclerView.setAdapter(categoryAdapter);
    // With no item animator, categories added one at a time during the scan appear without change
    // animations.
    binding.folderRecyclerView.setItemAnimator(null);
    // The file adapter is attached before any scan starts, so the progress callbacks below can
    // refresh its rows by position.
    fileAdapter = new AudioAdapter(getContext(), mediaType.getList(),"audio");
    binding.recyclerView.setAdapter(fileAdapter);

    HashMap mapList = MediaLibrary.audioMaps;
    // Only an empty cache starts a scan; otherwise the adapters built above already show the
    // cached data.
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
          // Each group becomes a category row as soon as the scan reports it, not only when the
          // scan completes.
          categoryAdapter.addItem(category);
        }

        @Override
        public void onProgress(final int itemPos, int progress) {
          // Adapter changes must happen on the main thread, so each row refresh is posted there.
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
          // Completion checks the audio map itself: no keys means nothing was found, so the
          // empty-state view replaces both lists.
          if (MediaLibrary.MediaType.audio.getMap().keySet().size() > 0) {
            binding.noFiles.setVisibility(View.GONE);
            binding.folderRecyclerView.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.VISIBLE);
          } else {
            binding.noFiles.setVisibility(View.VISIBLE);
            binding.folderRecyclerView.setVisibility(View.INVISIBLE);
            binding.recyclerView.setVisibility(View.INVISIBLE);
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
