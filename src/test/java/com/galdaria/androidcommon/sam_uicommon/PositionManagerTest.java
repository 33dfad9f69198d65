package com.galdaria.androidcommon.sam_uicommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PositionManagerTest implements PositionManager.ReorderManagementInterface, PositionManager.ChildStateChangeInterface {
    private final List<String> hostCalls = new ArrayList<>();
    private Activity activity;
    private PositionManager positionManager;
    private final ArrayList<DraggableView> children = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        positionManager = new PositionManager(activity);
        activity.setContentView(positionManager);
        for (String name : new String[] {"A", "B", "C"}) {
            DraggableView child = new DraggableView(activity);
            child.propertyMap = new HashMap<>(Collections.singletonMap("name", name));
            children.add(child);
        }
        positionManager.childStateChangeInterface = this;
        positionManager.configureForOneDimensionalManagement(PositionManager.OneDimensionalPositionManagementType.HORIZONTAL,
                PositionManager.AutoPositionSiblingType.DURING_DRAG, new Point(10, 10), 10, 80, 80, 80, 80, false, false,
                children, null, null, null, this, true, 0, 0, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void childrenStandInTheirSlots() {
        assertEquals("A@10,10 B@100,10 C@190,10", positions());
    }

    @Test
    public void draggingAChildPastItsNeighbourSwapsThemAndTellsTheHost() {
        //touches reach A through the PositionManager and its scroll view
        long downTime = SystemClock.uptimeMillis();
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int x = 60; x <= 150; x += 10) {
            positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, 150, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("B@10,10 A@100,10 C@190,10", positions());
        assertEquals(Arrays.asList("selected 0", "A moved 0->1 before C", "A ended 0->1 before C"), hostCalls);
    }

    @Test
    public void removingAChildClosesTheGap() {
        DraggableView a = children.get(0);
        assertTrue(positionManager.removeChild(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(a.getParent());
        assertEquals("B@10,10 C@100,10", positions());
    }

    private String positions() {
        StringBuilder positions = new StringBuilder();
        for (int i = 0; i < positionManager.getSlotCount(); i++) {
            DraggableView child = positionManager.getPositionManagedChildAtIndex(i);
            positions.append(i == 0 ? "" : " ").append(child.propertyMap.get("name")).append("@").append(child.getLeft()).append(",").append(child.getTop());
        }
        return positions.toString();
    }

    @Override
    public boolean viewCanBeDragged(Map<String, String> propertyMap) {
        return true;
    }

    @Override
    public DropLocationView dropLocationViewForSlotNumber(int identifier, boolean dropViewIsHorizontal) {
        return new DropLocationView(activity);
    }

    @Override
    public ArrayList<Boolean> dropLocationViewStatesForPropertySet(Map<String, String> propertySet, int slotID) {
        return new ArrayList<>();
    }

    @Override
    public int alternateIndexForChildWithPropertyMap(Map<String, String> propertyMap) {
        return -1;
    }

    @Override
    public void childWithPropertyMapMoved(Map<String, String> propertyMap, int currentSlotID, int targetSlotID, Map<String, String> siblingWithPropertiesIsBeingDropped) {
        hostCalls.add(propertyMap.get("name") + " moved " + currentSlotID + "->" + targetSlotID + " before " + siblingWithPropertiesIsBeingDropped.get("name"));
    }

    @Override
    public boolean dropLocationsDefineDragBoundariesForChildWithPropertyMap(Map<String, String> propertyMap) {
        return false;
    }

    @Override
    public void childInteractionEnded(int startSlotID, int endSlotID, Map<String, String> moved, Map<String, String> swappedWith) {
        hostCalls.add(moved.get("name") + " ended " + startSlotID + "->" + endSlotID + " before " + swappedWith.get("name"));
    }

    @Override
    public void childSelected(int slot) {
        hostCalls.add("selected " + slot);
    }

    @Override
    public void willMaximizeChild(int slot) {
    }

    @Override
    public void willMinimizeChild(int slot) {
    }
}
