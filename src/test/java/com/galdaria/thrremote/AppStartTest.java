/*
 * Starts the app from its launcher activity through StartedApp, which each test builds itself. The
 * tests then check where the EULA leads. Acceptance gives the USB connection, the toolbar's icons
 * and the preset title, with the flag saved. Declining finishes both activities without a
 * container view. Each test assigns started so that the @After method can make that test's amp go
 * away. LocalBroadcastManager's private receiver map and the container's receiver field are read
 * through ReflectionHelpers, so those field names must stay as written.
 */
package com.galdaria.thrremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.uicontrols.TextEditor;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.jni.ParamValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

// The app's start from its launcher activity: the EULA, then the editor connected to the amp
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Engine group under which the preset list and the current preset index are read.
     */
    private static final String kSystem = EngineInterfaceParamIDs.systemState;
    /**
     * Each test assigns this first, because theAmpGoesAway dereferences it after every test.
     */
    private StartedApp started;

    @After
    public void theAmpGoesAway() throws Exception {
        started.ampGoesAway();
    }

    @Test
    public void theEulaAcceptedShowsTheEditorConnectedToTheAmp() throws Exception {
        started = new StartedApp();
        started.acceptEula();

        assertTrue(EngineInterfaceUtils.Companion.isConnectedToDevice());
        // over USB: the toolbar's USB icon lit, its BLE icon dimmed
        assertEquals(1f, started.mainActivity.findViewById(R.id.icon_usb).getAlpha(), 0f);
        // Exact alpha values with a delta of 0: 1 for the lit icon, 0.4 for the dimmed one.
        assertEquals(0.4f, started.mainActivity.findViewById(R.id.icon_ble).getAlpha(), 0f);
        // the toolbar shows the amp's current preset
        ParamValueServer server = ParamValueServer.sharedInstance();
        // The preset names are a list under a key inside the devicePresetData map. The current
        // index picks the name the title must show; for example, index 1 means the list's second
        // name.
        List<?> names = (List<?>) server.getEngineValue(kSystem, EngineInterfaceParamIDs.devicePresetData, ParamValue.ValueType.mapType).map.get(EngineInterfaceParamIDs.devicePresetData_namesListKey);
        int index = server.getEngineValue(kSystem, EngineInterfaceParamIDs.currentDevicePresetIndex, ParamValue.ValueType.intType).i;
        assertEquals(names.get(index), ((TextEditor) started.mainActivity.findViewById(R.id.preset_name_editor)).getTitle());
        // Acceptance is stored as a boolean preference under the EULA key.
        assertTrue((boolean) started.app.getPreferenceValue(ThrRemoteApp.SHARED_PREF_KEY_EULA_ACCEPT));
        assertFalse(started.mainActivity.isFinishing());
    }

    // The main screen's window taken away, as when the activity is destroyed: no broadcast holds its views
    @Test
    public void theClosedScreenLeavesNoReceiverBehind() throws Exception {
        started = new StartedApp();
        started.acceptEula();
        // Removing the decor view detaches the screen's views. By then the container must have
        // unregistered its receiver.
        started.mainActivity.getWindowManager().removeViewImmediate(started.mainActivity.getWindow().getDecorView());

        // mReceivers is keyed by registered receiver, so the container's messageReceiver must not
        // be a key.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(started.app), "mReceivers");
        assertFalse(receivers.containsKey(ReflectionHelpers.getField(started.mainActivity.mainContainerView, "messageReceiver")));
    }

    // A small tablet in landscape, its short side 600 dp, is not held to portrait as a phone is
    @Test
    @Config(qualifiers = "w960dp-h600dp-land")
    public void aSmallTabletInLandscapeIsNotHeldToPortrait() throws Exception {
        started = new StartedApp();
        // UNSPECIFIED means the activity asked for no fixed orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, started.mainActivity.getRequestedOrientation());
    }

    @Test
    public void theEulaDeclinedFinishesTheApp() throws Exception {
        started = new StartedApp();
        // No acceptEula here: the decline button is clicked on the EULA activity directly.
        started.eula.findViewById(R.id.btn_decline_eula).performClick();

        assertTrue(started.eula.isFinishing());
        assertTrue(started.mainActivity.isFinishing());
        // The main activity finished without ever building its container view.
        assertEquals(null, started.mainActivity.mainContainerView);
    }
}
