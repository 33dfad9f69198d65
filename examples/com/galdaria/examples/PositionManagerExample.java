/*
 * Runs a single Robolectric test as a plain program. The test builds an activity whose content
 * view is a PositionManager holding three DraggableViews named A, B and C, and prints their order
 * and left edges. It then feeds the manager a press, a series of moves and a release, and prints
 * the order again. The class is also the host the manager calls back through its reorder and
 * child-state interfaces, and most of those callbacks print a line. Each touch step is followed by
 * idling the main looper, so pending main-looper tasks run before the next event.
 */
package com.galdaria.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galdaria.androidcommon.sam_uicommon.DraggableView;
import com.galdaria.androidcommon.sam_uicommon.DropLocationView;
import com.galdaria.androidcommon.sam_uicommon.PositionManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/* A host of PositionManager: a row of three DraggableViews, the first one dragged past its neighbour.
 * Run with: mvn -B -q test-compile exec:exec@position-manager-example */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PositionManagerExample implements PositionManager.ReorderManagementInterface, PositionManager.ChildStateChangeInterface {
    /**
     * Set at the start of the test, before this host is handed to the manager, so
     * dropLocationViewForSlotNumber can use it as the context for the views it builds.
     */
    private Activity activity;

    /**
     * Runs the test class through JUnitCore so the example works from a command line. Each failure
     * is printed with its stack trace, and the exit status is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(PositionManagerExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1); //Robolectric leaves threads running
    }

    @Test
    public void dragFirstChildPastItsNeighbour() {
        // setup() drives the activity through creation to the resumed state, so it has a window
        // before the manager becomes its content view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PositionManager positionManager = new PositionManager(activity);
        activity.setContentView(positionManager);

        ArrayList<DraggableView> children = new ArrayList<>();
        for (String name : new String[] {"A", "B", "C"}) {
            DraggableView child = new DraggableView(activity);
            // Each child gets its own property map with a name entry; printOrder and the callbacks
            // identify children only through this entry.
            child.propertyMap = new HashMap<>();
            child.propertyMap.put("name", name);
            children.add(child);
        }
        // Assigned before configuring; configureForOneDimensionalManagement receives this host
        // separately as its reorder interface.
        positionManager.childStateChangeInterface = this;
        //a row with 10 px margins and gaps, 80 x 80 px slots
        positionManager.configureForOneDimensionalManagement(PositionManager.OneDimensionalPositionManagementType.HORIZONTAL,
                PositionManager.AutoPositionSiblingType.DURING_DRAG, new Point(10, 10), 10, 80, 80, 80, 80, false, false,
                children, null, null, null, this, true, 230, 230, 230, 230, 230, 10);
        // Runs the work posted during setup so that it has finished before the first order is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        printOrder("before", positionManager);

        //press A in its middle, move it 100 px to the right in steps, let go
        long downTime = SystemClock.uptimeMillis();
        // The press lands at (50, 50), in the first slot: that slot starts after the 10 px margin
        // and is 80 px wide, so it spans x 10 to 90.
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Ten moves, from x 60 to 150 in 10 px steps, make the drag 100 px from the press. Each
        // move is followed by 20 ms of looper time so delayed work can run between steps.
        for (int x = 60; x <= 150; x += 10) {
            // Every event reuses the press's downTime so the events read as one gesture.
            positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 50, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The release at x 150 falls in the second slot, which spans 100 to 180 after the 10 px
        // gap.
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 50, 0));
        // One second of looper time lets any delayed work posted on release run before the final
        // positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        printOrder("after", positionManager);
    }

    /**
     * Walks the manager's slots by index and prints each child's name with its left edge as
     * name@left, in slot order.
     */
    private void printOrder(String when, PositionManager positionManager) {
        StringBuilder line = new StringBuilder("order " + when + ":");
        for (int i = 0; i < positionManager.getSlotCount(); i++) {
            DraggableView child = positionManager.getPositionManagedChildAtIndex(i);
            line.append(" ").append(name(child.propertyMap)).append("@").append(child.getLeft());
        }
        System.out.println(line);
    }

    /**
     * A null map prints as none, so any map a callback receives can be logged; a map without a
     * name entry prints null.
     */
    private static String name(Map<String, String> propertyMap) {
        return (propertyMap == null) ? "none" : propertyMap.get("name");
    }

    // ReorderManagementInterface
    @Override
    public boolean viewCanBeDragged(Map<String, String> propertyMap) {
        // All three children may be dragged, whatever their properties.
        return true;
    }

    /**
     * Every slot gets a fresh DropLocationView with widthOrHeight 4, whatever its identifier or
     * orientation.
     */
    @Override
    public DropLocationView dropLocationViewForSlotNumber(int identifier, boolean dropViewIsHorizontal) {
        DropLocationView dropLocationView = new DropLocationView(activity);
        dropLocationView.widthOrHeight = 4;
        return dropLocationView;
    }

    @Override
    public ArrayList<Boolean> dropLocationViewStatesForPropertySet(Map<String, String> propertySet, int slotID) {
        return new ArrayList<>(); //children swap places during the drag; no drop location is shown
    }

    @Override
    public int alternateIndexForChildWithPropertyMap(Map<String, String> propertyMap) {
        return -1;
    }

    @Override
    public void childWithPropertyMapMoved(Map<String, String> propertyMap, int currentSlotID, int targetSlotID, Map<String, String> siblingWithPropertiesIsBeingDropped) {
        // Only logs the move; this host keeps no order of its own, and printOrder reads the order
        // back from the manager.
        System.out.println("host: " + name(propertyMap) + " moved from slot " + currentSlotID + " to slot " + targetSlotID + ", before " + name(siblingWithPropertiesIsBeingDropped));
    }

    @Override
    public boolean dropLocationsDefineDragBoundariesForChildWithPropertyMap(Map<String, String> propertyMap) {
        return false;
    }

    // ChildStateChangeInterface
    @Override
    public void childInteractionEnded(int startSlotID, int endSlotID, Map<String, String> moved, Map<String, String> swappedWith) {
        // Logs the slot the dragged child started in and the slot it ended in; the swappedWith map
        // is not printed.
        System.out.println("host: interaction with " + name(moved) + " ended, slot " + startSlotID + " -> " + endSlotID);
    }

    @Override
    public void childSelected(int slot) {
        System.out.println("host: child in slot " + slot + " selected");
    }

    @Override
    public void willMaximizeChild(int slot) {
    }

    @Override
    public void willMinimizeChild(int slot) {
    }
}
