/*
 * Settings screen for automatic transfer: a switch turns MediaListenerService on or off, and a
 * list shows saved source and destination path pairs. The switch state is kept in the
 * "SwitchCompat" preferences and the path list as Gson JSON under "path" in "List_Paths". onCreate
 * restores both, stops the service if the saved state is off, and fills the static paths list that
 * PathAdapter displays. Tapping a pair's source or destination side opens FileActivity on internal
 * storage for that side. Back presses are throttled and, when the activity was launched with the
 * "onback" extra, lead to HomeActivity.
 */
package app.auto.move.to.sd.card_new.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.MediaListenerService;
import app.auto.move.to.sd.card_new.PathEntry;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.adapter.PathAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AutoTransferActivity extends AppCompatActivity implements PathAdapter.PathClickListener {
    private FrameLayout adContainer;
    /**
     * Time of the last accepted back press, from SystemClock.elapsedRealtime; it stays 0 until the
     * first press.
     */
    private long elapsedTimeBack = 0L;

    RecyclerView pathRecyclerView;
    ImageView headerImage, backImage;
    CheckBox checkBox;
    SwitchCompat compactSwitch;
    TextView pairsLabel;
    Context context;
    /**
     * Static, so one list is shared by every instance of this activity and any other code in the
     * process. loadPaths replaces it on each onCreate, and it becomes null when no list was saved.
     */
    public static ArrayList<PathEntry> paths = new ArrayList<>();
    PathAdapter adapter;

    /**
     * Read from the "onback" extra; when true, back goes to HomeActivity instead of the previous
     * screen.
     */
    boolean backToHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_transfer);
        loadBannerAd();
        backToHome = getIntent().getBooleanExtra("onback", false);
        pathRecyclerView = findViewById(R.id.path_recyclerview);
        headerImage = findViewById(R.id.auto_transfer_header);
        backImage = findViewById(R.id.auto_transfer_back);
        checkBox = findViewById(R.id.checkbox);
        compactSwitch = findViewById(R.id.switch_compact);
        pairsLabel = findViewById(R.id.pairs);
        context = AutoTransferActivity.this;
        setupViews();

        // Any failure while restoring state or building the list is printed and the screen stays
        // open, possibly with no adapter on the RecyclerView.
        try {
            // The saved state is applied before the change listener below is attached, so
            // restoring it neither starts the service nor writes the preference again.
            boolean checked = isSwitchChecked();
            compactSwitch.setChecked(checked);
            if (!checked) {
                // Brings the service in line with a saved off state when it is found running
                // anyway.
                if (isServiceRunning(MediaListenerService.class)) {
                    context.stopService(new Intent(context, MediaListenerService.class));
                }
            }
            loadPaths();
            adapter = new PathAdapter(context, paths, this);
            pathRecyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logPathState();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Checking starts MediaListenerService; unchecking stops it only if it is running. Either
        // way the new state is saved, so the next onCreate restores it.
        compactSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                Intent intent = new Intent(AutoTransferActivity.this, MediaListenerService.class);
                context.startService(intent);
                saveSwitchState(true);
            } else {
                if (isServiceRunning(MediaListenerService.class)) {
                    Intent intent = new Intent(AutoTransferActivity.this, MediaListenerService.class);
                    context.stopService(intent);
                }
                saveSwitchState(false);
            }
        });


    }

    /**
     * Defaults to false when the preference was never written, so auto transfer starts switched
     * off.
     */
    private boolean isSwitchChecked() {
        SharedPreferences preferences = context.getSharedPreferences("SwitchCompat", MODE_PRIVATE);
        return preferences.getBoolean("checked", false);
    }

    /**
     * Logs only. For a list of 3 entries it reads index 2, falling back to index 1 when that entry
     * is null. A null list, as after loadPaths found nothing saved, is skipped.
     */
    private void logPathState() {
        if (paths != null) {
            Log.i("Constraints", "checkAdd: " + paths);
            PathEntry path = paths.get(paths.size() - 1);
            if (path == null) {
                path = paths.get(paths.size() - 2);
            }
            if (path != null) {
                Log.i("Constraints", "checkAdd: " + paths.size());
            }
        }
    }

    /**
     * With no stored value the JSON is null and Gson returns null, leaving paths null. The
     * TypeToken keeps the generic element type, so entries come back as PathEntry objects rather
     * than maps.
     */
    private void loadPaths() {
        SharedPreferences preferences = context.getSharedPreferences("List_Paths", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("path", null);
        Type type = new TypeToken<ArrayList<PathEntry>>() {
        }.getType();
        paths = gson.fromJson(json, type);
    }

    private void setupViews() {
        LayoutScaler.init(this);
        LayoutScaler.setSize(headerImage, 1080, 140);
        LayoutScaler.setSize(backImage, 90, 90);
        LayoutScaler.setMargins(backImage, 30, 0, 0, 0);
        LayoutScaler.setMargins(compactSwitch, 0, 50, 0, 0);
        LayoutScaler.setMargins(checkBox, 0, 50, 0, 0);
        LayoutScaler.setMargins(pairsLabel, 0, 110, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Ignores a press within 1500 ms of the last accepted one: after a press accepted at 10000
        // ms, a press at 11000 ms is dropped and one at 11600 ms goes through. Dropped presses
        // don't move the timestamp.
        if (SystemClock.elapsedRealtime() - elapsedTimeBack < 1500) {
            return;
        } else {
            elapsedTimeBack = SystemClock.elapsedRealtime();

        }
        if (backToHome) {
            Intent intent = new Intent(AutoTransferActivity.this, HomeActivity.class);
            // The "back" extra is for HomeActivity to read. This activity then finishes, so it is
            // not left under Home.
            intent.putExtra("back", true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPathClick(int position, String side) {
        // side must not be null; any value other than "source" opens the picker for the
        // destination. Storage is always "internal" here.
        if (side.equals("source")) {
            Intent intent = new Intent(AutoTransferActivity.this, FileActivity.class);
            intent.putExtra("source", "source");
            intent.putExtra("Storage", "internal");
            startActivity(intent);
        } else {
            Intent intent = new Intent(AutoTransferActivity.this, FileActivity.class);
            intent.putExtra("source", "destination");
            intent.putExtra("Storage", "internal");
            startActivity(intent);
        }
    }

    /**
     * commit writes synchronously, so the value is stored before the listener returns.
     */
    private void saveSwitchState(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("SwitchCompat", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("checked", value);
        editor.commit();
    }

    /**
     * Matches by fully qualified class name against every service the system reports as running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    AdView adView;

    private void loadBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        // The ad unit id comes from a static field of SplashActivity.
        adView.setAdUnitId(SplashActivity.bannerAutoTransferAdId);
        adContainer.addView(adView);

        AdSize adSize = getBannerAdSize();

        // The size must be set before loadAd is called.
        adView.setAdSize(adSize);
        AdRequest adRequest = com.ayoubfletcher.consentsdk.ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPx = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width from pixels to dp for the adaptive size: 1080 px at density
        // 2.75 gives 392.7, which the cast truncates to 392.
        int adWidth = (int) (widthPx / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {
        // Logs the list state on each return to the foreground, including the first start right
        // after onCreate.
        logPathState();
        super.onResume();
    }
}
