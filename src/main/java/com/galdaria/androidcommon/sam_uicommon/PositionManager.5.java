package com.galdaria.androidcommon.sam_uicommon;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Map;

public class PositionManager extends FrameLayout implements PositionManagementInterface {

    // CONSTANTS
    private static final String P_TAG = "PositionManager";
    private static final int NO_INDEX = -2;
    private static final int ENTIRE_DIMENSION = -3;

    /// ENUMS & PROTOCOLS
    public interface ChildStateChangeInterface {
        void childInteractionEnded(int startSlotID, int endSlotID, Map<String, String> moved, Map<String, String> swappedWith);
        void childSelected(int slot);
        void willMaximizeChild(int slot);
        void willMinimizeChild(int slot);
    }

    enum SlotArrangementType {
        HORIZONTAL, VERTICAL, GRID_VERTICAL_SCROLL, GRID_HORIZONTAL_SCROLL, VALUE_COUNT
    }

    public enum ConnectorLineType {
        CONNECT_THROUGH_CENTER, CONNECT_THROUGH_TOP_OR_LEFT, CONNECT_THROUGH_BOTTOM_OR_RIGHT
    }

    public enum AutoPositionSiblingType {
        DURING_DRAG, DURING_DRAG_DROP_BEFORE_OR_AFTER, ON_DRAG_END, ON_DRAG_END_BEFORE_OR_AFTER, VALUE_COUNT
    }

    public enum AutoMutatingManagementType {
        AUTO_MUTATING_HORIZONTAL, AUTO_MUTATING_VERTICAL, VALUE_COUNT
    }

    public interface ReorderManagementInterface {
        boolean viewCanBeDragged(Map<String, String> propertyMap);
        boolean dropLocationsDefineDragBoundariesForChildWithPropertyMap(Map<String, String> propertyMap);
        void childWithPropertyMapMoved(Map<String, String> moved, int slotBeforeMoving, int slotAfterMoving, Map<String, String> swappedWith);
        int alternateIndexForChildWithPropertyMap(Map<String, String> map);
        ArrayList<Boolean> dropLocationViewStatesForPropertySet(Map<String, String> properties, int excludeSlot);
        DropLocationView dropLocationViewForSlotNumber(int slotIndex, boolean applySelectedAnimation);
    }

    enum MinMaxState {
        MINIMIZING, MAXIMIZING, UPDATING_MAXIMIZED_SIZE
    }

    // INSTANCE VARIABLES
    //child arrangement
    private ArrayList<Rect> slots = null; //slot holding an individual draggableViews
    private ArrayList<DraggableView> views = null;
    private ArrayList<DropLocationView> dropLocationViews = null;
    private ScrollView verticalScrollView = null;
    private HorizontalScrollView horizontalScrollView = null;
    private RelativeLayout contentView = null; // child that holds the draggableViews
    //animation
    private long animationDurSiblingAutoPositionDuringDrag = 230L;
    private long animationDurViewMovedProgrammatically = 415L;
    private long animationDurSlotRecalc = 230L;
    private long animationDurIncreaseValue = 10L; //time to add to the next view when animating the repositioning of views - used for staggered effect
    //drag details
    private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL;
    private AutoPositionSiblingType autoPositionSiblingType = AutoPositionSiblingType.DURING_DRAG;
    private AutoMutatingManagementType autoMutatingManagementType = AutoMutatingManagementType.VALUE_COUNT;
    private ReorderManagementInterface reorderManagementInterface = null;
    private int startingDragBoundary = ENTIRE_DIMENSION;
    private int endingDragBoundary = ENTIRE_DIMENSION;
    private int currentTopMargin = 0;
    private int currentBottomMargin = 0;
    private int currentLeftMargin = 0;
    private int currentRightMargin = 0;
    private boolean autoGrowSelectedSlot = false;
    public ChildStateChangeInterface childStateChangeInterface;
    private DecorationView firstSlotLeadingDecorationView = null;
    private DecorationView lastSlotTrailingDecorationView = null;
    private DraggableViewAccessoryViewContainer draggingChildAccessoryViewContainer = null;
    //view positioning
    private int sizedChildSlotID = NO_INDEX; //used for keep track of view's slot ID during processing of "userInteractionEnded".
    //user interaction
    private int selectedChildIndex = -4;
    private boolean viewIsDragging = false;
    private int slotIDAtDragStart = -1;
    private boolean childChangedPositionDuringDrag = false;
    private ConnectorLineData connectorLineData = null;

    private void calcDecorationViewPositioning() {
        if (slots.size() == 0) { return; }
        if (firstSlotLeadingDecorationView != null) {
                int explicitW = (firstSlotLeadingDecorationView.explicitWidth >= 0) ? firstSlotLeadingDecorationView.explicitWidth : currentLeftMargin;
                int explicitH = (firstSlotLeadingDecorationView.explicitHeight >= 0) ? firstSlotLeadingDecorationView.explicitHeight : currentLeftMargin;
                if (viewsAreLaidOutHorizontally()) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(explicitW, explicitH);
                    Rect slot = slots.get(0);
                    layoutParams.topMargin = slot.top + ((slot.height() / 2) - (explicitH / 2));
                    layoutParams.leftMargin = slot.left - explicitW;
                    firstSlotLeadingDecorationView.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(slots.get(0).width(), explicitH);
                    layoutParams.topMargin = slots.get(0).bottom;
                    layoutParams.leftMargin = slots.get(0).left;
                    firstSlotLeadingDecorationView.setLayoutParams(layoutParams);
                }
                firstSlotLeadingDecorationView.bringToFront();
        }
        if (lastSlotTrailingDecorationView != null) {
            int explicitW = (lastSlotTrailingDecorationView.explicitWidth >= 0) ? lastSlotTrailingDecorationView.explicitWidth : currentRightMargin;
            int explicitH = (lastSlotTrailingDecorationView.explicitHeight >= 0) ? lastSlotTrailingDecorationView.explicitHeight : currentRightMargin;
            if (viewsAreLaidOutHorizontally()) {
                Rect slot = slots.get(slots.size() - 1);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(explicitW, explicitH);
                layoutParams.topMargin = slot.top + ((slot.height() / 2) - (explicitH / 2));
                layoutParams.leftMargin = slot.right;
                lastSlotTrailingDecorationView.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(slots.get(slots.size() - 1).width(), explicitH);
                layoutParams.topMargin = slots.get(slots.size() - 1).bottom;
                layoutParams.leftMargin = slots.get(slots.size() - 1).left;
                lastSlotTrailingDecorationView.setLayoutParams(layoutParams);
            }
            lastSlotTrailingDecorationView.bringToFront();
        }
    }

    private void recalcDropLocationViews() {
        if (dropLocationViews != null) {
            if (0 == dropLocationViews.size()) { return; }
            if (childLayoutDimensionChanged()) {
                //redraw all
                for (int i = 0; i < slots.size(); i++) {
                    contentView.removeView(dropLocationViews.get(i));
                }
                dropLocationViews.clear();
                for (int i = 0; i < slots.size(); i++) {
                    createDropLocationView(i);
                }
            } else {
                if (dropLocationViews.size() != slots.size() + 1) {
                    Log.d(P_TAG, "!!!PositionManager.recalcSlots: dropLocationView count does not equal slot count. Exiting recalcDropLocationViews!!!");
                    return;
                }
                for (int i = 0; i <= slots.size(); i++) {
                    DropLocationView dropLocationView = dropLocationViews.get(i);
                    dropLocationView.setLayoutParams(layoutParamsForDropLocationView(dropLocationView, i));
                }
            }
        }
    }

    private boolean scrollContentViewIfChildViewObscured(Rect requestedRect) {
        boolean didScroll = true;
        if (scrollsHorizontally()) {
            if (horizontalScrollView == null || !horizontalScrollView.requestChildRectangleOnScreen(contentView, requestedRect, false)) { didScroll = false; }
        } else {
            if (verticalScrollView == null || !verticalScrollView.requestChildRectangleOnScreen(contentView, requestedRect, false)) { didScroll = false; }
        }
        return didScroll;
    }

    private void setChildToSlot(DraggableView view, long duration) {
        if (!slotIDIsValid(view.slotID)) { Log.d(P_TAG, "!!!Invalid childID passed to PositionManager.setChildToSlot!!!"); return; }
        if (0 < duration) {view.enableTransitionsWithDuration(duration);}
        Rect slot = slots.get(view.slotID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(slot.width(), slot.height());
        params.topMargin = slot.top;
        params.leftMargin = slot.left;
        view.setLayoutParams(params);
    }

    public void selectChildAtIndex(int index) {
        for (int i = 0; i < views.size(); i++) {
            DraggableView currentView = views.get(i);
            if (i == index) {
                currentView.setSelectedState(true);
                selectedChildIndex = i;
            } else { currentView.setSelectedState(false); }
        }
        slotIDAtDragStart = index;
        if (childStateChangeInterface != null) { childStateChangeInterface.childSelected(index); }
    }

    private void setDragBoundariesForDraggingChildWithSlotID(int slotID) {
        //the visible drop locations may define the drag boundaries
        if (reorderManagementInterface != null) {
            Map<String, String> propertyMap = views.get(slotID).propertyMap;
            if (reorderManagementInterface.dropLocationsDefineDragBoundariesForChildWithPropertyMap(propertyMap)) {
                if (dropLocationViews.size() > 0) {
                    boolean startingBoundarySet = false;
                    if (slotID > 0) {
                        for (int i = 0; i < slotID; i++) {
                            if (dropLocationViews.get(i).isVisible) {
                                startingBoundarySet = true;
                                if (scrollsHorizontally()) {
                                    startingDragBoundary = dropLocationViews.get(i).getLeft() - ((dropLocationViews.get(i).getWidth() / 2) - 1);
                                } else {
                                    startingDragBoundary = dropLocationViews.get(i).getTop() - ((dropLocationViews.get(i).getHeight() / 2) - 1);
                                }
                            break;
                            }
                        }
                    }
                    boolean endingBoundarySet = false;
                    if (slotID < (slots.size() - 1)) {
                        for (int i = slots.size(); i > slotID; i--) {
                            if (dropLocationViews.get(i).isVisible) {
                                endingBoundarySet = true;
                                if (scrollsHorizontally()) {
                                    endingDragBoundary = dropLocationViews.get(i).getLeft() + ((dropLocationViews.get(i).getWidth() / 2) + 1);
                                } else {
                                    endingDragBoundary = dropLocationViews.get(i).getTop() + ((dropLocationViews.get(i).getHeight() / 2) + 1);
                                }
                            break;
                            }
                        }
                    }
                    if (!startingBoundarySet) {
                        if (scrollsHorizontally()) {
                            startingDragBoundary = slots.get(slotID).left;
                        } else {
                            startingDragBoundary = slots.get(slotID).top;
                        }
                    }
                    if (!endingBoundarySet) {
                        if (scrollsHorizontally()) {
                            endingDragBoundary = slots.get(slotID).left + slots.get(slotID).width();
                        } else {
                            endingDragBoundary = slots.get(slotID).top + slots.get(slotID).height();
                        }
                    }
                    return;
                }
            } else {
                //grid arrangements are bounded by the content margins, linear ones span the entire dimension
                if (slotArrangementType != SlotArrangementType.HORIZONTAL
                        && slotArrangementType != SlotArrangementType.VERTICAL) {
                    if (scrollsHorizontally()) {
                        startingDragBoundary = currentLeftMargin;
                        endingDragBoundary = contentView.getWidth() - currentRightMargin;
                    } else {
                        startingDragBoundary = currentTopMargin;
                        endingDragBoundary = contentView.getHeight() - currentBottomMargin;
                    }
                } else {
                    startingDragBoundary = ENTIRE_DIMENSION;
                    endingDragBoundary = ENTIRE_DIMENSION;
                }
                return;
            }
        }

        //no _reorderManagementInterface_ or no drop location views
        if (!scrollsHorizontally()
                && (!(AutoMutatingManagementType.AUTO_MUTATING_VERTICAL == autoMutatingManagementType &&
                SlotArrangementType.HORIZONTAL == slotArrangementType)) ) {
            startingDragBoundary = currentTopMargin;
            endingDragBoundary = contentView.getHeight() - currentBottomMargin;
        } else {
            startingDragBoundary = currentLeftMargin;
            endingDragBoundary = contentView.getWidth() - currentRightMargin;
        }
    }

    private void moveSlot(int oldIndex, int newIndex) {
        moveSlot(oldIndex, newIndex, false, false);
    }

    /**
     * @param oldIndex old index in array
     * @param newIndex index to move the new view into, shifting all views between the index and the oldIndex
     * @param inMoveCommitted whether to send a "_OnChildInteractionEnded_" message to the _childStateChangeInterface_
     * @param isSystemMove whether the view is moved programmatically rather than through a drag
     */
    private void moveSlot(int oldIndex, int newIndex, boolean inMoveCommitted, boolean isSystemMove) {
        if ((!slotIDIsValid(oldIndex)) || (!slotIDIsValid(newIndex))) { Log.d(P_TAG, "!!!Invalid input slot ID!!!"); return; }
        DraggableView viewToMove = views.get(oldIndex);
        if (autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG
                || autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END) { //SWAP
            DraggableView swappedOldIndex = views.get(oldIndex);
            views.set(oldIndex, views.get(newIndex));
            views.set(newIndex, swappedOldIndex);
            if (autoGrowSelectedSlot) { swapSlotAtIndex(oldIndex, newIndex); }
            views.get(oldIndex).slotID = oldIndex;
            setChildToSlot(views.get(oldIndex), animationDurSiblingAutoPositionDuringDrag);
            views.get(newIndex).slotID = newIndex;
        } else if (autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG_DROP_BEFORE_OR_AFTER
                || autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END_BEFORE_OR_AFTER) {
            DraggableView movingViewSwappedPlace = views.get(oldIndex);
            long staggeredAnimationDelay = 0L;
            if (newIndex < oldIndex) {
                for (int i = oldIndex; i > newIndex; i--) {
                    views.set(i, views.get(i - 1));
                    views.get(i).slotID += 1;
                }
                views.set(newIndex, movingViewSwappedPlace);
                views.get(newIndex).slotID = newIndex;
                recalcSlots(false);
                for (int i = oldIndex; i > newIndex; i--) {
                    setChildToSlot(views.get(i), animationDurSiblingAutoPositionDuringDrag + staggeredAnimationDelay);
                    staggeredAnimationDelay += animationDurIncreaseValue;
                }
            } else {
                for (int i = oldIndex; i < newIndex; i++) {
                    views.set(i, views.get(i + 1));
                    views.get(i).slotID -= 1;
                }
                views.set(newIndex, movingViewSwappedPlace);
                views.get(newIndex).slotID = newIndex;
                recalcSlots(false);
                for (int i = oldIndex; i < newIndex; i++) {
                    setChildToSlot(views.get(i), animationDurSiblingAutoPositionDuringDrag + staggeredAnimationDelay);
                    staggeredAnimationDelay += animationDurIncreaseValue;
                }
            }
            if (!inMoveCommitted && !isSystemMove) { //view is being moved through a drag
                if (reorderManagementInterface != null) {
                    int siblingIndex = (newIndex == views.size() - 1) ? newIndex - 1 : newIndex + 1;
                    reorderManagementInterface.childWithPropertyMapMoved(views.get(newIndex).propertyMap, oldIndex, newIndex, views.get(siblingIndex).propertyMap);
                    updateDropLocationViewVisibilityStatesForSlotID(newIndex);
                    setDragBoundariesForDraggingChildWithSlotID(newIndex);
                }
            } else { //child is being added or an already dropped view is being moved directly (not through a drag)
                slotIDAtDragStart = oldIndex;
                viewToMove.slotID = newIndex;
                selectedChildIndex = newIndex;
                 setChildToSlot(viewToMove, animationDurViewMovedProgrammatically);
                if (reorderManagementInterface != null) {
                    if (newIndex == views.size() - 1) { //view is last, ie has no following siblings
                        reorderManagementInterface.childWithPropertyMapMoved(views.get(newIndex).propertyMap, slotIDAtDragStart, newIndex, null);
                    } else {
                        reorderManagementInterface.childWithPropertyMapMoved(views.get(newIndex).propertyMap, slotIDAtDragStart, newIndex, views.get(newIndex + 1).propertyMap);
                    }
                }
                if (childStateChangeInterface != null && inMoveCommitted) {
                    if (newIndex == views.size() - 1) { //view is last, ie has no following siblings
                        childStateChangeInterface.childInteractionEnded(slotIDAtDragStart, newIndex, views.get(newIndex).propertyMap, null);
                    } else {
                        childStateChangeInterface.childInteractionEnded(slotIDAtDragStart, newIndex, views.get(newIndex).propertyMap, views.get(newIndex + 1).propertyMap);
                    }
                }
                scrollContentViewIfChildViewObscured(slots.get(newIndex));
            }
            if (connectorLineData != null && connectorLineData.connectorLineType == ConnectorLineType.CONNECT_THROUGH_TOP_OR_LEFT) {
                drawConnectorLine();
            }
        }
    }

    public void userInteractionEndedOnViewWithID(int draggableViewID) {
        viewIsDragging = false;
        if (!slotIDIsValid(draggableViewID)) { Log.d(P_TAG, "!!!PositionManager.userInteractionEndedOnViewWithID: Invalid input slot ID!!!"); return; }
        boolean managerIsOneDimension = isOneDimensionalManagementType();

        /////   AUTO-MAXIMIZATION IMPLEMENTATION
        if (autoGrowSelectedSlot && managerIsOneDimension) {
            sizedChildSlotID = draggableViewID;
            DraggableView draggedView = views.get(draggableViewID);
            if (!childChangedPositionDuringDrag) {
                boolean draggedViewHasMaximized = false;
                if (draggedView.isMaximized) {
                    minimizeChild(draggableViewID);
                } else {
                    maximizeChild(draggableViewID);
                    draggedViewHasMaximized = true;
                }
                int maximizedViewID = NO_INDEX;
                for (int i = 0; i < views.size(); i ++) {
                    DraggableView currentView = views.get(i);
                    if (i != draggableViewID && currentView.isMaximized) {
                        // minimize any other maximized child
                        minimizeChild(i);
                        currentView.isMaximized = false;
                        maximizedViewID = i;
                    }
                }
                //Animate the change in slot widths
                MinMaxState startingState = (draggedViewHasMaximized) ? MinMaxState.MAXIMIZING : MinMaxState.MINIMIZING;
                if (NO_INDEX == maximizedViewID) { //no other child was maximized
                    animateConnectorLineForOneDimensionalManagementSizeChange(draggableViewID, maximizedViewID, startingState, MinMaxState.MINIMIZING, animationDurSlotRecalc);
                } else if (draggableViewID < maximizedViewID) { //sizedViewID to the left of maximizedViewID
                    animateConnectorLineForOneDimensionalManagementSizeChange(draggableViewID, maximizedViewID, startingState, MinMaxState.MINIMIZING, animationDurSlotRecalc);
                } else { //maximizedViewID to the left of sizedViewID
                    animateConnectorLineForOneDimensionalManagementSizeChange(maximizedViewID, draggableViewID, MinMaxState.MINIMIZING, startingState, animationDurSlotRecalc);
                }
            }
        } //AUTO-MAXIMIZATION

        //DEFAULT IMPLEMENTATION
        DraggableView viewToMove = views.get(draggableViewID);
        if (draggingChildAccessoryViewContainer != null) {
            draggingChildAccessoryViewContainer.zeroAllTranslations();
        }
        if (!autoGrowSelectedSlot || (autoGrowSelectedSlot && childChangedPositionDuringDrag)) { viewToMove.disableTransitions(); }
        childChangedPositionDuringDrag = false;
        viewToMove.setTranslationX(0);
        viewToMove.setTranslationY(0);
        Rect slot = slots.get(viewToMove.slotID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(slot.width(), slot.height());
        params.topMargin = slot.top;
        params.leftMargin = slot.left;
        viewToMove.setLayoutParams(params);

        hideAllDropLocationViews();

        if (slotIDAtDragStart != draggableViewID) {
            if (reorderManagementInterface != null) {
                if (draggableViewID == views.size() - 1) { //view is last, ie has no following siblings
                    reorderManagementInterface.childWithPropertyMapMoved(views.get(draggableViewID).propertyMap, draggableViewID, draggableViewID, null);
                } else {
                    reorderManagementInterface.childWithPropertyMapMoved(views.get(draggableViewID).propertyMap, draggableViewID, draggableViewID, views.get(draggableViewID + 1).propertyMap);
                }
            }
        }
        if (childStateChangeInterface != null) {
            if (draggableViewID == views.size() - 1) { //view is last, ie has no following siblings
                childStateChangeInterface.childInteractionEnded(slotIDAtDragStart, draggableViewID, views.get(draggableViewID).propertyMap, null);
            } else {
                childStateChangeInterface.childInteractionEnded(slotIDAtDragStart, draggableViewID, views.get(draggableViewID).propertyMap, views.get(draggableViewID + 1).propertyMap);
            }
        }
    }
}
