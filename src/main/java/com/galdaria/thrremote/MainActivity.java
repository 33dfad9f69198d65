/*
 * Main screen of the remote app. On creation it works out from the screen size whether to lock
 * phones to portrait and copies bundled asset files into internal storage. It then either waits
 * for the EULA screen to call back through the delegate methods or builds the editor UI at once.
 * postEulaStartup sets up the data model, services and views, then starts a permission chain in
 * which each grant re-enters requestPermissions through onRequestPermissionsResult. A local
 * broadcast receiver shows alerts when a Bluetooth connection closes and, after a 3-second
 * debounce, when a USB MIDI connection fails.
 */
package com.galdaria.thrremote;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdaria.androidcommon.app.BlastShieldView;
import com.galdaria.androidcommon.app.MainContainerView;
import com.galdaria.androidcommon.engineInterface.MidiControlManager;
import com.galdaria.androidcommon.engineInterface.ParamDef;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.engineInterface.UsbMidiController;
import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModel;
import com.galdaria.androidcommon.interfaces.ActivityInterface;
import com.galdaria.androidcommon.utilities.LayoutUtils;
import com.galdaria.jni.HttpRequestQueue;
import com.galdaria.jni.L6Err;
import com.galdaria.thrremote.editor.THREditorView;
import com.galdaria.thrremote.editor.THRToolbarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements ActivityInterface for alerts, toasts and permission checks, and receives onAccept or
 * onDecline from the first-run EULA screen.
 */
public class MainActivity extends AppCompatActivity implements ActivityInterface, FirstRunEulaActivity.FirstRunEulaDelegate
{

    private static final String TAG = "MainActivity";

    /**
     * Each request passes its ordinal as the code, but onRequestPermissionsResult never reads the
     * code, so these values only need to be valid request codes.
     */
    private enum RequestCodes {
        ENABLE_BLUETOOTH,
        FINE_LOCATION_PERMISSION,
        SCAN_FOR_BLUETOOTH_DEVICES_PERMISSION,
        BLUETOOTH_CONNECT_PERMISSION
    }

    /**
     * Set in preEulaStartup; the receiver registration in onCreate and every view built in
     * postEulaStartup rely on it being set first.
     */
    private Context appContext;

    /**
     * Thresholds in density-independent pixels: the shorter screen side is compared with the width
     * minimum and the longer side with the height minimum.
     */
    private final int TABLET_MINIMUM_WIDTH = 480;
    private final int TABLET_MINIMUM_HEIGHT = 640;

    /**
     * Stays null until postEulaStartup builds it, so it is still null during onStart when the EULA
     * has not yet been accepted.
     */
    MainContainerView mainContainerView = null;

    static {
        // Runs once when the class is loaded, before any instance exists.
        System.loadLibrary("native-lib");
    }

    private String uuid = UUID.randomUUID().toString();

    private List<ParamDef> paramDefs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate: " + this.hashCode());
        super.onCreate(savedInstanceState);


        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics measure the whole display, including areas taken by system bars.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int heightDIPs =  LayoutUtils.INSTANCE.dIPValueForPixelValue(getApplication().getApplicationContext(), metrics.heightPixels);
        int widthDIPs = LayoutUtils.INSTANCE.dIPValueForPixelValue(getApplication().getApplicationContext(), metrics.widthPixels);

        // Each side is checked against its matching minimum, so the result does not depend on the
        // current rotation. For 411 by 891 dp, height is larger, 891 is not under 640 but 411 is
        // under 480, so it counts as a phone. For 800 by 1280 both checks pass, so it does not.
        // Equal sides take the second branch.
        boolean deviceIsPhone = (heightDIPs > widthDIPs) ? (heightDIPs < TABLET_MINIMUM_HEIGHT || widthDIPs < TABLET_MINIMUM_WIDTH) :
                                                      (widthDIPs < TABLET_MINIMUM_HEIGHT || heightDIPs < TABLET_MINIMUM_WIDTH);

        if (deviceIsPhone)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);

        // The screen stays on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before the EULA check, so appContext is set and assets are copied whatever the
        // acceptance state.
        preEulaStartup();

        // The stored preference is unboxed as a boolean. A false value sends the user to the EULA
        // screen, and postEulaStartup waits for onAccept.
        boolean isEulaAccepted = (boolean) ((ThrRemoteApp)getApplication()).getPreferenceValue("prefkey-eula-accept");

        if (!isEulaAccepted) {
            // The delegate is set statically so the EULA activity can reach this instance's
            // onAccept or onDecline.
            FirstRunEulaActivity.setFirstRunEulaDelegate(this);
            startActivity(new Intent(this, FirstRunEulaActivity.class));
        }
        else
        {
            postEulaStartup();
        }


        // Registered in both EULA branches. One receiver instance serves both filters, so the
        // single unregister in onDestroy removes both.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("BLE_EVENT_OPENSTATUS"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("USB_CONNECT_STATUS"));
    }

    @Override
    protected void onDestroy() {

        Log.d(TAG, "onDestroy: "+ this.hashCode());
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        Log.d(TAG, "onStart: "+ this.hashCode());
        super.onStart();

        // Unregistering first keeps repeated onStart calls from registering the same view twice.
        ParamValueServer.sharedInstance().unregister(mainContainerView);
        ParamValueServer.sharedInstance().register(mainContainerView);

        // A fresh processor is installed on every start.
        MidiControlManager.sharedInstance().setDeviceSpecificMidiProcessorInterface(new THRDeviceSpecificMidiProcessor());
    }

    @Override
    protected void onStop()
    {
        Log.d(TAG, "onStop: "+ this.hashCode());
        super.onStop();
        // MIDI assignments are saved each time the activity stops, not only at destroy.
        MidiControlManager.sharedInstance().backUpMidiAssignmentsToDisk();
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "onPause: "+ this.hashCode());
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "onResume: "+ this.hashCode());
        super.onResume();
    }

    /**
     * Copies each listed asset into the app's files directory under the same name, replacing any
     * earlier copy. A failed copy is caught and logged per file, so one missing asset does not
     * stop the rest.
     */
    private void installAppResourceFiles() throws IOException
    {
        // copy bundled files from assets to internal storage

        ArrayList<String> resourceFiles = getProductSpecificResources();

        for (int i=0; i < resourceFiles.size(); i++)
        {
            String path = appContext.getFilesDir().getPath() + File.separator;

            try {
                String destFile = path + resourceFiles.get(i);
                copyFromAssetsToStorage(appContext, resourceFiles.get(i), destFile);
            } catch (IOException e) {
                Log.d(TAG, "!!!\"Couldn't copy file: \" + resourceFiles.get(i)!!!");
                // ignore if copy from assets fails
            }
        }
    }

    /**
     * Every name here must exist in assets; a missing one only produces a log entry during
     * install.
     */
    private ArrayList<String> getProductSpecificResources() {

        ArrayList<String> resourceFiles = new ArrayList<>();
        resourceFiles.add("default_preset.json");
        resourceFiles.add("default_preset_acoustic.json");
        resourceFiles.add("Y2MainSymTab.dat");
        resourceFiles.add("Y2MainSymTab131.dat");
        resourceFiles.add("Y2MainSymTab130.dat");
        resourceFiles.add("Y2AMainSymTab.dat");
        resourceFiles.add("amps.models");
        resourceFiles.add("amps_acoustic.models");
        resourceFiles.add("fixed.models");
        resourceFiles.add("comp.models");
        resourceFiles.add("echo.models");
        resourceFiles.add("effect.models");
        resourceFiles.add("reverb.models");
        resourceFiles.add("AssetDefs.plist");
        resourceFiles.add("eula-offline.html");

        return resourceFiles;
    }

    /**
     * Opens the asset by name and writes it to path, then flushes and closes both streams after
     * the copy.
     */
    private void copyFromAssetsToStorage(Context context, String filename, String path) throws IOException {
        InputStream in = context.getAssets().open(filename);
        OutputStream out = new FileOutputStream(path);
        copyStream(in, out);
        out.flush();
        out.close();
        in.close();
    }

    private void copyStream(InputStream input, OutputStream output) throws IOException {
        // 5120-byte chunks. read returns -1 at end of stream, which ends the loop.
        int bufferSize = 1024 * 5;
        byte[] buffer = new byte[bufferSize];
        for (int len = input.read(buffer); len > 0; len = input.read(buffer)) {
            output.write(buffer, 0, len);
        }
    }
	
	@Override
    public void showAlert(String title, String message) {

        // No dialog is shown once the activity is finishing.
        if(isFinishing()) return;

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(title);
        alertDialog.setIcon(R.drawable.amp_knob);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

            }
        });
        alertDialog.show();
    }

    @Override
    public void postToast(String message, boolean shortDuration) {

        // true gives LENGTH_SHORT and false gives LENGTH_LONG; the toast is centred on screen.
        int duration = (shortDuration) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(this, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Below Android 12 only fine location is checked. From 12 on, connect, scan and location are
     * all needed. When any is missing, the user is sent to the settings prompt and false is
     * returned.
     */
    @Override
    public boolean bluetoothPermissionsWereGiven() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            int result = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                promptForPermissionsMissing();
                return false;
            }
        } else {
            int bluetoothResults = checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR stays 0 only when all
            // three are granted; a single denial makes it -1.
            bluetoothResults |= checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
            bluetoothResults |= checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            if (bluetoothResults != PackageManager.PERMISSION_GRANTED) {
                promptForPermissionsMissing();
                return false;
            }
        }

        return true;
    }

    /**
     * Used when permissions are missing at connection time; it sends the user to the system
     * settings instead of asking again in the app.
     */
    private void promptForPermissionsMissing() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("To connect to THR Amps and Bluetooth MIDI Controllers,  press OK, and THR Remote will open its Settings page in the Android Settings app, where you can grant all previously denied permissions. THR Remote will never store, transmit, or share your location information.");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int result) {
                if (result == DialogInterface.BUTTON_POSITIVE) {
                    // The package URI opens this app's own details page in system settings.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int result) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Asks for at most one item per call, in order: Bluetooth connect, Bluetooth scan, fine
     * location, Bluetooth enabled, storage write, storage read. Each granted permission calls back
     * into this method, so the next missing item is asked. Without a Bluetooth adapter nothing is
     * requested at all.
     */
    private void requestPermissions() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null) {
            // Connect and scan permissions exist only from API 31 on, so older devices skip
            // straight to the location check.
            boolean bPermissionRequest = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S);

            if(checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED && bPermissionRequest) {
                requestBluetoothConnectPermission();
            } else if (checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED && bPermissionRequest) {
                requestBluetoothScanPermission();
            } else if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationAccess();
            } else if (!bluetoothAdapter.isEnabled()) {
                // Bluetooth is not enabled
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, RequestCodes.ENABLE_BLUETOOTH.ordinal());
            }
            else {
                // Reached only when every Bluetooth condition is met and the adapter is enabled.
                int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                int readPermissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
                if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    requestWriteAccess();
                else if (readPermissionCheck != PackageManager.PERMISSION_GRANTED)
                    requestReadAccess();
            }
        }
    }

    /**
     * Each dialog explains the request first. The two-argument requestPermissions called from its
     * OK button is the framework method, not this class's no-argument chain.
     */
    private void requestBluetoothConnectPermission() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("To connect to nearby THR amp and MIDI controller Bluetooth devices, when prompted, you must allow THR Remote to connect to Bluetooth devices. THR Remote will never store, transmit, or share your location.");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int result) {
                if (result == DialogInterface.BUTTON_POSITIVE)
                {
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                            RequestCodes.BLUETOOTH_CONNECT_PERMISSION.ordinal());
                }
            }
        });
        builder.show();
    }

    /**
     * Needed on every API level, because the location branch in requestPermissions has no version
     * gate.
     */
    private void requestLocationAccess() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("To connect to nearby THR amp and MIDI controller Bluetooth devices, you must allow location access when prompted. THR Remote will never store, transmit, or share your location.");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int result) {
                if (result == DialogInterface.BUTTON_POSITIVE)
                {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            RequestCodes.FINE_LOCATION_PERMISSION.ordinal());
                }
            }
        });
        builder.show();
    }

    private void requestBluetoothScanPermission() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("To connect to nearby THR amp and MIDI controller Bluetooth devices, please allow THR Remote to scan for and connect to Bluetooth devices.");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int result)
            {
                if (result == DialogInterface.BUTTON_POSITIVE)
                {
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN},
                            RequestCodes.SCAN_FOR_BLUETOOTH_DEVICES_PERMISSION.ordinal());
                }
            }
        });
        builder.show();
    }

    /**
     * Write access is asked before read access; a grant returns through
     * onRequestPermissionsResult, which then checks read.
     */
    private void requestWriteAccess() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("To save THR presets and backups to your Android device, please allow access to photos, media, and files when prompted.");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int result) {
                if (result == DialogInterface.BUTTON_POSITIVE)
                {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });
        builder.show();

    }

    private void requestReadAccess() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("To save THR presets and backups to your Android device, please allow access to photos, media, and files when prompted.");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int result) {
                if (result == DialogInterface.BUTTON_POSITIVE)
                {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });
        builder.show();
    }

    /**
     * appContext must be assigned before installAppResourceFiles, which builds its destination
     * paths from it.
     */
    private void preEulaStartup()
    {
        appContext = getApplication().getApplicationContext();

        try
        {
            installAppResourceFiles();
        }
        catch(IOException e)
        {
            Log.d(TAG, "!!!\"Caught IOException\" + e.getMessage()!!!");
        }
    }

    /**
     * Runs straight from onCreate when the EULA was already accepted, or 250 ms after onAccept.
     * The data model is set up before the services and views that use it, and the permission chain
     * starts only after the UI exists.
     */
    private void postEulaStartup()
    {
        AppDataModel.sharedInstance().initialize(appContext, AppDataModel.DataSourceType.plistSource);

        ((ThrRemoteApp)getApplication()).initializeServices();

        HttpRequestQueue.getInstance();

        BlastShieldView blastShieldView = new BlastShieldView(appContext);
        blastShieldView.configure(R.layout.view_blast_shield);

        mainContainerView = new MainContainerView(appContext);

        // If the layout has no primary container, the main view is neither attached nor
        // initialized, though the permission chain and USB setup still run.
        FrameLayout primaryContainerLayout = findViewById(R.id.primary_container);

        THRToolbarView thrToolbarView = new THRToolbarView(appContext, this, blastShieldView);

        THREditorView editorView  = new THREditorView(appContext);
        editorView.initialize(mainContainerView, this);
        editorView.setToolbar(thrToolbarView);

        if (null != primaryContainerLayout) {
            primaryContainerLayout.addView(mainContainerView);
            mainContainerView.initialize(R.layout.view_main_container, blastShieldView, blastShieldView, editorView, thrToolbarView, null, "Creating THR Engine...", this);
        }

        requestPermissions();

        // Initialize the USB MIDI hardware
        UsbMidiController.sharedInstance().initialize(appContext);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each request asks for a single permission, so only the first result matters. A denial or
        // an empty result stops the chain until requestPermissions is called again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            requestPermissions();
    }

    /**
     * Shared between the receiver and its delayed runnable, both on the main thread: the latest
     * USB status code and whether a check is already pending.
     */
    private int _usbConnectionError = 0;
    private boolean _handlerPosted = false;
    private BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Local broadcasts are delivered on the main thread, so showAlert can build dialogs
            // directly here.
            if (intent.getAction().equals("BLE_EVENT_OPENSTATUS"))
            {
                String openStatus = intent.getStringExtra("BLE_EVENT_EXTRA");
                // The flag picks the THR-specific or the generic Bluetooth "closed" message; other
                // open statuses produce no alert.
                boolean isProprietaryDevice = intent.getBooleanExtra("BLE_EVENT_EXTRA_IS_PROPRIETARY_DEVICE", false);

                if (openStatus.equals("BLE_EVENT_OPENSTATUS_CLOSED")) {
                    MainActivity.this.showAlert(appContext.getString(R.string.app_name), appContext.getString(isProprietaryDevice ? R.string.device_connection_closed_thr : R.string.device_connection_closed_bluetooth));
                }
            }
            else if (intent.getAction().equals("USB_CONNECT_STATUS"))
            {
                // Each status overwrites the last and a missing extra reads as 0, so only the
                // newest value in the 3-second window is checked. A failure followed by another
                // status within 3 s is judged only on that later value.
                _usbConnectionError = intent.getIntExtra("USB_CONNECT_EXTRA", 0);

                // Debounce: only one delayed check is pending at a time, so a burst of USB events
                // yields at most one alert.
                if(!_handlerPosted) {
                    _handlerPosted = true;
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (L6Err.fail(_usbConnectionError)) {
                                        MainActivity.this.showAlert(appContext.getString(R.string.app_name), appContext.getString(R.string.usb_midi_device_connection_fail));
                                        _usbConnectionError = 0;
                                    }
                                    // Cleared after the check, so the next USB event schedules a
                                    // new one.
                                    _handlerPosted = false;
                                }
                            },3000);
                }
            }
        }
    };

    /**
     * The acceptance is stored before startup, so the next launch goes straight to
     * postEulaStartup.
     */
    @Override
    public void onAccept()
    {
        ((ThrRemoteApp)getApplication()).setPreferenceValue("prefkey-eula-accept", true);
        // Startup is deferred 250 ms on the main looper instead of running inside the callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postEulaStartup();
            }
        }, 250);
    }

    /**
     * Storing false and finishing means the EULA screen appears again on the next launch.
     */
    @Override
    public void onDecline()
    {
        ((ThrRemoteApp)getApplication()).setPreferenceValue("prefkey-eula-accept", false);
        finish();
    }

    /**
     * Returns the activity itself, not appContext, so dialogs built from it have an activity
     * window to attach to.
     */
    @Override
    public Context getAlertContext()
    {
        return this;
    }
}
