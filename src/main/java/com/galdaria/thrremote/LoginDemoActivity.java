/*
 * Sends a user name and password to the engine's cloud login parameter and shows the outcome in a
 * toast. onLogin reads both fields on the UI thread and packs them into a map wrapped in a
 * ParamValue. It then calls setParamValue on a worker thread and returns to the UI thread to show
 * the toast.
 */
package com.galdaria.thrremote;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.jni.ParamValue;

import java.util.HashMap;
import java.util.Map;

public class LoginDemoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_demo);
    }

    /**
     * Fits the single-View signature of a layout click handler.
     */
    public void onLogin(View target) {
        EditText userName = findViewById(R.id.userName);
        EditText password = findViewById(R.id.password);
        // Both texts are read here, on the UI thread, before the worker starts, because views must
        // not be touched from another thread.
        final String userNameString = userName.getText().toString();
        final String passwordString = password.getText().toString();

        final Map<String, Object> loginParams = new HashMap<String, Object>();
        loginParams.put(EngineInterfaceParamIDs.performLogin_UserNameKey, userNameString);
        loginParams.put(EngineInterfaceParamIDs.performLogin_PasswordKey, passwordString);
        // The payload is keyed by the user name and password ids from EngineInterfaceParamIDs.
        final ParamValue val = new ParamValue(loginParams);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ParamValueServer paramServer = ParamValueServer.sharedInstance();
                final int loginResult = paramServer.setParamValue(EngineInterfaceParamIDs.cloud,
                        EngineInterfaceParamIDs.performLogin,
                        val);

                // Toasts must be shown from the UI thread, so the result is handed back here.
                LoginDemoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String feedbackMessage = "Failed to login!";
                        // Any code other than success counts as a failure. For a user name of ana,
                        // the message reads Logged in as "ana".
                        if (loginResult == EngineInterfaceError.success) {
                            feedbackMessage = "Logged in as \"" + loginParams.get(EngineInterfaceParamIDs.performLogin_UserNameKey) + "\"";
                        }
                        Toast.makeText(getApplicationContext(), feedbackMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        thread.start();
    }
}
