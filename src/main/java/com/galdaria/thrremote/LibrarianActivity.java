/*
 * Lists the connected device's presets and selects one when a row is tapped. The list starts with
 * 128 placeholder rows. A fetch reads the preset names from the shared ParamValueServer's last
 * device preset data on a worker thread, then swaps in a new adapter on the UI thread. A tap sends
 * the row position as the current preset index and moves the list to that row only if the device
 * reports success. listView is shared state: updatePresetList sets it, and both workers use it to
 * post back to the UI thread.
 */
package com.galdaria.thrremote;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.jni.L6Err;
import com.galdaria.jni.ParamValue;

import java.util.ArrayList;
import java.util.List;

public class LibrarianActivity extends AppCompatActivity {

    /**
     * Stays null until updatePresetList runs, so the click listener and the worker posts depend on
     * that call having happened first.
     */
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_librarian);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // default empty preset list
        List<String> emptyPresetList = new ArrayList<>();
        // Produces the rows "0 EMPTY" through "127 EMPTY", so row positions line up with preset
        // indices 0 to 127.
        for (int i = 0; i < 128; i++) {
            emptyPresetList.add(Integer.toString(i) + " EMPTY");
        }
        // Must come before the listener is attached, because this call is what looks up listView.
        updatePresetList(emptyPresetList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final String item = (String) parent.getItemAtPosition(position);
                Log.d(">>>", item);

                // The row position is passed straight through as the preset index; for example,
                // tapping the third row requests preset 2.
                setCurrentPresetAsync(position);
            }
        });
    }

    /**
     * Fits the single-View signature of a layout click handler; it only starts the background
     * fetch.
     */
    public void onGetPresets(View target) {
        getPresetNamesAsync();
    }

    /**
     * Builds a fresh adapter each time, so the whole list is replaced rather than merged, and an
     * empty list removes the placeholders.
     */
    private void updatePresetList(final List<String> presetList) {
        ArrayAdapter presetListAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, presetList);
        listView = findViewById(R.id.preset_list_view);
        if (listView != null) {
            listView.setAdapter(presetListAdapter);
        }
    }

    private void getPresetNamesAsync() {
        // run update on a background thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> presetNames = new ArrayList<>();
                final List<String> presetColorIndices = new ArrayList<>();
                // Keeps the engine query off the UI thread; when no device is connected both lists
                // stay empty and the view ends up with no rows.
                getPresetNames(presetNames, presetColorIndices);

                // back on UI thread, add items to list
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePresetList(presetNames);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Appends into the caller's lists instead of returning new ones; a null map or a missing key
     * leaves the matching list unchanged.
     */
    private void getPresetNames(List<String> presetNamesList, List<String> presetColorIndices) {
        if (EngineInterfaceUtils.Companion.isConnectedToDevice()) {
            ParamValueServer paramServer = ParamValueServer.sharedInstance();
            ParamValue lastDevicePresetData = paramServer.getEngineValue(
                    EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.devicePresetData,
                    ParamValue.ValueType.mapType
            );
            if (lastDevicePresetData.map != null) {
                if (lastDevicePresetData.map.containsKey(EngineInterfaceParamIDs.devicePresetData_namesListKey)) {
                    // The value is cast unchecked to a List of String; at run time only the list
                    // type is checked, not its elements.
                    presetNamesList.addAll((List<String>) lastDevicePresetData.map.get(EngineInterfaceParamIDs.devicePresetData_namesListKey));
                }
                if (lastDevicePresetData.map.containsKey(EngineInterfaceParamIDs.devicePresetData_colorIndicesKey)) {
                    presetColorIndices.addAll((List<String>) lastDevicePresetData.map.get(EngineInterfaceParamIDs.devicePresetData_colorIndicesKey));
                }
            }
        }
    }

    /**
     * The index is final so the worker and the posted UI runnable can both read it.
     */
    private void setCurrentPresetAsync(final int index) {
        // run update on a background thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ParamValue indexToSet = new ParamValue(index);
                ParamValueServer paramServer = ParamValueServer.sharedInstance();
                final int err = paramServer.setParamValue(
                        EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentDevicePresetIndex, indexToSet
                );

                // back on UI thread, set list item
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a confirmed set moves the list, so the highlighted row follows the
                        // device rather than the tap.
                        if (L6Err.success(err)) {
                            // confirmed set successful
                            listView.setSelection(index);
                        }
                    }
                });
            }
        });
        thread.start();
    }
}
