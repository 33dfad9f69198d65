/*
 * Robolectric tests that start the librarian and login screens straight from an intent. The
 * librarian test needs a connected amp first: it grants the Bluetooth permissions, accepts the
 * EULA, advertises a simulated amp, sets up the main activity and opens the amp for MIDI. It then
 * reads the librarian's list rows, taps a row and checks the engine's preset index. The login test
 * types into the fields, clicks the login button and reads the toasts. Every wait polls a
 * condition with BleConnectionTest.runUntil.
 */
package com.galdaria.thrremote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galdaria.androidcommon.engineInterface.BtleMidiController;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrdevice.ThrBleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The two screens that nothing in the app opens, started by intent as the system starts them
@RunWith(RobolectricTestRunner.class)
public class LibrarianAndLoginTest {
    /**
     * The simulated amp advertises under this address and openBtleDeviceForMidi opens it, so both
     * must use the same string.
     */
    private static final String kThrAddress = "00:1F:C7:00:00:01";

    /**
     * Copies every adapter item into a list so a whole row list can be compared at once; each item
     * is cast to String.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    /**
     * The engine's current preset index in the system state group, read as an int and counted from
     * zero.
     */
    private static int currentDevicePresetIndex() {
        return ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.currentDevicePresetIndex, ParamValue.ValueType.intType).i;
    }

    @Test
    public void theLibrarianListsTheConnectedAmpsPresetsAndATappedRowSelectsThatPreset() throws Exception {
        ThrRemoteApp app = (ThrRemoteApp) RuntimeEnvironment.getApplication();
        // Granted before the main activity is set up, so that setup already has Bluetooth and
        // location access.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        app.setPreferenceValue(ThrRemoteApp.SHARED_PREF_KEY_EULA_ACCEPT, true);
        ThrBleDevice thr = new ThrBleDevice(kThrAddress);
        thr.advertise();
        Robolectric.buildActivity(MainActivity.class).setup();
        BtleMidiController.sharedInstance().openBtleDeviceForMidi(kThrAddress);
        // The librarian is built only after isConnectedToDevice reports true, so it starts against
        // the connected amp.
        BleConnectionTest.runUntil(null, EngineInterfaceUtils.Companion::isConnectedToDevice);

        LibrarianActivity librarian = Robolectric.buildActivity(LibrarianActivity.class, new Intent(app, LibrarianActivity.class)).setup().get();
        ListView list = librarian.findViewById(R.id.preset_list_view);
        // Before the tap the list has 128 rows, and row 127, the last one, reads "127 EMPTY".
        assertEquals(128, rows(list).size());
        assertEquals("127 EMPTY", rows(list).get(127));

        ((ViewGroup) list.getParent()).getChildAt(1).performClick();
        // The second child of the list's parent has just been clicked; the list is taken as
        // replaced once its count is no longer 128, and exactly five names are then expected.
        BleConnectionTest.runUntil(null, () -> list.getAdapter().getCount() != 128);
        assertEquals(Arrays.asList("EarlyVH", "90s Brown", "7str Riff", "Crispy Crunch", "That Humbucker Dude"), rows(list));

        // Tapping position 2, "7str Riff", must make the engine's preset index 2, so a row's
        // position is the preset index it selects.
        shadowOf(list).performItemClick(2);
        BleConnectionTest.runUntil(null, () -> currentDevicePresetIndex() == 2);

        // The amp stops answering, and the test ends only after hasActiveConnection(true) turns
        // false.
        thr.goAway();
        BleConnectionTest.runUntil(null, () -> !BtleMidiController.sharedInstance().hasActiveConnection(true));
    }

    @Test
    public void theLoginScreenToastsWhomItLoggedInOrThatItFailedWithAnEmptyField() throws Exception {
        // No amp, permission or EULA is needed here; the screen is built on its own.
        LoginDemoActivity login = Robolectric.buildActivity(LoginDemoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginDemoActivity.class)).setup().get();
        EditText password = login.findViewById(R.id.password);
        ((EditText) login.findViewById(R.id.userName)).setText("me@example.com");
        password.setText("secret");

        ((ViewGroup) password.getParent()).getChildAt(2).performClick();
        // The third child of the password field's parent is the login button clicked above; the
        // test waits for the first toast.
        BleConnectionTest.runUntil(null, () -> ShadowToast.shownToastCount() == 1);
        // The toast names the user from the user name field, in quotes.
        assertEquals("Logged in as \"me@example.com\"", ShadowToast.getTextOfLatestToast());

        // With the password emptied, the same button must give a second toast; waiting for a count
        // of 2 tells it apart from the first.
        password.setText("");
        ((ViewGroup) password.getParent()).getChildAt(2).performClick();
        BleConnectionTest.runUntil(null, () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Failed to login!", ShadowToast.getTextOfLatestToast());
    }
}
