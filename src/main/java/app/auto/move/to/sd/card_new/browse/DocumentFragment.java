/*
 * Shows documents as a category list above a file list, both read from the static
 * MediaLibrary.documentMap cache. If that cache is empty, a DocumentScanner fills it
 * asynchronously while an animation plays. The completion callback then picks the first category
 * and builds the file adapter for it, or shows the empty-state view. Tapping a category swaps the
 * file adapter's contents for that category's list, and the chosen key is kept in a static field
 * shared by all instances.
 */
package app.auto.move.to.sd.card_new.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.auto.move.to.sd.card_new.adapter.CategoryAdapter;
import app.auto.move.to.sd.card_new.adapter.DocumentAdapter;
import app.auto.move.to.sd.card_new.f.DocumentFragmentBinding;
import app.auto.move.to.sd.card_new.h.ScanDoneListener;
import app.auto.move.to.sd.card_new.j.DocumentScanner;
import app.auto.move.to.sd.card_new.j.MediaLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DocumentFragment extends Fragment {
  /**
   * Static, so the selection outlives this fragment; it stays null until the scan callback or the
   * cache branch assigns the first key.
   */
  public static String selectedCategory;
  DocumentAdapter fileAdapter;
  CategoryAdapter categoryAdapter;
  DocumentFragmentBinding binding;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DocumentFragmentBinding.inflate(getLayoutInflater());
    HashMap<String, ArrayList<File>> lists = MediaLibrary.documentMap;
    // The keys passed here are the cache's current ones, which are empty before a first scan;
    // setItems replaces them later.
    categoryAdapter = new CategoryAdapter(getContext(), lists.keySet(),"document", new CategoryAdapter.OnCategoryClickListener() {
      @Override
      public void onCategoryClick(String category) {
        // A repeat tap on the shown category skips the reload; a new key swaps the files and
        // redraws both lists.
        if (!selectedCategory.equals(category)) {
          fileAdapter.replaceFiles(MediaLibrary.documentMap.get(category));
          fileAdapter.notifyDataSetChanged();
          categoryAdapter.notifyDataSetChanged();
        }
        selectedCategory = category;
      }
    });
    binding.folderRecyclerView.setAdapter(categoryAdapter);
    // A filled cache means documents were already scanned in this process, so they are shown at
    // once without scanning again.
    if (lists.size() <= 0) {
      // Nothing cached yet: scan for documents and fill the lists when done
      binding.lottieAnimationView.setVisibility(View.VISIBLE);
      binding.lottieAnimationView.playAnimation();
      DocumentScanner documentScanner = new DocumentScanner();
      documentScanner.setContext(getContext());
      documentScanner.scanAsync(new ScanDoneListener() {
        @Override
        public void onComplete() {
          // The animation is cancelled only while it is running, but the view is hidden whether or
          // not it was running.
          if (binding.lottieAnimationView.isAnimating()) {
            binding.lottieAnimationView.cancelAnimation();
            binding.lottieAnimationView.clearAnimation();
          }
          binding.lottieAnimationView.setVisibility(View.GONE);
          // The scanner's results are read back from the shared static map, not received as
          // callback arguments.
          HashMap<String, ArrayList<File>> documentMap = MediaLibrary.documentMap;
          categoryAdapter.setItems(documentMap.keySet());
          categoryAdapter.notifyDataSetChanged();
          if (documentMap.keySet().size() > 0) {
            // The default category is the first key in HashMap iteration order, which depends on
            // hashing rather than on scan order.
            selectedCategory = new ArrayList<>(documentMap.keySet()).get(0);
            fileAdapter = new DocumentAdapter(getContext(), "document", documentMap.get(selectedCategory));
            binding.recyclerView.setAdapter(fileAdapter);
            binding.noFiles.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.folderRecyclerView.setVisibility(View.VISIBLE);

          } else {
            // An empty result shows the empty-state view; INVISIBLE hides both lists but keeps
            // their layout space.
            binding.noFiles.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.INVISIBLE);
            binding.folderRecyclerView.setVisibility(View.INVISIBLE);
          }
        }
      });
    } else {
      categoryAdapter.setItems(lists.keySet());
      categoryAdapter.notifyDataSetChanged();
      // Here lists has at least one key, so get(0) always succeeds; view visibility stays as the
      // layout defines it.
      selectedCategory = new ArrayList<>(lists.keySet()).get(0);
      fileAdapter = new DocumentAdapter(getContext(), "document", lists.get(selectedCategory));
      binding.recyclerView.setAdapter(fileAdapter);
    }

    return binding.getRoot();
  }

}
