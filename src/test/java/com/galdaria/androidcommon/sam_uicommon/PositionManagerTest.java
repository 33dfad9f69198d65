/*
 * Drives a PositionManager holding three DraggableViews, named A, B and C in their propertyMap.
 * The test class is also the host for both callback interfaces, so every callback is written into
 * hostCalls as a string and checked as a whole list. Touches go through dispatchTouchEvent, and
 * the main looper is idled so that layout and posted work finish. Results are read back as
 * "name@left,top" for each slot and "left,top" for each drop location. The default layout is a
 * horizontal row starting at (10,10), with one slot every 90 pixels.
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PositionManagerTest implements PositionManager.ReorderManagementInterface, PositionManager.ChildStateChangeInterface {
    /**
     * The callbacks' records in the order they arrived; each test compares the full list, so an
     * extra or missing call fails.
     */
    private final List<String> hostCalls = new ArrayList<>();
    private Activity activity;
    private PositionManager positionManager;
    /**
     * This same list is passed to every configure call, so reconfiguring manages the same three
     * views.
     */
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
        // The test receives the child state callbacks through this field, and the reorder
        // callbacks through the `this` passed to configure.
        positionManager.childStateChangeInterface = this;
        positionManager.configureForOneDimensionalManagement(PositionManager.OneDimensionalPositionManagementType.HORIZONTAL,
                PositionManager.AutoPositionSiblingType.DURING_DRAG, new Point(10, 10), 10, 80, 80, 80, 80, false, false,
                children, null, null, null, this, true, 0, 0, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void childrenStandInTheirSlots() {
        // 10, 100 and 190 are the origin plus steps of 90: an 80-pixel child and a 10-pixel gap.
        assertEquals("A@10,10 B@100,10 C@190,10", positions());
    }

    @Test
    public void draggingAChildPastItsNeighbourSwapsThemAndTellsTheHost() {
        //touches reach A through the PositionManager and its scroll view
        long downTime = SystemClock.uptimeMillis();
        // x = 50 falls inside A, which spans 10 to 90.
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int x = 60; x <= 150; x += 10) {
            positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        // The drag carries A 100 pixels right, past B's start at 100, so A takes slot 1 and B
        // moves to slot 0.
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, 150, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("B@10,10 A@100,10 C@190,10", positions());
        assertEquals(Arrays.asList("selected 0", "A moved 0->1 before C", "A ended 0->1 before C"), hostCalls);
    }

    @Test
    public void removingAChildClosesTheGap() {
        DraggableView a = children.get(0);
        long downTime = SystemClock.uptimeMillis();
        // x = 140 falls inside B (100 to 180), so this tap selects B before A is removed.
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 140, 50, 0));
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, 140, 50, 0));
        assertTrue(positionManager.removeChild(0));
        shadowOf(Looper.getMainLooper()).idle();

        // The removed view is detached from the layout, not only dropped from the slots.
        assertNull(a.getParent());
        assertEquals("B@10,10 C@100,10", positions());
        // The outer drop locations sit at the first child's left edge (10) and the last child's
        // right edge (100 + 80 = 180). The one between them is at the gap's middle: B ends at 90,
        // so 95.
        assertEquals("10,10 95,10 180,10", dropLocations());
        assertEquals(children.get(1), positionManager.getSelectedChild()); //B, selected before
    }

    @Test
    public void appendingAChildPutsADropLocationBetweenItAndItsPredecessor() {
        DraggableView d = new DraggableView(activity);
        d.propertyMap = new HashMap<>(Collections.singletonMap("name", "D"));
        assertTrue(positionManager.manageChild(d, PositionManager.NEW_SLOT_INDEX, false));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("A@10,10 B@100,10 C@190,10 D@280,10", positions());
        // A new drop location at 275 sits in the middle of the 270 to 280 gap before D. Another at
        // 360 marks D's right edge (280 + 80).
        assertEquals("10,10 95,10 185,10 275,10 360,10", dropLocations());
    }

    @Test
    public void turningTheRowIntoAColumnMovesAllItsDropLocations() {
        configureOneDimensional(PositionManager.OneDimensionalPositionManagementType.VERTICAL, false, null, null, null);

        assertEquals("A@10,10 B@10,100 C@10,190", positions());
        // The same rule as in a row, applied to tops: 95 and 185 are gap middles, and 270 is C's
        // bottom edge (190 + 80).
        assertEquals("10,10 10,95 10,185 10,270", dropLocations());
    }

    @Test
    public void tappingAChildThatAutoGrowsMaximizesIt() {
        configureOneDimensional(PositionManager.OneDimensionalPositionManagementType.HORIZONTAL, true, children, null, null);
        long downTime = SystemClock.uptimeMillis();
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // A grows to 120 pixels, so B starts at 10 + 120 + 10 = 140. C keeps a 10-pixel gap after
        // B's 80 pixels, at 230.
        assertEquals("A@10,10 B@140,10 C@230,10", positions());
        assertEquals(Arrays.asList("selected 0", "A ended 0->0 before B"), hostCalls);
    }

    @Test
    public void aTouchEndsWhenItsSecondFingerLiftsLast() {
        long downTime = SystemClock.uptimeMillis();
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The flag in the action's pointer index bits says the second pointer, index 1, went down.
        positionManager.dispatchTouchEvent(twoFingers(downTime, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        // With no index bits, this ACTION_POINTER_UP lifts pointer index 0, the first finger.
        positionManager.dispatchTouchEvent(twoFingers(downTime, MotionEvent.ACTION_POINTER_UP));
        MotionEvent.PointerProperties second = new MotionEvent.PointerProperties();
        second.id = 1;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 60;
        at.y = 60;
        // The final ACTION_UP carries only pointer id 1. The test expects the interaction to end
        // exactly once, here.
        positionManager.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, 1,
                new MotionEvent.PointerProperties[] {second}, new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("selected 0", "A ended 0->0 before B"), hostCalls);
    }

    @Test
    public void aGridPlacesItsChildrenInSlotsOfTheGivenSize() {
        // A View with a parent cannot be added to another ViewGroup, so the old manager must
        // release the children first.
        positionManager.removeAllChildren();
        positionManager = new PositionManager(activity);
        activity.setContentView(positionManager);
        positionManager.configureForGridManagement(PositionManager.GridPositionManagementType.GRID_VERITCAL_SCROLL,
                PositionManager.AutoPositionSiblingType.DURING_DRAG, new Point(10, 10), 10, 10, 10, 10, 80, 80, 40, 40, 0, 2,
                children, null, null, null, this, 0, 0, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Two slots fit in a row, 90 pixels apart. C wraps to a second row 50 pixels lower, at top
        // 60.
        assertEquals("A@10,10 B@100,10 C@10,60", positions());
    }

    @Test
    public void decorationsPrecedeAColumnAndStayOneOfEachWhenReconfigured() {
        DecorationView leading = new DecorationView(activity);
        DecorationView trailing = new DecorationView(activity);
        configureOneDimensional(PositionManager.OneDimensionalPositionManagementType.VERTICAL, false, children, leading, trailing);
        // The leading decoration's top margin is 0, while the first child's top is 10.
        assertEquals(0, ((RelativeLayout.LayoutParams) leading.getLayoutParams()).topMargin);

        // The column is configured again and then switched to grid and auto-mutating layouts with
        // the same decorations. The content view must still hold only one of each.
        configureOneDimensional(PositionManager.OneDimensionalPositionManagementType.VERTICAL, false, children, leading, trailing);
        positionManager.configureForGridManagement(PositionManager.GridPositionManagementType.GRID_VERITCAL_SCROLL,
                PositionManager.AutoPositionSiblingType.DURING_DRAG, new Point(10, 10), 10, 10, 10, 10, 80, 80, 80, 80, 0, 2,
                children, null, leading, trailing, this, 0, 0, 0, 0, 0, 0);
        positionManager.configureForAutoMutatingManagement(PositionManager.AutoMutatingManagementType.AUTO_MUTATING_VERTICAL,
                PositionManager.AutoPositionSiblingType.DURING_DRAG, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 80, 80, 80, 80,
                PositionManager.GridAutoSlotGapSizingType.MINIMUM_GAPS, null, children, null, leading, trailing, this, 0, 0, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, contentViews(DecorationView.class).size());
    }

    private void configureOneDimensional(PositionManager.OneDimensionalPositionManagementType type, boolean autoGrow,
                                         ArrayList<DraggableView> children, DecorationView leading, DecorationView trailing) {
        // In this helper, the 120 is the size an auto-growing child takes, as
        // tappingAChildThatAutoGrowsMaximizesIt shows.
        positionManager.configureForOneDimensionalManagement(type, PositionManager.AutoPositionSiblingType.DURING_DRAG, new Point(10, 10),
                10, 80, 120, 80, 80, false, autoGrow, children, null, leading, trailing, this, true, 0, 0, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both pointers stay down, at (50,50) and (60,60), and only the action differs between the two
     * calls.
     */
    private MotionEvent twoFingers(long downTime, int action) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = coords[0].y = 50;
        coords[1].x = coords[1].y = 60;
        return MotionEvent.obtain(downTime, downTime, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /* the drop locations' places in the content view, "left,top", sorted by top, then left */
    private String dropLocations() {
        List<View> dropLocations = contentViews(DropLocationView.class);
        dropLocations.sort(Comparator.comparingInt((View view) -> ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin)
                .thenComparingInt(view -> ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin));
        StringBuilder places = new StringBuilder();
        for (View view : dropLocations) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            places.append(places.length() == 0 ? "" : " ").append(params.leftMargin).append(",").append(params.topMargin);
        }
        return places.toString();
    }

    /**
     * The children sit in an inner content view, reached as slot 0's parent, so this needs at
     * least one managed child.
     */
    private List<View> contentViews(Class<? extends View> type) {
        ViewGroup contentView = (ViewGroup) positionManager.getPositionManagedChildAtIndex(0).getParent();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < contentView.getChildCount(); i++) {
            if (type.isInstance(contentView.getChildAt(i))) {
                views.add(contentView.getChildAt(i));
            }
        }
        return views;
    }

    /**
     * getLeft and getTop are only valid after layout, which the tests get by idling the main
     * looper first.
     */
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
        // The moving child, its slot change and the sibling's name are recorded in one string. The
        // drag test expects this exact text.
        hostCalls.add(propertyMap.get("name") + " moved " + currentSlotID + "->" + targetSlotID + " before " + siblingWithPropertiesIsBeingDropped.get("name"));
    }

    @Override
    public boolean dropLocationsDefineDragBoundariesForChildWithPropertyMap(Map<String, String> propertyMap) {
        return false;
    }

    @Override
    public void childInteractionEnded(int startSlotID, int endSlotID, Map<String, String> moved, Map<String, String> swappedWith) {
        // The recorded start and end slots show whether the interaction changed A's slot; 0->0
        // means it did not.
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
