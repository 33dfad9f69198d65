/*
 * Shows a licence agreement in a WebView and reports the user's choice through a static
 * FirstRunEulaDelegate. The page is loaded from a remote address when a network is active or
 * connecting, and otherwise from an HTML file in the app's files directory. A caller must register
 * the delegate with setFirstRunEulaDelegate before each launch, because onDestroy clears it; a
 * click made with no delegate just closes the screen.
 */
package com.galdaria.thrremote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class FirstRunEulaActivity extends AppCompatActivity {
    public static final String EULA_DELEGATE = "EULA_DELEGATE";

    private static String TAG = "EULA";

    public interface FirstRunEulaDelegate {
        void onAccept();
        void onDecline();
    }

    /**
     * Static so it can be set before the activity instance exists; only one delegate is held, and
     * a later call replaces it.
     */
    private static FirstRunEulaDelegate _delegate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_run_eula);

        Button btnAccept = findViewById(R.id.btn_accept_eula);
        if (btnAccept != null) {
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish only schedules the close, so onDestroy has not yet cleared the
                    // delegate when it is checked below.
                    finish();
                    if (_delegate != null) {
                        _delegate.onAccept();
                    }
                }
            });
        }

        Button btnDecline = findViewById(R.id.btn_decline_eula);
        if (btnDecline != null) {
            btnDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    if (_delegate != null) {
                        _delegate.onDecline();
                    }
                }
            });
        }

        showLicenseAgreement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing it here stops the static field from holding the caller after the screen is
        // gone, and it means every launch needs a fresh registration.
        _delegate = null;
    }

    public static void setFirstRunEulaDelegate(FirstRunEulaDelegate delegate) {
        _delegate = delegate;
    }

    private void showLicenseAgreement() {
        WebView eulaWebView = findViewById(R.id.wv_eula);
        if (eulaWebView != null) {
            String eulaUrl = "https://www.eula-docs.example/en/apps_docs/apps_dmi/dmi_EULA_general.html";
            if (!isConnected()) {
                // Used only when no network is active; the file is looked for under the app's
                // private files directory.
                eulaUrl = "file://" + getApplicationContext().getFilesDir().getAbsolutePath() + "/eula-offline.html";
            }
            eulaWebView.loadUrl(eulaUrl);
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is null when the device has no default network, and that case counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

}
