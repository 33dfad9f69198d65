package com.galdaria.androidcommon.sam_uicommon;

import android.animation.LayoutTransition;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Map;

public class PositionManager extends FrameLayout implements PositionManagementInterface {

    //Childstate Change Interface
    public interface ChildStateChangeInterface {

        void childInteractionEnded(int slotID, int alternateTargetSlotID, Map<String, String> propertySet, Map<String, String> alternatePropertySet);

        void childSelected(int slotID);

        //These will be called on the specified view BEFORE the maximization or minimization is performed
        void willMaximizeChild(int slotID);
        void willMinimizeChild(int slotID);
    }

    //ReorderManagement Interface
    public interface ReorderManagementInterface {
        //PropertySet Access
        boolean viewCanBeDragged(Map<String, String> propertySet);
        int alternateIndexForChildWithPropertyMap(Map<String, String> propertyMap);

        //DropLocationView Management
        ArrayList<Boolean> dropLocationViewStatesForPropertySet(Map<String, String> propertyMap, int slotNumberOfDraggingView);
        DropLocationView dropLocationViewForSlotNumber(int index, boolean isLeadingDropLocation);

        boolean dropLocationsDefineDragBoundariesForChildWithPropertyMap(Map<String, String> propertyMap);

        //Moved Notification
        void childWithPropertyMapMoved(Map<String, String> propertyMap, int sourceSlotID, int destinationSlotID, Map<String, String> alternatePropertyMap);
    }

    //*****************************************************
    //**************MEMBER VARIABLES***********************
    //*****************************************************

    public ChildStateChangeInterface childStateChangeInterface;

    //*****View Property Sets**********
    private ArrayList<Rect> slots = null; //Calculated rectangles that define where DraggableViews are positioned.
                                            //The slotID of DraggableView objects corresponds to array indices in this array.
    private ArrayList<DraggableView> views = null; //Array to hold all of the Draggable views being managed
                                                        //A DraggableView at index i should have a slotID i, and
                                                        //should have it's position maintained in the slot for index i.

    //***************Containers*************
    private ScrollView verticalScrollView = null;
    private HorizontalScrollView horizontalScrollView = null;
    private RelativeLayout contentView = null; //Actual parent view for DraggableObjects
    private LayoutTransition contentViewTransition = null;

    private long animationDurSiblingAutoPositionDuringDrag = 230; //used when autoPositionSiblingType == AutoPositionSiblingType.DuringDrag in childTouchesMoved()
    private long animationDurSlotRecalc = 230; //used during child view push animations due to min/max switching

    //*****Settings******//
    private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL;
    private AutoPositionSiblingType autoPositionSiblingType = AutoPositionSiblingType.DURING_DRAG;
    private SlotArrangementType lastSlotArrangementType = SlotArrangementType.VALUE_COUNT;
    private ReorderManagementInterface reorderManagementInterface = null; //If this is null, no child can be dragged.

    private int startingDragBoundary = -3;
    private int endingDragBoundary = -3;

    private int currentBottomMargin = 0;
    private int currentRightMargin = 0;

    private boolean autoSizeToNonDragDimension = false;
    private boolean lastAutoSizeToNonDragDimensionValue = false;
    private int minSlotWidth = 0;
    private int maxSlotWidth = 0;
    private int maxSlotHeight = 0;

    //*****CustomConfiguration Methods******
    private boolean isModifyingPropertiesInConfigurationMethod = false; //flag that stops recalcs during these methods

    private boolean isAutoMutatingSlots = false; //Prevents recalcSlots() from running while set.

    private boolean disableAnimations = false; //Used to disable animations for specific calls.

    private boolean isAddingChildInConfigurationMethod = false; //used to do position changes right away when adding children at initialization.

    //*****Drag Control Vars*****
    private DraggableView draggingView = null;
    private int draggingChildX = 0;
    private int draggingChildY = 0;
    private Rect draggingChildRect = new Rect(0,0,0,0);

    private DraggableViewAccessoryViewContainer draggingChildAccessoryViewContainer = null;

    private boolean isShowingDropLocationViews = false;

    private int selectedChildIndex = -4;

    private boolean viewIsDragging = false;
    private boolean childChangedPositionDuringDrag = false;

    private int greatestColumnLocation = 0;
    private int greatestRowLocation = 0;

    private ConnectorLineData connectorLineData = null;

    enum MinMaxState {
        MINIMIZING, //Running through the list minimizing views from index 0 through stop index
        MAXIMIZING,  //Running through the list maximizing views from index 0 through stop index
        UPDATING_MAXIMIZED_SIZE //This is used when the currently maximized view is moved and its maximized size is updated. Animates both lines.
    }

    enum SlotArrangementType {
        HORIZONTAL, //Views are placed next to eachother
        VERTICAL, //Views are placed one above another
        GRID_VERTICAL_SCROLL, //Views are placed in a grid. View flows vertically.
        GRID_HORIZONTAL_SCROLL, //Views are placed in a grid. Views flow horizontally
        VALUE_COUNT
    }

    public enum ConnectorLineType {
        CONNECT_THROUGH_CENTER, //Draw through the center of each maximized view.
        CONNECT_THROUGH_TOP_OR_LEFT, //Draw through the left edge (horizontal slotArrangement) or top edge (vertical slot arrangement).
        CONNECT_THROUGH_BOTTOM_OR_RIGHT //Draw through the right edge (horizontal slotArrangement) or bottom edge (vertical slot arrangement).
    }

    public enum AutoPositionSiblingType {
        DURING_DRAG, //Calculate and animate to new positions when the dragging view position is updated
        DURING_DRAG_DROP_BEFORE_OR_AFTER, //Calculate and animate to new positions during the drag, but only drop before after the drag target in the hierarchy
        ON_DRAG_END, //Only animate to new position at drag end
        ON_DRAG_END_BEFORE_OR_AFTER, //Only drop before or after the drop target.
        VALUE_COUNT
    }

    //*****************************************************
    //************END MEMBER VARIABLES*********************
    //*****************************************************

    //*****TOUCH CALLBACKS****//

    public void childTouchesMoved(int slotIndex, int xOffset, int yOffset)
    {
        if (!slotIDIsValid(slotIndex))
        {
            Log.d("PositionManager", "!!!Invalid childID passed to PositionManager.childTouchesMoved!!!");
            return;
        }

        if (!isShowingDropLocationViews)
        {
            updateDropLocationViewVisibilityStatesForSlotID(slotIndex);
        }

        if (this.autoPositionSiblingType != AutoPositionSiblingType.DURING_DRAG && this.autoPositionSiblingType != AutoPositionSiblingType.DURING_DRAG_DROP_BEFORE_OR_AFTER)
        {
            Log.d("PositionManager", "!!!Calling PositionManager.childTouchesMoved when self.autoPositionSiblingType == OnDragEnd is wasteful!!!");
            return;
        }

        if (this.slotArrangementType == SlotArrangementType.HORIZONTAL)
        {
            if (-3 != this.startingDragBoundary && -3 != this.endingDragBoundary)
            {
                if (this.draggingChildX + xOffset < this.startingDragBoundary)
                {
                    xOffset = this.startingDragBoundary - this.draggingChildX;
                    this.draggingChildX = this.startingDragBoundary;
                }
                else if (this.draggingChildX + this.draggingView.getWidth() + xOffset > this.endingDragBoundary)
                {
                    xOffset = this.endingDragBoundary - (this.draggingChildX + this.draggingView.getWidth());
                    this.draggingChildX = this.endingDragBoundary - this.draggingView.getWidth();
                }
                else {
                    this.draggingChildX = this.draggingChildX + xOffset;
                }
            }
            else
            {
                this.draggingChildX = this.draggingChildX + xOffset;
            }

            yOffset = 0;
        }
        else if (this.slotArrangementType == SlotArrangementType.VERTICAL)
        {
            if (-3 != this.startingDragBoundary && -3 != this.endingDragBoundary)
            {
                if (this.draggingChildY + yOffset < this.startingDragBoundary)
                {
                    yOffset = this.startingDragBoundary - this.draggingChildY;
                    this.draggingChildY = this.startingDragBoundary;
                }
                else if (this.draggingChildY + this.draggingView.getHeight() + yOffset > this.endingDragBoundary)
                {
                    yOffset = this.endingDragBoundary - (this.draggingChildY + this.draggingView.getHeight());
                    this.draggingChildY = this.endingDragBoundary - this.draggingView.getHeight();
                }
                else {
                    this.draggingChildY = this.draggingChildY + yOffset;
                }
            }
            else
            {
                this.draggingChildY = this.draggingChildY + yOffset;
            }

            xOffset = 0;
        }
        else if (this.slotArrangementType == PositionManager.SlotArrangementType.GRID_HORIZONTAL_SCROLL)
        {
            if (-3 != this.startingDragBoundary || -3 != this.endingDragBoundary)
            {
                if (this.draggingChildX + xOffset < this.startingDragBoundary)
                {
                    xOffset = this.startingDragBoundary - this.draggingChildX;
                    this.draggingChildX = this.startingDragBoundary;
                }
                else if (this.draggingChildX + this.draggingView.getWidth() + xOffset > this.endingDragBoundary)
                {
                    xOffset = this.endingDragBoundary - (this.draggingChildX + this.draggingView.getWidth());
                    this.draggingChildX = this.endingDragBoundary - this.draggingView.getWidth();
                }
                else {
                    this.draggingChildX = this.draggingChildX + xOffset;
                }
            }
            else
            {
                this.draggingChildX = this.draggingChildX + xOffset;
            }

            this.draggingChildY = this.draggingChildY + yOffset;
        }
        else if (this.slotArrangementType == PositionManager.SlotArrangementType.GRID_VERTICAL_SCROLL)
        {
            if (-3 != this.startingDragBoundary || -3 != this.endingDragBoundary)
            {
                if (this.draggingChildY + yOffset < this.startingDragBoundary)
                {
                    yOffset = this.startingDragBoundary - this.draggingChildY;
                    this.draggingChildY = this.startingDragBoundary;
                }
                else if (this.draggingChildY + this.draggingView.getHeight() + yOffset > this.endingDragBoundary)
                {
                    yOffset = this.endingDragBoundary - (this.draggingChildY + this.draggingView.getHeight());
                    this.draggingChildY = this.endingDragBoundary - this.draggingView.getHeight();
                }
                else {
                    this.draggingChildY = this.draggingChildY + yOffset;
                }
            }
            else
            {
                this.draggingChildY = this.draggingChildY + yOffset;
            }

            this.draggingChildX = this.draggingChildX + xOffset;
        }

        this.draggingView.setX(this.draggingChildX);
        this.draggingView.setY(this.draggingChildY);

        //Do accessory view management
        if (draggingChildAccessoryViewContainer != null)
        {
            for (int i = 0; i < draggingChildAccessoryViewContainer.getAccessoryViewCount(); i++)
            {
                //Update data points
                draggingChildAccessoryViewContainer.addPointValuesToTopLeftAccessoryViewPosition(i, new Point(xOffset, yOffset));
                //Get the view's new top left point
                Point newViewTopLeftPoint = draggingChildAccessoryViewContainer.getAccessoryViewTopLeftPointAtIndex(i);
                //Move the view
                draggingChildAccessoryViewContainer.getAccessoryViewAtIndex(i).setX(newViewTopLeftPoint.x);
                draggingChildAccessoryViewContainer.getAccessoryViewAtIndex(i).setY(newViewTopLeftPoint.y);
            }
        }

        //Update Dragging Child rect
        this.draggingChildRect.set(this.draggingChildX,this.draggingChildY,this.draggingChildX + this.draggingView.getWidth(), this.draggingChildY + this.draggingView.getHeight());

        //Scroll content view if necessary, then test for crossing slots
        scrollContentViewIfChildViewObscured(this.draggingChildRect);
        //Test for Crossing Slots. If we cross slots, we should move, ie, slot = index
        int indexOfHoveredSlot = getIndexOfHoveredSlot(centerPointFromRect(draggingChildRect), draggingChildRect, draggingView.slotID);
        if (indexOfHoveredSlot == -2 || indexOfHoveredSlot == slotIndex)
        {
            return;
        }

        //If we are here, we have crossed slots
        childChangedPositionDuringDrag = true;

        //Maintain correct selectedChildIndex
        if (draggingView.getSelectedState()) {
            selectedChildIndex = indexOfHoveredSlot;
        }

        //Get startingHeight
        boolean draggingViewStartedMaximized = views.get(slotIndex).isMaximized;
        boolean switchViewStartedMaximized = views.get(indexOfHoveredSlot).isMaximized;

        //Perform positioning
        moveSlot(slotIndex, indexOfHoveredSlot);

        if (this.slotArrangementType == SlotArrangementType.HORIZONTAL || this.slotArrangementType == SlotArrangementType.VERTICAL)
        {
            if (connectorLineData != null && connectorLineData.connectorLineType == ConnectorLineType.CONNECT_THROUGH_TOP_OR_LEFT && (draggingViewStartedMaximized || switchViewStartedMaximized))
            {
                if (slotIndex < indexOfHoveredSlot)
                {
                    if (draggingViewStartedMaximized)
                    {
                        animateConnectorLineForOneDimensionalManagementSizeChange(slotIndex, indexOfHoveredSlot, MinMaxState.MINIMIZING, MinMaxState.MAXIMIZING, animationDurSiblingAutoPositionDuringDrag);
                    }
                    else
                    {
                        animateConnectorLineForOneDimensionalManagementSizeChange(slotIndex, indexOfHoveredSlot, MinMaxState.MAXIMIZING, MinMaxState.MINIMIZING, animationDurSiblingAutoPositionDuringDrag);
                    }
                }
                else
                {
                    if (draggingViewStartedMaximized)
                    {
                        animateConnectorLineForOneDimensionalManagementSizeChange(indexOfHoveredSlot, slotIndex, MinMaxState.MAXIMIZING, MinMaxState.MINIMIZING, animationDurSiblingAutoPositionDuringDrag);
                    }
                    else
                    {
                        animateConnectorLineForOneDimensionalManagementSizeChange(indexOfHoveredSlot, slotIndex, MinMaxState.MINIMIZING, MinMaxState.MAXIMIZING, animationDurSiblingAutoPositionDuringDrag);
                    }
                }
            }
        }
        this.draggingView.bringToFront();
    }

    public void childTouchesEnded(int slotID)
    {
        processEndOfTouches(slotID);
    }

    public void childTouchesCancelled(int slotID)
    {
        childChangedPositionDuringDrag = false;
        if (draggingView != null) {
            setChildToSlot(draggingView, 0);
            draggingView = null;
            draggingChildAccessoryViewContainer = null;
        }
        viewIsDragging = false;

        hideAllDropLocationViews();
    }

    private void processEndOfTouches(int index)
    {
        if (slotIDIsValid(index)) {
            //Fall back to the view in the given slot
            if (draggingView == null) {
                draggingView = this.views.get(index);
            }
            userInteractionEndedOnViewWithID(index);
            draggingView = null;
            draggingChildAccessoryViewContainer = null;
        }
        else
        {
            Log.d("PositionManager", "!!!Invalid Index passed to processEndOfTouches!!!");
        }
    }

    //*****Approval Handlers*****//

    public boolean childCanBeDragged(Map<String, String> propertySet, int slotID)
    {
        //Check to see if this property set can be reordered.
        boolean canBeDragged = false;

        if (propertySet == null || reorderManagementInterface == null)
        {
            canBeDragged = false;
        }
        else
        {
            canBeDragged = reorderManagementInterface.viewCanBeDragged(propertySet);
        }

        return (!viewIsDragging && canBeDragged);
    }

    //*****Selection Handlers****//

    public void selectChild(int slotID) {
        selectChildAtIndex(slotID);
        setDragBoundariesForDraggingChildWithSlotID(slotID);
    }

    //**********

    //Allows scrolling in the current scroll direction.
    public void enableScrolling()
    {
        if (scrollsHorizontally())
        {
            horizontalScrollView.requestDisallowInterceptTouchEvent(false);
        }
        else
        {
            verticalScrollView.requestDisallowInterceptTouchEvent(false);
        }
    }

    public void disableScrolling()
    {
        if (scrollsHorizontally())
        {
            horizontalScrollView.requestDisallowInterceptTouchEvent(true);
        }
        else
        {
            verticalScrollView.requestDisallowInterceptTouchEvent(true);
        }
    }

    public boolean canBeScrolled()
    {
        if (scrollsHorizontally())
        {
            return (contentView.getWidth() > this.getWidth());
        }
        return (contentView.getHeight() > this.getHeight());
    }

    public boolean inHorizontalScrollView()
    {
        return scrollsHorizontally();
    }

    public boolean childIsDragging()
    {
        return (draggingView != null);
    }

    //***********************************************************************************************
    //**********************************START POSITIONING METHODS*************************************
    //***********************************************************************************************

    private void sizeContentViewForCurrentSlotsWithDuration(int slotIDToCheckForScrollPositioning, long duration)
    {
        if (contentView == null || slots == null)
        {
            return;
        }

        FrameLayout.LayoutParams contentViewParams;

        contentViewTransition.setDuration(duration);
        contentViewTransition.enableTransitionType(LayoutTransition.CHANGING);

        if (scrollsHorizontally())
        {
            int contentWidth = slots.get(slots.size()-1).right + currentRightMargin;
            contentViewParams = new FrameLayout.LayoutParams(contentWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(contentViewParams);
        }
        else
        {
            int contentHeight = slots.get(slots.size()-1).bottom + currentBottomMargin;
            contentViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, contentHeight);
            contentView.setLayoutParams(contentViewParams);
        }

        if (-2 != slotIDToCheckForScrollPositioning && slotIDIsValid(slotIDToCheckForScrollPositioning))
        {
            final int childIDToScrollTo = slotIDToCheckForScrollPositioning;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollContentViewIfChildViewObscured(slots.get(childIDToScrollTo));
                }
            });
        }
    }

    public final void minimizeSlots()
    {
        setCurrentSlotWidth(minSlotWidth);
        setCurrentSlotHeight(maxSlotHeight);
        recalcSlots();
    }

    public final void maximizeSlots()
    {
        setCurrentSlotWidth(maxSlotWidth);
        setCurrentSlotHeight(maxSlotHeight);
        recalcSlots();
    }

    public final void setSlotsToSize(int width, int height)
    {
        setCurrentSlotWidth(width);
        setCurrentSlotHeight(height);
        recalcSlots();
    }

    private boolean minimizeChild(int slotID)
    {
        if (slotArrangementType != SlotArrangementType.HORIZONTAL && slotArrangementType != SlotArrangementType.VERTICAL)
        {
            Log.d("PositionManager", "!!!PositionManager.minimizeChild: Current SlotArrangementType requires that all slots are the same size!!!");
            return false;
        }

        if (!slotIDIsValid(slotID))
        {
            Log.d("PositionManager", "!!!Invalid child index passed to PositionManager.minimizeChild!!!");
            return false;
        }

        if (childStateChangeInterface != null) {
            childStateChangeInterface.willMinimizeChild(slotID);
        }

        return switchChildToSizeLimit(false, slotID);
    }

    private boolean maximizeChild(int slotID)
    {
        if (slotArrangementType != SlotArrangementType.HORIZONTAL && slotArrangementType != SlotArrangementType.VERTICAL)
        {
            Log.d("PositionManager", "!!!PositionManager.minimizeChild: Current SlotArrangementType requires that all slots are the same size!!!");
            return false;
        }

        if (!slotIDIsValid(slotID))
        {
            Log.d("PositionManager", "!!!Invalid child index passed to PositionManager.maximizeChild!!!");
            return false;
        }

        if (childStateChangeInterface != null) {
            childStateChangeInterface.willMaximizeChild(slotID);
        }

        return switchChildToSizeLimit(true, slotID);
    }

    private boolean switchChildToSizeLimit(boolean maximize, int slotID)
    {
        if (!slotIDIsValid(slotID))
        {
            Log.d("PositionManager", "!!!PositionManager.switchChildToSizeLimit called with invalid slot ID!!!");
            return false;
        }

        if (slotArrangementType != SlotArrangementType.HORIZONTAL && slotArrangementType != SlotArrangementType.VERTICAL)
        {
            Log.d("PositionManager", "!!!PositionManager.minimizeChild: Current SlotArrangementType requires that all slots are the same size!!!");
            return false;
        }

        //No size switching while a view is being dragged
        if (!viewIsDragging) {

            //Switch off animations
            disableAnimations = true;
            int maximizedChildID = getIDOfMaximizedChild();
            if (maximizedChildID == slotID) {
                maximizedChildID = -2;
            }

            if (maximize)
            {
                //Set slot
                DraggableView view = this.views.get(slotID);
                view.currentHeightOrWidth = getMaxSizeOfChild(view);
                view.isMaximized = true;
                recalcSlots();
            }
            else
            {
                DraggableView view = this.views.get(slotID);
                view.currentHeightOrWidth = getMinSizeOfChild(view);
                view.isMaximized = false;
                recalcSlots();
            }
            disableAnimations = false;

            //Manually run transitions on the draggingView and the previously maximized child
            if (draggingView != null) {
                draggingView.enableTransitionsWithDuration(animationDurSlotRecalc);
            }

            if (maximizedChildID >= 0)
            {
                views.get(maximizedChildID).enableTransitionsWithDuration(animationDurSlotRecalc);
            }

            sizeContentViewForCurrentSlotsWithDuration(-2, animationDurSlotRecalc);

            //Redraw line
            if (connectorLineData != null && connectorLineData.connectorLineType != ConnectorLineType.CONNECT_THROUGH_TOP_OR_LEFT) {
                drawConnectorLine();
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    //This method will search the slots for a maximized slot, and return the index.
    private int getIDOfMaximizedChild()
    {
        for (int i = 0; i < views.size(); i++)
            if (views.get(i).isMaximized)
                return i;
        return -1;
    }

    private void recalcSlots()
    {
        recalcSlots(true);
    }

    private void recalcSlots(boolean animate)
    {
        if (isModifyingPropertiesInConfigurationMethod || isAutoMutatingSlots) {
            return;
        }

        if (slots == null)
        {
            return;
        }

        if (slots.size() > 0)
        {
            //We need to recalc grid row/column locations
            if (this.slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL || this.slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL)
            {
                greatestRowLocation = 0;
                greatestColumnLocation = 0;

                calcRowLocations();
                calcColumnLocations();
            }

            int oldSlotCount = slots.size();
            slots.clear();

            //Calculate slot rects
            for (int i = 0; i < oldSlotCount; i++)
            {
                Rect newRect = rectForNewSlot(i, null);
                slots.add(newRect);
            }

            if (!animate)
            {
                recalcDropLocationViews();
                return;
            }

            for (int i = 0; i < oldSlotCount; i++)
            {
                //Use the slotIDs to position the children in the correct slots
                DraggableView childView = views.get(i);

                //Check the disableAnimations flag
                if (!disableAnimations && !isAddingChildInConfigurationMethod) {
                    setChildToSlot(childView, animationDurSlotRecalc);
                }
                else {
                    setChildToSlot(childView, 0);
                }
            }

            recalcDropLocationViews();
            calcDecorationViewPositioning();

            lastSlotArrangementType = slotArrangementType;
            lastAutoSizeToNonDragDimensionValue = autoSizeToNonDragDimension;
        }
    }

    //******************************************************************************
    //******************************END POSITIONING METHODS*************************
    //******************************************************************************

}
