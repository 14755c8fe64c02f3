/*
 * Shows an exit screen whose button opens a progress dialog and, when MainActivity.checkVPNStatus
 * reports true, runs the web view's customConnectionToggle script. After three seconds it
 * dismisses the dialog and finishes every activity in this task's affinity.
 */
package app.auto.move.to.sd.card_new.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.fenvevel.android.client.MainActivity;

import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.R;

public class ExitActivity extends AppCompatActivity {

    ImageView exitButton;
    /**
     * The dialog is shown before setContentView is called. A BadTokenException from a window that
     * has gone away is swallowed, and the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }

        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog);
        return progressDialog;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        exitButton=findViewById(R.id.exit_btn);

        LayoutScaler.init(this);
        LayoutScaler.setSize(exitButton,580,120);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createProgressDialog has already shown the dialog.
                final ProgressDialog dialog = createProgressDialog(ExitActivity.this);
                dialog.show();
                try {
                    // If the check or the script call throws, the delayed close is never
                    // scheduled.
                    if (MainActivity.checkVPNStatus()) {
                        MainActivity.appViewClone.loadUrl("javascript:customConnectionToggle()");
                    }

                        // Waits 3000 ms after the toggle before closing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                            dialog.dismiss();

                                            // Finishes this activity together with the ones below
                                            // it that share its affinity.
                                            finishAffinity();

                                    }
                                });
                            }
                        }, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }
}
