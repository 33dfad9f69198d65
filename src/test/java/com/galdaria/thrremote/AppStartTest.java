package com.galdaria.thrremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdaria.androidcommon.uicontrols.TextEditor;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app's start from its launcher activity: the EULA, then the editor connected to the amp
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theEulaAcceptedShowsTheEditorConnectedToTheAmp() throws Exception {
        StartedApp started = new StartedApp();
        started.acceptEula();

        assertTrue(EngineInterfaceUtils.Companion.isConnectedToDevice());
        // the toolbar shows the amp's first preset
        assertEquals("EarlyVH", ((TextEditor) started.mainActivity.findViewById(R.id.preset_name_editor)).getTitle());
        assertTrue((boolean) started.app.getPreferenceValue(ThrRemoteApp.SHARED_PREF_KEY_EULA_ACCEPT));
        assertFalse(started.mainActivity.isFinishing());
    }

    @Test
    public void theEulaDeclinedFinishesTheApp() throws Exception {
        StartedApp started = new StartedApp();
        started.eula.findViewById(R.id.btn_decline_eula).performClick();

        assertTrue(started.eula.isFinishing());
        assertTrue(started.mainActivity.isFinishing());
        assertEquals(null, started.mainActivity.mainContainerView);
    }
}
