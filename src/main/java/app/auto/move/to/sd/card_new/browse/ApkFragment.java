/*
 * Shows APK files as a category list (folderRecyclerView) above a file list (recyclerView), both
 * read from the static MediaLibrary.apkMap cache. When the cache is empty, an ApkScanner fills it
 * asynchronously while an animation plays. The scan's completion callback then builds the file
 * adapter for the first category, or shows the empty-state view. Tapping a category swaps the file
 * adapter's contents for that category's list, and the chosen key is kept in a static field shared
 * by every instance.
 */
package app.auto.move.to.sd.card_new.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.auto.move.to.sd.card_new.adapter.CategoryAdapter;
import app.auto.move.to.sd.card_new.adapter.DocumentAdapter;
import app.auto.move.to.sd.card_new.f.ApkFragmentBinding;
import app.auto.move.to.sd.card_new.h.ScanCompleteListener;
import app.auto.move.to.sd.card_new.j.ApkScanner;
import app.auto.move.to.sd.card_new.j.MediaLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ApkFragment extends Fragment {
  /**
   * Static, so the last selection outlives this fragment instance; it stays null until a scan
   * finishes or the cache branch below sets it.
   */
  public static String selectedCategory;
  DocumentAdapter fileAdapter;
  CategoryAdapter categoryAdapter;
  ApkFragmentBinding binding;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = ApkFragmentBinding.inflate(getLayoutInflater());
    HashMap<String, ArrayList<File>> lists = MediaLibrary.apkMap;
    // The category adapter starts with the cache's current keys, which are empty when a scan is
    // about to run; setItems replaces them once results exist.
    categoryAdapter = new CategoryAdapter(getContext(), lists.keySet(), "apk", new CategoryAdapter.OnCategoryClickListener() {
      @Override
      public void onCategoryClick(String category) {
        // Tapping the category already shown does no work; only a different key replaces the file
        // list and redraws both lists.
        if (!selectedCategory.equals(category)) {
          fileAdapter.replaceFiles(MediaLibrary.apkMap.get(category));
          fileAdapter.notifyDataSetChanged();
          categoryAdapter.notifyDataSetChanged();
        }
        selectedCategory = category;
      }
    });
    binding.folderRecyclerView.setAdapter(categoryAdapter);
    // A non-empty cache means an earlier scan already filled apkMap in this process, so no scan
    // runs and the stored lists are reused.
    if (lists.size() <= 0) {
      // Nothing cached yet: scan for APK files and fill the lists when done
      binding.lottieAnimationView.setVisibility(View.VISIBLE);
      binding.lottieAnimationView.playAnimation();
      ApkScanner apkScanner = new ApkScanner();
      apkScanner.setContext(getContext());
      apkScanner.scanAsync(new ScanCompleteListener() {
        @Override
        public void onComplete() {
          // The animation is cancelled only if it is still running, but the view is hidden in
          // every case.
          if (binding.lottieAnimationView.isAnimating()) {
            binding.lottieAnimationView.cancelAnimation();
            binding.lottieAnimationView.clearAnimation();
          }
          binding.lottieAnimationView.setVisibility(View.GONE);
          HashMap<String, ArrayList<File>> apkMap = MediaLibrary.apkMap;
          categoryAdapter.setItems(apkMap.keySet());
          categoryAdapter.notifyDataSetChanged();
          if (apkMap.keySet().size() > 0) {
            // The first key in HashMap iteration order becomes the default category; that order
            // follows hashing, not the order the scan added keys.
            selectedCategory = new ArrayList<>(apkMap.keySet()).get(0);
            // The file adapter is created here with the chosen category's list and attached,
            // replacing whatever the recycler view held.
            fileAdapter = new DocumentAdapter(getContext(), "apk", apkMap.get(selectedCategory));
            binding.recyclerView.setAdapter(fileAdapter);
            binding.noFiles.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.folderRecyclerView.setVisibility(View.VISIBLE);

          } else {
            // With no categories, the empty-state view takes over, and INVISIBLE keeps the layout
            // space of both lists.
            binding.noFiles.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.INVISIBLE);
            binding.folderRecyclerView.setVisibility(View.INVISIBLE);
          }
        }
      });
    }else {
      categoryAdapter.setItems(lists.keySet());
      categoryAdapter.notifyDataSetChanged();
      // On this path lists is known to be non-empty, so get(0) always finds a key; view visibility
      // is left as the layout sets it.
      selectedCategory = new ArrayList<>(lists.keySet()).get(0);
      fileAdapter = new DocumentAdapter(getContext(), "apk", lists.get(selectedCategory));
      binding.recyclerView.setAdapter(fileAdapter);
    }

    return binding.getRoot();
  }

}
