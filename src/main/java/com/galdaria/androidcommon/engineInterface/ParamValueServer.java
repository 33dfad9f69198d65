/*
 * Routes parameter values between the app's UI containers and the native engine. One shared
 * instance from sharedInstance() keeps a two-level map from group ID to param ID to a list of
 * registered containers, guarded by a single lock. Containers register to hear about changes. The
 * engine calls setParamValueCallback, which hands the value to every container listed under that
 * group and param and also broadcasts two system-state params locally. Outgoing writes pass
 * through setParamValue, and reads pass through getEngineValue; each sends certain param IDs to
 * dedicated handling and the rest to the generic engine call. initialize must supply a context
 * before those broadcasts happen.
 */
package com.galdaria.androidcommon.engineInterface;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdaria.jni.APIV3EngineInterface;
import com.galdaria.jni.APIV3EngineNotify;
import com.galdaria.jni.ParamValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*
    This class encapsulates the binding between the UI and app layers and the engine.
    You can send a param value to the app layer specifically, or the engine layer depending
    on the target of the param value.

    This also keeps track of registered ParamValueContainerInterface-owning objects and
    notifies them when the engine reports a changed param value.
*/

public class ParamValueServer implements APIV3EngineNotify {
    /**
     * Created on the first sharedInstance call and returned unchanged afterwards.
     */
    private static ParamValueServer _instance = null;

    private static final String TAG = "ParamValueServer";

    /**
     * Intent action for the local system-state broadcasts; receivers read the group and param IDs
     * from the GROUPID and PARAMID extras.
     */
    public static final String PARAM_VALUE_SERVER_EVENT_SETPARAM = "PARAM_VALUE_SERVER_EVENT_SETPARAM";
    public static final String PARAM_VALUE_SERVER_EVENT_SETPARAM_GROUPID = "PARAM_VALUE_SERVER_EVENT_SETPARAM_GROUPID";
    public static final String PARAM_VALUE_SERVER_EVENT_SETPARAM_PARAMID = "PARAM_VALUE_SERVER_EVENT_SETPARAM_PARAMID";
    public static final String PARAM_VALUE_SERVER_EVENT_SETPARAM_PARAMVALUE = "PARAM_VALUE_SERVER_EVENT_SETPARAM_PARAMVALUE";

    /**
     * Static and set only by initialize; setParamValueCallback reads it to obtain the
     * LocalBroadcastManager.
     */
    private static Context _appContext = null;

    /**
     * Group ID maps to param ID, which maps to containers; register keeps at most one container
     * per unique identifier in each list, and unregistering empties lists without removing the
     * list or group entries.
     */
    private final Map<String, Map<String, List<ParamValueContainerInterface>>> appParamGroups;
    /**
     * This one lock guards every read and write of appParamGroups, including the iteration while
     * containers are notified.
     */
    private final Lock appParamGroupLock;

    // Don't allow instantiation
    private ParamValueServer() {
        appParamGroups = new HashMap<String, Map<String, List<ParamValueContainerInterface>>>();
        appParamGroupLock = new ReentrantLock();
    }

    public static ParamValueServer sharedInstance() {
        if (_instance == null) {
            _instance = new ParamValueServer();
        }

        return _instance;
    }

    public void initialize(Context appContext) {
        _appContext = appContext;
    }

    /**
     * Each ParamDef of the container puts it into the list for that def's group and param,
     * creating the group map or the list when missing. needsEngSync turns true once any def
     * actually adds it. A def whose list already holds an equal unique identifier is skipped
     * through continue. Example: defs (g1,p1) and (g1,p2) where p1's list already has the
     * container give one add, to p2, and needsEngSync is true.
     */
    public void register(ParamValueContainerInterface pvci) {
        if (pvci == null) {
            return;
        }

        boolean needsEngSync = false;

        // The lock is taken before getParamDefs and held across the whole loop, so no callback can
        // see a half-built entry.
        appParamGroupLock.lock();

        final List<ParamDef> params = pvci.getParamDefs();

        final int numParams = params.size();

        for (int i = 0; i < numParams; i++) {
            ParamDef pd = params.get(i);

            // First def for a group: a new group map is created holding a single-element list for
            // this param.
            if (!appParamGroups.containsKey(pd.groupID)) {
                List<ParamValueContainerInterface> paramDelegateList = new ArrayList<ParamValueContainerInterface>();

                paramDelegateList.add(pvci);

                Map<String, List<ParamValueContainerInterface>> paramGroupDict = new HashMap<String, List<ParamValueContainerInterface>>();

                paramGroupDict.put(pd.paramID, paramDelegateList);

                appParamGroups.put(pd.groupID, paramGroupDict);
            }
            else {
                Map<String, List<ParamValueContainerInterface>> paramGroupDict = appParamGroups.get(pd.groupID);

                if (paramGroupDict.containsKey(pd.paramID)) {
                    List<ParamValueContainerInterface> paramDelegateList = paramGroupDict.get(pd.paramID);

                    boolean containerFound = false;

                    for (ParamValueContainerInterface curPvci : paramDelegateList) {
                        // Containers are matched by getUniqueIdentifier equality, not by
                        // reference, so a different object with the same identifier counts as
                        // already registered.
                        containerFound = curPvci.getUniqueIdentifier().equals(pvci.getUniqueIdentifier());
                        if (containerFound == true) {
                            break;
                        }
                    }

                    if (containerFound == true) {
                        continue;
                    }

                    paramDelegateList.add(pvci);
                }
                else {
                    // Group known but param new: a fresh single-element list is added under the
                    // existing group map.
                    List<ParamValueContainerInterface> paramDelegateList = new ArrayList<ParamValueContainerInterface>();

                    paramDelegateList.add(pvci);

                    paramGroupDict = appParamGroups.get(pd.groupID);
                    paramGroupDict.put(pd.paramID, paramDelegateList);

                    appParamGroups.put(pd.groupID, paramGroupDict);
                }
            }

            needsEngSync = true;
        }

        // The lock is released before calling back into the container, so updateValuesFromEngine
        // and processPostRegistration run without it held.
        appParamGroupLock.unlock();

        // Values are pulled from the engine only when something new was added;
        // processPostRegistration runs on every call, even when all defs were already present.
        if (needsEngSync) {
            pvci.updateValuesFromEngine();
        }

        pvci.processPostRegistration();
    }

    /**
     * Removes one container, matched by unique ID, from one group and param list. An unknown group
     * or param returns silently; only a known list lacking the ID is logged.
     */
    public void unregister(final String groupID, final String paramID, final String uniqueID) {
        appParamGroupLock.lock();

        Map<String, List<ParamValueContainerInterface>> paramGroup = appParamGroups.get(groupID);

        if (null != paramGroup) {
            List<ParamValueContainerInterface> paramDelegateList = paramGroup.get(paramID);

            if (null != paramDelegateList) {
                ParamValueContainerInterface foundContainer = null;

                for (ParamValueContainerInterface pvci : paramDelegateList) {
                    if (pvci != null) {
                        if (pvci.getUniqueIdentifier().equals(uniqueID)) {
                            foundContainer = pvci;
                            break;
                        }
                    }
                }

                if (null != foundContainer) {
                    // Removal happens after the loop has broken out, so the list is not changed
                    // while being iterated.
                    paramDelegateList.remove(foundContainer);
                }
                else {
                    Log.d(TAG, "ParamValueServer.unregister: Logic Error: Container not found!!!");
                }
            }
        }

        appParamGroupLock.unlock();
    }

    /**
     * Removes the container, matched by unique ID, from every list in every group; at most one
     * entry per list is removed, which matches register's rule of one per list.
     */
    public void unregister(final ParamValueContainerInterface pvci) {
        if (null == pvci) { return; }

        appParamGroupLock.lock();

        for (Map.Entry<String,Map<String,List<ParamValueContainerInterface>>> entry : appParamGroups.entrySet()) {
            if (entry != null) {
                Map<String, List<ParamValueContainerInterface>> paramGroup = entry.getValue();

                if (paramGroup != null) {
                    for (Map.Entry<String, List<ParamValueContainerInterface>> paramEntry : paramGroup.entrySet()) {
                        if (paramEntry != null) {
                            List<ParamValueContainerInterface> paramDelegateList = paramEntry.getValue();

                            if (paramDelegateList != null) {
                                ParamValueContainerInterface containerToRemove = null;

                                for (ParamValueContainerInterface curContainer : paramDelegateList) {
                                    if (curContainer.getUniqueIdentifier().equals(pvci.getUniqueIdentifier())) {
                                        containerToRemove = curContainer;
                                        break;
                                    }
                                }

                                if (containerToRemove != null) {
                                    // Removing after the inner loop ends avoids changing the list
                                    // while its for-each iterator is live.
                                    paramDelegateList.remove(containerToRemove);
                                }
                            }
                        }
                    }
                }
            }
        }

        appParamGroupLock.unlock();
    }

    // APIV3EngineNotify
    @Override
    public void setParamValueCallback(final String groupId, final String paramId, final ParamValue paramValue, boolean isResponse) {
        Log.d(TAG, "ParamValueServer: Got param for groupID: " + groupId + ", paramID: " + paramId + ", value: " + paramValue.toString());

        // Connection state changes are also broadcast locally, whether or not containers are registered for them
        if (groupId.equals(EngineInterfaceParamIDs.systemState) &&
                (paramId.equals(EngineInterfaceParamIDs.deviceSyncStarted) ||
                        paramId.equals(EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))) {

            // Only the group and param IDs are put on the intent; receivers filter on the
            // PARAM_VALUE_SERVER_EVENT_SETPARAM action.
            Intent intent = new Intent(PARAM_VALUE_SERVER_EVENT_SETPARAM);

            intent.putExtra(PARAM_VALUE_SERVER_EVENT_SETPARAM_GROUPID, groupId);
            intent.putExtra(PARAM_VALUE_SERVER_EVENT_SETPARAM_PARAMID, paramId);

            LocalBroadcastManager.getInstance(_appContext).sendBroadcast(intent);
        }

        // Containers are called while the lock is held, synchronously on the engine's calling
        // thread, so register and unregister on other threads wait until every container is
        // notified. isResponse is passed through unchanged as each container's fourth argument.
        appParamGroupLock.lock();
        Map<String, List<ParamValueContainerInterface>> paramGroup = appParamGroups.get(groupId);

        if (null != paramGroup) {
            List<ParamValueContainerInterface> paramDelegates = paramGroup.get(paramId);

            if (null != paramDelegates) {
                for (ParamValueContainerInterface curDelegate : paramDelegates) {
                    if (curDelegate != null) {
                        curDelegate.setParamValue(groupId, paramId, paramValue, isResponse);
                    }
                }
            }
            else {
                // Logged only when the group is known but the param is not; an unknown group
                // passes silently.
                Log.d(TAG, "ParamValueServer: No registered containers for param for groupID: " + groupId + ", paramID: " + paramId + ", value: " + paramValue.toString());
            }
        }

        appParamGroupLock.unlock();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////// ParamValue setters/getters
    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////

    public int setParamValue(final String groupID, final String paramID, final ParamValue paramValue) {
        // Action param IDs go to dedicated engine calls with arguments taken from paramValue.map,
        // and groupID is ignored for them. Each key must hold the type its cast expects, an
        // Integer for indices and a String for paths and names; the (int) casts unbox, so a
        // missing index key throws. Example: exportPresetFromDeviceAtIndex with IndexKey 2 and a
        // path string calls exportDeviceTone(2, path) and returns its int result.
        if (paramID.equals(EngineInterfaceParamIDs.exportPresetFromDeviceAtIndex)) {
            return APIV3EngineInterface.exportDeviceTone((int)paramValue.map.get(EngineInterfaceParamIDs.exportPresetFromDeviceAtIndex_IndexKey), (String)paramValue.map.get(EngineInterfaceParamIDs.exportPresetFromDeviceAtIndex_FilePathKey));
        }
        else if (paramID.equals(EngineInterfaceParamIDs.importPresetToDeviceAtIndex)) {
            return APIV3EngineInterface.importDeviceTone((int)paramValue.map.get(EngineInterfaceParamIDs.importPresetToDeviceAtIndex_IndexKey), (String)paramValue.map.get(EngineInterfaceParamIDs.importPresetToDeviceAtIndex_FilePathKey));
        }
        else if (paramID.equals(EngineInterfaceParamIDs.exportImpulseResponseFromDeviceAtIndex)) {
            return APIV3EngineInterface.exportImpulseResponse((int)paramValue.map.get(EngineInterfaceParamIDs.exportImpulseResponseFromDeviceAtIndex_IndexKey), (String)paramValue.map.get(EngineInterfaceParamIDs.exportImpulseResponseFromDeviceAtIndex_FilePathKey));
        }
        else if (paramID.equals(EngineInterfaceParamIDs.importImpulseResponseToDeviceAtIndex)) {
            return APIV3EngineInterface.importImpulseResponse((int)paramValue.map.get(EngineInterfaceParamIDs.importImpulseResponseToDeviceAtIndex_IndexKey), (String)paramValue.map.get(EngineInterfaceParamIDs.importImpulseResponseToDeviceAtIndex_FilePathKey));
        }
        else if (paramID.equals(EngineInterfaceParamIDs.setDevicePresetNameAtIndex)) {
            String presetName = (String)paramValue.map.get(EngineInterfaceParamIDs.setDevicePresetNameAtIndex_NameKey);

            return APIV3EngineInterface.setPresetNameAtDeviceIndex((int)paramValue.map.get(EngineInterfaceParamIDs.setDevicePresetNameAtIndex_IndexKey), presetName);
        }
        else if (paramID.equals(EngineInterfaceParamIDs.moveDevicePreset)) {
            // Both source and destination indices are read as ints from the same map and passed in
            // that order.
            return APIV3EngineInterface.reorderDevicePreset((int)paramValue.map.get(EngineInterfaceParamIDs.moveDevicePreset_SourceIndexKey), (int)paramValue.map.get(EngineInterfaceParamIDs.moveDevicePreset_DestinationIndexKey));
        }
        else if (paramID.equals(EngineInterfaceParamIDs.setDeviceImpulseResponseNameAtIndex)) {
            String irName = (String)paramValue.map.get(EngineInterfaceParamIDs.setDeviceImpulseResponseNameAtIndex_NameKey);

            return APIV3EngineInterface.setIRNameAtIndex((int)paramValue.map.get(EngineInterfaceParamIDs.setDeviceImpulseResponseNameAtIndex_IndexKey), irName);
        }
        else if (paramID.equals(EngineInterfaceParamIDs.performLogin)) {
            return APIV3EngineInterface.logIn((String)paramValue.map.get(EngineInterfaceParamIDs.performLogin_UserNameKey),
                    (String)paramValue.map.get(EngineInterfaceParamIDs.performLogin_PasswordKey));
        }
        else if (paramID.equals(EngineInterfaceParamIDs.createUserAccount)) {
            // Four string fields and one boolean are read, and the (boolean) cast unboxes the
            // ReceivePromosKey value.
            return APIV3EngineInterface.createAccount((String)paramValue.map.get(EngineInterfaceParamIDs.createUserAccount_EMailAddressKey),
                    (String)paramValue.map.get(EngineInterfaceParamIDs.createUserAccount_UserNameKey),
                    (String)paramValue.map.get(EngineInterfaceParamIDs.createUserAccount_PasswordKey),
                    (String)paramValue.map.get(EngineInterfaceParamIDs.createUserAccount_PasswordConfirmationKey),
                    (boolean)paramValue.map.get(EngineInterfaceParamIDs.createUserAccount_ReceivePromosKey));
        }
        else if (paramID.equals(EngineInterfaceParamIDs.resetAccountPassword)) {
            return APIV3EngineInterface.resetPassword((String)paramValue.map.get(EngineInterfaceParamIDs.resetAccountPassword_EMailAddressKey),
                    (String)paramValue.map.get(EngineInterfaceParamIDs.resetAccountPassword_UserNameKey));
        }

        // Any other param ID reaches the generic engine setter with group, param and value
        // unchanged; this method does not notify registered containers itself.
        return APIV3EngineInterface.setParamValue(groupID, paramID, paramValue);
    }

    /**
     * Three param IDs are answered here rather than by one engine read. The devicePresetData and
     * impulseResponseData branches ignore paramType, and every other ID passes straight through
     * with it.
     */
    public ParamValue getEngineValue(final String groupID, final String paramID, final ParamValue.ValueType paramType) {
        ParamValue retVal = null;

        if (paramID.equals(EngineInterfaceParamIDs.devicePresetData)) {
            // Preset data is put together from two engine reads on the same groupID, each using a
            // sub-key as its param ID. Example: names {"A","B"} and iArray {1,4} give a map with
            // namesListKey holding [A, B] and colorIndicesKey holding [1, 4].
            ParamValue namesParamVal = APIV3EngineInterface.getParamValue(groupID, EngineInterfaceParamIDs.devicePresetData_namesListKey, ParamValue.ValueType.stringArrayType);

            Map<Object,Object> paramValMap = new HashMap<Object,Object>();

            // The names key is left out of the map when the engine returns no array, whereas the
            // colors key below is always present, possibly as an empty list.
            if (namesParamVal.sArray != null) {
                List<String> strList = new ArrayList<String>(Arrays.asList(namesParamVal.sArray));

                paramValMap.put(EngineInterfaceParamIDs.devicePresetData_namesListKey, strList);
            }

            ParamValue colorParamVal = APIV3EngineInterface.getParamValue(groupID, EngineInterfaceParamIDs.devicePresetData_colorIndicesKey, ParamValue.ValueType.intArrayType);

            List<Integer> colorList = new ArrayList<Integer>();

            if (colorParamVal.iArray != null) {
                int[] valArray = colorParamVal.iArray;

                final int size = colorParamVal.iArray.length;

                for (int i = 0; i < size; i++) {
                    // Each int is boxed into the list so the value can be stored in the
                    // Object-keyed map.
                    colorList.add(Integer.valueOf(valArray[i]));
                }
            }

            paramValMap.put(EngineInterfaceParamIDs.devicePresetData_colorIndicesKey, colorList);

            retVal = new ParamValue(paramValMap);
        }
        else if (paramID.equals(EngineInterfaceParamIDs.impulseResponseData)) {
            // Impulse response data carries only the names list, and that key is absent when the
            // engine's array is null.
            ParamValue namesParamVal = APIV3EngineInterface.getParamValue(groupID, EngineInterfaceParamIDs.impulseResponseData_NamesListKey, ParamValue.ValueType.stringArrayType);

            Map<Object,Object> paramValMap = new HashMap<Object,Object>();

            if (namesParamVal.sArray != null) {
                List<String> strList = new ArrayList<String>(Arrays.asList(namesParamVal.sArray));

                paramValMap.put(EngineInterfaceParamIDs.impulseResponseData_NamesListKey, strList);
            }

            retVal = new ParamValue(paramValMap);
        }
        else if (paramID.equals(EngineInterfaceParamIDs.deviceConnectionTransportType)) {
            // The transport is answered from the two controllers, not the engine. USB is checked
            // first, so if both report connected the result is 0, and the starting -1 is always
            // overwritten.
            retVal = new ParamValue(-1);

            if (UsbMidiController.sharedInstance().isEdlibConnected() == true) {
                retVal.i = 0; // wired
            }
            else if (BtleMidiController.sharedInstance().isEdlibConnected() == true) {
                retVal.i = 3; // btle
            }
            else {
                retVal.i = 5; // unknown
            }
        }
        else {
            retVal = APIV3EngineInterface.getParamValue(groupID, paramID, paramType);
        }

        return retVal;
    }

    // Use this method when you don't want to send a param value to the engine interface. This is useful
    // for updating all of the views that have bound to the param when the relevant EngineInterfaceParamIDs.someExmaplParamID
    // processing has completed
    public int sendParamValueAppSideExclusive(final String groupID, final String paramID, final ParamValue paramValue) {
        // false is passed as broadcastToEngine, and the helper's error code is returned: success,
        // unknownGroupID or unknownParamID.
        return updateParamValueContainerDelegatesWithGroupID(groupID, paramID, paramValue, false);
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// private methods
    ////////////////////////////////////////////////////////////////////////

    // broadcastToEngine is passed through to each registered container's setParamValue()

    private int updateParamValueContainerDelegatesWithGroupID(final String groupID, final String paramID, final ParamValue paramValue, boolean broadcastToEngine) {
        // Example: a known group with an unknown param returns unknownParamID, and no container is
        // called.
        int retVal = EngineInterfaceError.success;

        appParamGroupLock.lock();

        // If the groupID is not in the app param group dict, fail
        if (appParamGroups.containsKey(groupID)) {
            Map<String, List<ParamValueContainerInterface>> curAppParamGroup = appParamGroups.get(groupID);

            if (curAppParamGroup.containsKey(paramID)) {
                List<ParamValueContainerInterface> curParamDelegateList = curAppParamGroup.get(paramID);

                // Each container in the list is called while the lock is held, with the same
                // group, param and value, and null entries are skipped.
                for (ParamValueContainerInterface pvci : curParamDelegateList) {
                    if (pvci != null) {
                        pvci.setParamValue(groupID, paramID, paramValue, broadcastToEngine);
                    }
                }
            }
            else {
                retVal = EngineInterfaceError.unknownParamID;
            }
        }
        else {
            retVal = EngineInterfaceError.unknownGroupID;
        }

        appParamGroupLock.unlock();

        return retVal;
    }
}
