/*
 * Shows one media category (image, video, audio, document or APK) in a fragment container, with a
 * bottom bar of buttons to switch between them. onCreate picks the first category from the "media"
 * intent extra through showMediaType. Later taps go through onClick and replaceFragment, which
 * replace the container's fragment and update the title text. On Android 11 and later, document
 * and APK taps first check all-files access and open the system settings screen when it is
 * missing. onDestroy clears the static MediaLibrary maps, so their contents last only as long as
 * this activity.
 */
package app.auto.move.to.sd.card_new.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.browse.ApkFragment;
import app.auto.move.to.sd.card_new.browse.AudioFragment;
import app.auto.move.to.sd.card_new.browse.DocumentFragment;
import app.auto.move.to.sd.card_new.browse.ImageFragment;
import app.auto.move.to.sd.card_new.browse.VideoFragment;
import app.auto.move.to.sd.card_new.f.AllFolderBinding;
import app.auto.move.to.sd.card_new.j.MediaLibrary;

public class AllFolderActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Swaps whatever fragment is in the container for the given one in one committed transaction.
     * The transaction is not added to the back stack, so back leaves the activity rather than
     * returning to the previous category.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(binding.container.getId(), fragment);
        transaction.commit();
    }

    /**
     * Set in onCreate before any other method uses it; replaceFragment, setupViews and the click
     * handlers all read their views through it.
     */
    AllFolderBinding binding;
    /**
     * Same object as the activity, kept as a field and passed to LayoutScaler.init.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AllFolderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        context = AllFolderActivity.this;
        // The launcher must supply this extra: switching on a null String throws
        // NullPointerException. An unknown value falls to default, which leaves the container
        // empty and the title unchanged. After a recreate, the fragment picked here replaces the
        // one the fragment manager restored.
        String media = getIntent().getStringExtra("media");
        setupViews();
        showMediaType(media);
        // All six clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        binding.imgImage.setOnClickListener(this);
        binding.imgVideo.setOnClickListener(this);
        binding.imgAudio.setOnClickListener(this);
        binding.imgDocument.setOnClickListener(this);
        binding.imgApk.setOnClickListener(this);
        binding.imageBackBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // These maps are static, so without this they would keep their entries after the screen
        // closes. This also runs when the activity is destroyed to be recreated, so the maps start
        // empty again afterwards.
        MediaLibrary.imageMaps.clear();
        MediaLibrary.videoMaps.clear();
        MediaLibrary.audioMaps.clear();
        MediaLibrary.documentMap.clear();
        MediaLibrary.apkMap.clear();
        super.onDestroy();
    }

    /**
     * Matches the extra exactly and case-sensitively: "image" shows ImageFragment with title
     * "Image", while "Image" matches no case. Unlike the document and APK buttons in onClick, none
     * of these branches checks all-files access.
     */
    private void showMediaType(String media) {
        switch (media) {
            case "image": {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new ImageFragment());
                transaction.commit();
                binding.title.setText("Image");
                break;
            }
            case "video": {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new VideoFragment());
                transaction.commit();
                binding.title.setText("Video");
                break;
            }
            case "document": {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new DocumentFragment());
                transaction.commit();
                binding.title.setText("Document");
                break;
            }

            case "audio": {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new AudioFragment());
                transaction.commit();
                binding.title.setText("Audio");
                break;
            }
            case "apk": {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new ApkFragment());
                transaction.commit();
                binding.title.setText("Apk");
                break;
            }
            default:
                break;
        }
    }

    private void setupViews() {
        // The header and bottom bar share the 1080x140 size and all five category buttons share
        // 164x99, so the bar's buttons stay uniform; only the back button gets a margin.
        LayoutScaler.init(context);
        LayoutScaler.setSize(binding.imageView, 1080, 140);
        LayoutScaler.setSize(binding.imageBackBtn, 90, 90);
        LayoutScaler.setSize(binding.bottomBar, 1080, 140);
        LayoutScaler.setSize(binding.imgImage, 164, 99);
        LayoutScaler.setSize(binding.imgVideo, 164, 99);
        LayoutScaler.setSize(binding.imgAudio, 164, 99);
        LayoutScaler.setSize(binding.imgDocument, 164, 99);
        LayoutScaler.setSize(binding.imgApk, 164, 99);

        LayoutScaler.setMargins(binding.imageBackBtn, 30, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Image, video and audio switch at once, document and APK are gated on storage access, and
        // any other id does nothing.
        switch (v.getId()) {
            case R.id.img_image:
                replaceFragment(new ImageFragment());
                binding.title.setText("Image");
                break;
            case R.id.img_video:

                replaceFragment(new VideoFragment());
                binding.title.setText("Video");
                break;
            case R.id.img_Audio:

                replaceFragment(new AudioFragment());
                binding.title.setText("Audio");
                break;
            case R.id.img_document:
                // From Android 11 the document list needs all-files access. Without it, the
                // settings screen opens instead and the current fragment and title stay in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        replaceFragment(new DocumentFragment());
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        break;
                    }
                } else {
                    replaceFragment(new DocumentFragment());
                }
                binding.title.setText("Document");
                break;
            // Same gate as the document case: without access, the inner break leaves the switch
            // before the title changes, so the title keeps naming the fragment still shown.
            case R.id.img_apk:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        replaceFragment(new ApkFragment());
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        break;
                    }
                } else {
                    replaceFragment(new ApkFragment());
                }
                binding.title.setText("Apk");
                break;
            case R.id.image_back_btn:
                // Goes through the default back handling, which finishes this activity because no
                // fragment was added to the back stack.
                onBackPressed();
                break;
        }

    }
}
