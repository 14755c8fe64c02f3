/*
 * Drives a VPN connection from a Cordova web page, then hands control to a splash activity in the
 * host app. onCreate counts the launch, starts a 500 ms poller, loads the page and fetches access
 * keys from Firestore. Once the web view has a URL, a random key is passed to the page's
 * customMethod and a connect is attempted, asking for VPN consent first when needed.
 * connectionToggle calls the page's customConnectionToggle and shows a shared progress dialog,
 * which the poller dismisses when the VPN state changes or 15 seconds pass. Key lookup failures,
 * consent refusal, completion and timeout all end in startAppActivity.
 */
package org.fenvevel.android.client;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.fenvevel.AppMonitor;
import org.fenvevel.Functionalities;
import org.fenvevel.SpManager;

public class MainActivity extends CordovaActivity {

  /**
   * Start time of a pending connect in epoch milliseconds; 0 means no timeout is being tracked.
   */
  static long clikedTime=0;
  public static CordovaWebView appViewClone;
  public static Context context;
  static String msg="Please Wait";
  /**
   * Last VPN state seen by the poller, "Connected" or "Disconnected"; it stays empty until the
   * first tick.
   */
  static String status = "";
  /**
   * Snapshot of status taken when a toggle starts; the poller treats any later difference as
   * completion.
   */
  static String clickedStatus = "";
  public static MainActivity mainActivity;
  /**
   * Delay in milliseconds between the web view getting a URL and the key being injected.
   */
  public static long DelyWebLoad = 2500;
  /**
   * Delay in milliseconds before showDialog attempts a connect.
   */
  public static long DelyURLLoad = 1500;

  /**
   * Returns false until onCreate has set context. Otherwise it reports whether the VPN network is
   * connected or still connecting, and false when the device has no VPN network.
   */
  public static Boolean checkVPNStatus() {
    if (context != null) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
      return info != null && info.isConnectedOrConnecting();
    }
    return false;
  }

  static ProgressDialog connectingProgressDialog;

  /**
   * VpnService.prepare returns null once the user has already consented. Otherwise the consent
   * screen is launched with request code 1, and the flow resumes in onActivityResult.
   */
  private boolean checkVpnPermission() {
    Intent intent = VpnService.prepare(context);
    if (intent != null) {
      startActivityForResult(intent, 1);
      return false;
    }
    return true;
  }

  public static boolean internetIsConnected() {
    try {
      // A ping exit code of 0 means a reply came back. Any exception, such as the process failing
      // to start, counts as offline.
      String command = "ping -c 1 google.com";
      return (Runtime.getRuntime().exec(command).waitFor() == 0);
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Clears the repeating callbacks so the polling loops stop once the activity is gone.
    if (handler!=null)
      handler.removeCallbacksAndMessages(null);
    if (connectionHandler!=null)
      connectionHandler.removeCallbacksAndMessages(null);
    if (timer!=null)
      timer.cancel();

    isRunning = false;
  }

  /**
   * Consumes the back press without calling super, so back does nothing on this screen.
   */
  @Override
  public void onBackPressed() {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // RESULT_OK here follows the consent screen launched by checkVpnPermission. allow_count
    // records the launch count at the moment consent was granted.
    if (resultCode == RESULT_OK) {
      if (myEdit!=null) {
        myEdit.putString("allow_status", "1").commit();
        myEdit.putString("allow_count", ""+Integer.parseInt(sharedPreferences.getString("count","0"))).commit();
      }
      connectionToggle();
    } else {
     startAppActivity("");
    }
  }

  private void setButtons() {
    findViewById(R.id.connectBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!checkVpnPermission()) {
          return;
        }
        connectionToggle();
      }
    });
    findViewById(R.id.skipBtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startAppActivity("SkipBtnPressed");
      }
    });
  }


  Handler connectionHandler=null;
  CountDownTimer timer = null;
  long CONNECTION_TIME_OUT=15000;
  private void setUI() {
    connectionHandler = new Handler();
    // Polls the VPN state every 500 ms and leaves once a toggle completes or times out
    connectionHandler.postDelayed(new Runnable() {
      public void run() {
        connectionHandler.postDelayed(this, 500);
        if (clikedTime!=0 && System.currentTimeMillis() - clikedTime > CONNECTION_TIME_OUT){
          if (MainActivity.connectingProgressDialog != null && MainActivity.connectingProgressDialog.isShowing()){
            MainActivity.connectingProgressDialog.dismiss();
            clikedTime=0;
            startAppActivity("");
          }
        }
        // Because status is refreshed only at the end of each tick, a change is caught one tick
        // later. For example, clickedStatus is "Disconnected" and the VPN comes up: tick N sets
        // status to "Connected", and tick N+1 sees the mismatch, dismisses the dialog, starts the
        // timer and counts the connect.
        if (MainActivity.connectingProgressDialog != null && MainActivity.connectingProgressDialog.isShowing() && !clickedStatus.equals(status)){
          MainActivity.connectingProgressDialog.dismiss();
          if (status.equals("Connected")){
            Functionalities.startTimer(context);
          }
          if (checkVPNStatus()) {
            try {
              myEdit.putString("connect_count", ""+(Integer.parseInt(sharedPreferences.getString("connect_count","0"))+1)).commit();
            } catch (Exception d){}
          }
          startAppActivity("");
        }
        // checkVPNStatus is read again here, so status reflects the current tick for the next
        // comparison.
        if (!checkVPNStatus()){
          status = "Disconnected";
        } else {
          status = "Connected";
        }
      }
    }, 500);
  }

  public void connectionToggle() {
    clikedTime = System.currentTimeMillis();
    if (status.equals("Connected")){
      // Disconnecting clears the start time, so the 15 s timeout branch cannot fire while the
      // dialog is up.
      clikedTime = 0;
      msg="Please Wait";
    } else {
      // A connect needs an active network; without one it shows a toast and returns before any
      // dialog or page call.
      if (!isNetworkConnected()){
        Toast.makeText(context, "Check your internet connection.", Toast.LENGTH_SHORT).show();
        clikedTime = 0;
        return;
      }
    }
    appViewClone.loadUrl("javascript:customConnectionToggle()");
    connectingProgressDialog.setMessage(msg);

    connectingProgressDialog.show();
    // Must be taken after the call into the page, so the poller compares against the state before
    // this toggle.
    clickedStatus = status;
  }

  private void startAppActivity(String from) {
    try {
      // Both branches mark isFromVpnFinish in bdcPref, then bring the splash class forward with
      // REORDER_TO_FRONT. If that class cannot be loaded by name, the trace is printed and nothing
      // is launched.
      if ("SplashActivity".equalsIgnoreCase(getIntent().getStringExtra("from"))) {
        Intent intent = new Intent(mainActivity, Class.forName("app.auto.move.to.sd.card_new.activity.SplashActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainActivity.getSharedPreferences("bdcPref", Context.MODE_PRIVATE).edit().putString("isFromVpnFinish", "1").commit();
        mainActivity.startActivityIfNeeded(intent, 0);
      } else {
        Intent intent = new Intent(mainActivity, Class.forName("app.auto.move.to.sd.card_new.activity.SplashActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainActivity.getSharedPreferences("bdcPref", Context.MODE_PRIVATE).edit().putString("isFromVpnFinish", "1").commit();
        mainActivity.startActivityIfNeeded(intent, 0);
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  public static boolean isRunning=false;

  public boolean isNetworkConnected() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    // Only checks that an active network is connected, not that any host is reachable.
    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
  }

  SharedPreferences sharedPreferences;
  SharedPreferences.Editor myEdit;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    mainActivity = this;
    // The static references are set first, because checkVPNStatus, connectionToggle and
    // startAppActivity read them.
    context = this;
    isRunning = true;

    AppMonitor.checkAppIsKilled();
    SpManager.initializingSharedPreference(this);

    connectingProgressDialog = new ProgressDialog(this);
    connectingProgressDialog.setCanceledOnTouchOutside(false);
    sharedPreferences = getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
    myEdit = sharedPreferences.edit();
    // Increments the launch counter in bdcPref on every creation.
    myEdit.putString("count", ""+(Integer.parseInt(sharedPreferences.getString("count","0"))+1)).commit();

    setUI();
    loadUrl(launchUrl);
    // Taken after loadUrl, so static callers reach the same web view the page loaded into.
    appViewClone = appView;
    // Runs last; its listeners drive the rest of the flow.
    getKeyFromFirebase();
  }

  Handler handler=null;
  private void startVpnProcess() {

    Bundle bundle = getIntent().getExtras();

    // A launch with cdvStartInBackground set moves the task behind other apps while the connect
    // continues.
    boolean cdvStartInBackground = bundle != null && bundle.getBoolean("cdvStartInBackground", false);
    if (cdvStartInBackground)
    {
      moveTaskToBack(true);
    }

    // If a VPN is already up, the key is never injected and control passes straight on.
    if (checkVPNStatus()) {
      startAppActivity("");
      return;
    }

    // Waits until the web view has started loading, then hands the access key to the page
    final Handler testHandler=new Handler();
    testHandler.postDelayed(new Runnable() {
      public void run() {
        testHandler.postDelayed(this, 500);
        if (appView.getUrl() != null) {
          testHandler.removeCallbacksAndMessages(null);
          handler = new Handler();
          handler.postDelayed(new Runnable() {
            public void run() {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // The key goes into the script inside single quotes. This runs only after
                  // getKeyFromFirebase has set it.
                  appView.loadUrl("javascript:customMethod('"+key+"')");
                  if (checkVPNStatus()) {
                    startAppActivity("");
                  } else {
                    showDialog();
                  }
                }
              });
            }
          }, DelyWebLoad);

        }
      }
    }, 500);
  }

  private Dialog dialog;

  /**
   * Despite its name, it shows no dialog: after DelyURLLoad it either launches the consent screen
   * or toggles directly.
   */
  private void showDialog() {
    new Handler().postDelayed(new Runnable() {
      public void run() {
            if (!checkVpnPermission()) {
              return;
            }
            connectionToggle();
      }
    }, DelyURLLoad);
  }

  private FirebaseFirestore db;
  String  key = null;

  private void getKeyFromFirebase() {
    db = FirebaseFirestore.getInstance();
    db.collection("vpn_accessKey").get()
        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
          @Override
          public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
            if (!queryDocumentSnapshots.isEmpty()) {
              try {
                String keys = queryDocumentSnapshots.getDocuments().get(0).getString("key");
                // The first document's key field holds keys separated by '#'. For "a#b#c" the list
                // has 3 entries, nextInt(3) picks index 0 to 2, and the chosen entry is trimmed.
                List<String> keysList = new ArrayList<>(Arrays.asList(keys.split("#")));
                int randomNumber = new Random().nextInt(keysList.size());
                key = keysList.get(randomNumber).trim();

                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    startVpnProcess();
                  }
                });

              } catch (Exception e) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    startAppActivity("");
                  }
                });
              }
            } else {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  startAppActivity("");
                }
              });
            }
          }
        }).addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                startAppActivity("");
              }
            });
          }
    });
  }
}
