/*
 * Shows a connect/disconnect button and a status line for the VPN, and performs the actual toggle
 * through the web view's customConnectionToggle script. A click first passes the VpnService
 * consent check; if the system consent screen is needed, the toggle runs from onActivityResult
 * once it returns RESULT_OK. A 500 ms loop in setUI refreshes the status from the VPN network
 * state and closes the progress dialog when the status changes or seven seconds pass. On the tick
 * that closes the dialog after a connect, it starts the usage timer in Functionalities. The static
 * isRunning flag is read by that timer, and the static context backs checkVPNStatus.
 */
package org.fenvevel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.fenvevel.android.client.MainActivity;
import org.fenvevel.android.client.R;

public class ConnectionActivity extends AppCompatActivity {
    /**
     * True from onCreate until onDestroy. It is one of the flags that stop the Functionalities
     * timer from firing a disconnect.
     */
    public static boolean isRunning = false;
    ImageView btnConnection;
    Handler connectionHandler;
    public static Context context;
    public static ProgressDialog connectingProgressDialog;
    /**
     * Status captured at the press; the poller dismisses the dialog as soon as the current status
     * differs from it.
     */
    String clickedStatus = "";
    String status = "";
    /**
     * Press time in milliseconds, or 0 while no timeout is being tracked.
     */
    long clikedTime = 0;
    /**
     * Milliseconds after a press before the poller gives up and shows a timeout toast.
     */
    long CONNECTION_TIME_OUT = 7000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        btnConnection = findViewById(R.id.btnConnection);
        new SpeedMeter().startMeter();
        // Set before setUI's first tick, because the static checkVPNStatus reads it.
        context = this;
        isRunning = true;
        connectingProgressDialog = new ProgressDialog(this);
        connectingProgressDialog.setCanceledOnTouchOutside(false);
        setUI();


        btnConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkVpnPermission()) {
                    return;
                }
                connectionToggle();
            }
        });
    }

    /**
     * Returns true only when no consent is needed. Otherwise it opens the system VPN consent
     * screen with request code 1 and returns false, leaving the toggle to onActivityResult.
     */
    private boolean checkVpnPermission() {
        Intent vpn = VpnService.prepare(context);
        if (vpn != null) {
            startActivityForResult(vpn, 1);
        } else {
            return true;
        }
        return false;
    }

    /**
     * A disconnect is not timed: clikedTime goes back to 0, so only a status change closes the
     * dialog. A connect is dropped silently when there is no active network.
     */
    private void connectionToggle() {
        clikedTime = System.currentTimeMillis();
        String message;
        if (status.equals("Connected")) {
            message = "Disconnecting";
            clikedTime = 0;
        } else {
            if (!isNetworkConnected()) {
                clikedTime = 0;
                return;
            }
            message = "Connecting";
        }
        // appViewClone is read without a null check, so MainActivity must have created it before
        // any click.
        MainActivity.appViewClone.loadUrl("javascript:customConnectionToggle()");
        connectingProgressDialog.setMessage(message);
        // Recorded after the decision, so the poller sees the status as it was at the press.
        clickedStatus = status;
        connectingProgressDialog.show();
    }


    private void setUI() {
        connectionHandler = new Handler();
        connectionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposts first, so the loop runs every 500 ms until onDestroy clears the handler.
                connectionHandler.postDelayed(this, 500);
                if (clikedTime != 0) {
                    // Example: a press at t=10000 and a poll at t=17500 give 7500 > 7000, so the
                    // dialog is dismissed and the toast shown. The reset to 0 only happens if the
                    // dialog was still showing.
                    if ((System.currentTimeMillis() - clikedTime) > CONNECTION_TIME_OUT) {
                        if ((connectingProgressDialog != null) && connectingProgressDialog.isShowing()) {
                            connectingProgressDialog.dismiss();
                            clikedTime = 0;
                            Toast.makeText(ConnectionActivity.this, "Timeout! :(", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (connectingProgressDialog != null && connectingProgressDialog.isShowing()) {
                    // status still holds the previous tick's value here, because it is refreshed
                    // below. A change is therefore seen up to one poll later.
                    if (!clickedStatus.equals(status)) {
                        connectingProgressDialog.dismiss();
                    }
                    // This branch is entered while the dialog was showing, so on the tick that
                    // dismisses it after a connect the timer starts. startTimer builds its loop
                    // only while no handler exists.
                    if (status.equals("Connected")) {
                        Functionalities.startTimer(context);
                    }
                }
                if (checkVPNStatus()) {
                    status = "Connected";
                } else {
                    status = "Disconnected";
                }
                TextView txt = findViewById(R.id.loadingMsg);
                txt.setText("Status ::" + status);
            }
        }, 500);
    }

    /**
     * True while the VPN network type is connected or still connecting; it relies on the context
     * set in onCreate.
     */
    public static Boolean checkVPNStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Runs a single ping and blocks until it exits, treating exit status 0 as reachable and any
     * exception as unreachable.
     */
    public boolean internetIsConnected() {
        try {
            Process p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 google.com");
            int returnVal = p1.waitFor();
            return returnVal == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only checks that an active network reports itself connected; it does not probe the internet.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the status poll so it no longer touches this activity's views.
        connectionHandler.removeCallbacksAndMessages(null);
        isRunning = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an approved consent goes on to the toggle; requestCode is not checked.
        if (resultCode == RESULT_OK) {
            connectionToggle();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
