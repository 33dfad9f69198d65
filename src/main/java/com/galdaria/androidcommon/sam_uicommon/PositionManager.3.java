package com.galdaria.androidcommon.sam_uicommon;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class PositionManager extends FrameLayout implements PositionManagementInterface {

    //Private
    private ArrayList<Rect> slots = null; //Holds Rect objects representing the position of the views. Index 0 holds the location of views[0], index 1 for views[1], etc.
    private ArrayList<DraggableView> views = null; //Holds references to all DraggableView objects that are being managed
    private ArrayList<DropLocationView> dropLocationViews = null; //Holds the drop location views (each indicates where a view would drop if the user ended a drag there)
    private RelativeLayout contentView = null; //Holds the content views
    private long animationDurViewDeleted = 230; //Animation duration for when a view has been deleted
    private long animationDurSlotRecalc = 230; //Animation duration for the recalculation of the slot positions. This does not include views being deleted
    private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL; //Preferred type of slot arrangement
    private int topMarginMax = 20; //Maximum top margin
    private int currentTopMargin = 0; //Current top margin
    private int bottomMarginMax = 20; //Maximum bottom margin
    private int leftMarginMax = 20; //Maximum left margin
    private int currentLeftMargin = 0; //Current left margin
    private int rightMarginMax = 20; //Maximum right margin
    private boolean autoSizeToNonDragDimension = false; //If true, then slots will be autosized to non-drag dimension, meaning that slot height will be auto-sized when horizontal slot arrangement is used and slot width otherwise
    private int currentGapBetweenSlotsX = 0; //The current horizontal gap between slots
    private int currentGapBetweenSlotsY = 0; //The current vertical gap between slots
    private int minSlotWidth = 0; //The min value the width can be for each slot
    private int maxSlotWidth = 0; //The max value the width can be for each slot
    private int currentSlotWidth = 0; //The current width of each slot/the width each new slot will get
    private int minSlotHeight = 0; //The min value the height can be for each slot
    private int maxSlotHeight = 0; //The max value the height can be for each slot
    private int currentSlotHeight = 0; //The current height of each slot/the height each new slot will get
    private boolean isConfigured = false; //True if configuration has been completed
    private boolean isAutoMutatingSlots = false; //True if automatically mutating the slots to fit the frame of this view
    private boolean isAddingChildInConfigurationMethod = false; //True while a child is being added in a configuration method
    private boolean accessoryViewsNeedZOrderUpdate = false; //True when z-ordering of the accessoryviews in contentView needs to be updated to reflect the current z-order in the DraggableView
    private int draggableViewIDAddCount = 0; //The number of draggables added to this position manager. Used in creating IDs for the DraggableViews

    //Dragging
    private DraggableView draggingView = null; //The draggableView currently being dragged, null if none is
    private int draggingChildX = 0; //Stores the x position of the draggingView right before dragging starts
    private int draggingChildY = 0; //Stores the y position of the draggingView right before dragging starts
    private DraggableViewAccessoryViewContainer draggingChildAccessoryViewContainer = null; //Reference to the currently dragged child's AccessoryViewContainer
    private boolean viewIsDragging = false; //True if a view is currently being dragged

    //Grid
    private ArrayList<Integer> columnLocations = null; //Holds the x coordinate location of every column in grid arrangements
    private ArrayList<Integer> rowLocations = null; //Holds the y coordinate location of every row in grid arrangements
    private int greatestColumnLocation = 0; //Holds the greatest left coordinate of any grid slot created
    private int greatestRowLocation = 0; //Holds the greatest top coordinate of any grid slot created

    //Helper Subtypes
    public class SlotSize { public final int width; public final int height; public SlotSize(int width, int height) { this.width = width; this.height = height; } } //This class allows a method to return a width and height for a slot
    enum SlotArrangementType { HORIZONTAL, VERTICAL, GRID_VERTICAL_SCROLL, GRID_HORIZONTAL_SCROLL, VALUE_COUNT } //The value count indicates the count of values in this enum. This should be used in cases such as when initializing an array with one element for each value in this enum

    //Slot Calculation
    /**
     * If position is not -1, the view at that position is used for sizing; otherwise the passed draggableView is used. <br>
     * If no view is available, the current slot width or height is used along the drag dimension
     */
    private SlotSize sizeForNewSlot(int position, DraggableView draggableView) {
        //...Initialize variables
        int slotSizeValue; //Stores the value that each slot's height/width (whichever is along the drag dimension) will be
        DraggableView viewToUseForSizing = (-1 != position) ? views.get(position) : draggableView; //view from which sizing values should be pulled from (will be null if final argument of method is null and position param was -1)

        //...Set Slot Size Variable
        if(slotArrangementType == SlotArrangementType.HORIZONTAL) {
            slotSizeValue = currentSlotWidth;
            if(viewToUseForSizing != null) {
                if(viewToUseForSizing.currentHeightOrWidth >= 0) {
                    slotSizeValue = (viewToUseForSizing.currentHeightOrWidth >= minSlotWidth && viewToUseForSizing.currentHeightOrWidth <= maxSlotWidth) ? viewToUseForSizing.currentHeightOrWidth : slotSizeValue;
                } else {
                    slotSizeValue = (viewToUseForSizing.minHeightOrWidth >= 0 && viewToUseForSizing.minHeightOrWidth >= minSlotWidth && viewToUseForSizing.minHeightOrWidth <= maxSlotWidth) ? viewToUseForSizing.minHeightOrWidth : slotSizeValue;
                }
            }
        } else { //Any arrangement other than HORIZONTAL
            slotSizeValue = currentSlotHeight;
            if(viewToUseForSizing != null) {
                if(viewToUseForSizing.currentHeightOrWidth >= 0) {
                    slotSizeValue = (viewToUseForSizing.currentHeightOrWidth >= minSlotHeight && viewToUseForSizing.currentHeightOrWidth <= maxSlotHeight) ? viewToUseForSizing.currentHeightOrWidth : slotSizeValue;
                } else {
                    slotSizeValue = (viewToUseForSizing.minHeightOrWidth >= 0 && viewToUseForSizing.minHeightOrWidth >= minSlotHeight && viewToUseForSizing.minHeightOrWidth <= maxSlotHeight) ? viewToUseForSizing.minHeightOrWidth : slotSizeValue;
                }
            }
        }

        //...Return slot size
        if(autoSizeToNonDragDimension) {
            return (slotArrangementType == SlotArrangementType.HORIZONTAL) ? new SlotSize(slotSizeValue, this.getHeight() - (topMarginMax + bottomMarginMax)) : new SlotSize(this.getWidth() - (leftMarginMax + rightMarginMax), slotSizeValue);
        }
        if(slotArrangementType == SlotArrangementType.HORIZONTAL) {
            return new SlotSize(slotSizeValue, maxSlotHeight);
        } else if(slotArrangementType == SlotArrangementType.VERTICAL) {
            return new SlotSize(maxSlotWidth, slotSizeValue);
        } else { //This should never happen
            Log.d("PositionManager", "!!!sizeForNewSlot: Failed to calculate slot size. Using default, which may not be useful!!!");
            return new SlotSize(40, 40);
        }
    }

    /**
     * Returns a Rect to be used in the slots array for a new slot. If slots already exist, position
     * determines the rect that the new rect will be based off of. <br>
     * If position is -1, the new rect is based off of the last slot
     */
    private Rect rectForNewSlot(int position, DraggableView draggableView) {
        //...Set up
        Rect returnRect = null;

        //...Rect Calculation
        if(this.slots.size() == 0) { //This will be the first slot
            if(slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL || slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) { //User has chosen grid arrangement
                SlotSize newRectSize = new SlotSize(currentSlotWidth, currentSlotHeight);
                returnRect = new Rect(currentLeftMargin, currentTopMargin, currentLeftMargin + newRectSize.width, currentTopMargin + newRectSize.height);
            } else if(slotArrangementType == SlotArrangementType.HORIZONTAL || slotArrangementType == SlotArrangementType.VERTICAL) { //User has chosen horizontal or vertical linear arrangement
                SlotSize newRectSize = sizeForNewSlot(position, draggableView);
                returnRect = new Rect(currentLeftMargin, currentTopMargin, currentLeftMargin + newRectSize.width, currentTopMargin + newRectSize.height);
            } else {
                returnRect = new Rect(0, 0, 40, 40);
            }
        } else { //Not the first slot that will be prepared
            //Get base child rect for new rect calculation
            Rect baseRect = (-1 == position) ? this.slots.get(this.slots.size() - 1) : this.slots.get(position - 1); //This value will be used to calculate the base rect for the new child rect

            //Get location for the new rect
            if(slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL || slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) {
                returnRect = nextSlotInGrid(baseRect.left, baseRect.top);
            } else if(slotArrangementType == SlotArrangementType.VERTICAL) { //If user chose vertical arrangement
                SlotSize newRectSize = sizeForNewSlot(position, draggableView);
                returnRect = new Rect(baseRect.left, baseRect.bottom + currentGapBetweenSlotsY, baseRect.right, baseRect.bottom + currentGapBetweenSlotsY + newRectSize.height);
            } else if(slotArrangementType == SlotArrangementType.HORIZONTAL) { //User chose horizontal arrangement
                SlotSize newRectSize = sizeForNewSlot(position, draggableView);
                returnRect = new Rect(baseRect.right + currentGapBetweenSlotsX, baseRect.top, baseRect.right + currentGapBetweenSlotsX + newRectSize.width, baseRect.bottom);
            } else { //This should never happen
                returnRect = new Rect(0, 0, 40, 40);
                Log.d("PositionManager", "!!!rectForNewSlot: Failed to calculate slot rect. Using default, which may not be useful!!!");
            }
        }
        return returnRect;
    }

    /**
     * Returns the rect following baseRect in a grid arrangement using the 2 passed x and y values
     */
    private Rect nextSlotInGrid(int baseRectLeft, int baseRectTop) {
        //...Set up
        Rect newRect = null; //Rect to be returned
        SlotSize newRectSize = new SlotSize(currentSlotWidth, currentSlotHeight);
        Point newRectTopLeft = null; //Top left coordinate of the new rect

        //...Get index of x and y coordinates of the top left corner of the base rect (0 if not found)
        if(slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) {
            int rowIndex = 0;
            for(; rowIndex < rowLocations.size(); rowIndex++) {
                if(baseRectTop == rowLocations.get(rowIndex)) {
                    break; //Found row index
                }
            }
            if(rowIndex >= rowLocations.size()) {
                rowIndex = 0;
            }

            newRectTopLeft = (rowIndex == rowLocations.size() - 1) ? new Point(baseRectLeft + newRectSize.width + currentGapBetweenSlotsX, rowLocations.get(0)) : new Point(baseRectLeft, baseRectTop + newRectSize.height + currentGapBetweenSlotsY);
        } else if(slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) {
            int columnIndex = 0;
            for(; columnIndex < columnLocations.size(); columnIndex++) {
                if(baseRectLeft == columnLocations.get(columnIndex)) {
                    break; //Found column index
                }
            }
            if(columnIndex >= columnLocations.size()) {
                columnIndex = 0;
            }

            newRectTopLeft = (columnIndex == columnLocations.size() - 1) ? new Point(columnLocations.get(0), baseRectTop + currentGapBetweenSlotsY + currentSlotHeight) : new Point(baseRectLeft + newRectSize.width + currentGapBetweenSlotsX, baseRectTop);
        }

        //...Create new rect
        newRect = new Rect(newRectTopLeft.x, newRectTopLeft.y, newRectTopLeft.x + currentSlotWidth, newRectTopLeft.y + currentSlotHeight);

        //...Set greatest row and column location
        if(newRect.left > greatestColumnLocation) { greatestColumnLocation = newRect.left; }
        if(newRect.top > greatestRowLocation) { greatestRowLocation = newRect.top; }

        //...Return new rect
        return newRect;
    }

    //Public Utility Methods
    public final boolean manageChild(DraggableView draggableView, final int insertSlotAtIndex, final boolean snapScreenToViewAfterAdding) {
        //..Verify input
        if(insertSlotAtIndex != -1 && (insertSlotAtIndex < 0 || insertSlotAtIndex >= this.slots.size())) {
            Log.d("PositionManager", "!!!Invalid insertSlotAtIndex value passed to PositionManager.manageChildController!!!");
            return false;
        }
        if(!isConfigured) {
            Log.d("PositionManager", "!!!PositionManager.manageChildController called before configuration method called!!!");
            return false;
        }
        if(draggableView == null) {
            Log.d("PositionManager", "!!!Null view passed to PositionManager.manageChildController!!!");
            return false;
        }

        //...Create rect and add view to view hierarchy and arrays
        Rect slotRectForNewChild = rectForNewSlot(-1, draggableView); //Rect for the new child view - this is calculated for the very end of the child array here

        this.slots.add(slotRectForNewChild); //Add the rect for the new view
        contentView.addView(draggableView); //Add the view to the contentView
        draggableView.disableTransitions(); //Turn off transitions

        //Add the new view to this animation manager's internal array of views
        if(-1 == insertSlotAtIndex) { //Add to end
            this.views.add(draggableView);
            draggableView.slotID = this.views.size() - 1; //Set the new child's slot ID to 1 less than the number of views currently held
            setChildToSlot(draggableView, 0);
        } else { //Insert
            //Update slotIDs of slots after the insertion
            for(int i = this.views.size() - 1; i >= insertSlotAtIndex; i--) {
                this.views.get(i).slotID += 1;
            }
            this.views.add(insertSlotAtIndex, draggableView);
            draggableView.slotID = insertSlotAtIndex;
        }

        //Add drop location views
        if(this.slots.size() == 1) { //This is the first slot
            createDropLocationView(0);
            createDropLocationView(1);
        } else if(-1 != insertSlotAtIndex) { //New slot(s) need recalculated beyond the one that was just inserted
            //Update slot rects
            createDropLocationView(slots.size());
            recalcSlots();
        } else { //View is being added to end of slot array
            if(this.dropLocationViews != null && this.dropLocationViews.size() == this.slots.size()) { //If possible, add indicator after the added view
                DropLocationView indicatorAfterAddedView = this.dropLocationViews.get(this.slots.size() - 1); //Get ref to old indicator at end of dropLocationViews array
                indicatorAfterAddedView.setLayoutParams(layoutParamsForDropLocationView(indicatorAfterAddedView, this.slots.size()));
                createDropLocationView(this.slots.size());
            }
        }

        //Change rect sizes/positions
        if(isAutoMutatingSubtype()) {
            if(!isAutoMutatingSlots && !isAddingChildInConfigurationMethod) {
                mutateSlotProperties();
            }
        } else {
            if(snapScreenToViewAfterAdding) {
                int snapToSlot;
                if(-1 == insertSlotAtIndex) { //Add to end
                    snapToSlot = this.views.get(this.views.size() - 1).slotID;
                } else { //Insert
                    snapToSlot = this.views.get(insertSlotAtIndex).slotID;
                }
                sizeContentViewForCurrentSlotsWithDuration(snapToSlot, animationDurSlotRecalc);
            } else { //Don't snap to new view
                sizeContentViewForCurrentSlotsWithDuration(-2, animationDurSlotRecalc);
            }
        }
        if(!isAutoMutatingSubtype()) {
            calcDecorationViewPositioning();
        }
        drawConnectorLine();

        //...Add accessoryviews to view hierarchy
        draggableView.setId(0x00000064 + draggableViewIDAddCount); //Set id to 100 plus the number of views added so far
        draggableViewIDAddCount += 1;
        if (-1 != insertSlotAtIndex) {
            addChildAccessoryViewsToHierarchy(insertSlotAtIndex);
        } else {
            addChildAccessoryViewsToHierarchy(this.views.size() - 1);
        }

        //...Flag that the z-order of the accessoryviews needs updating
        accessoryViewsNeedZOrderUpdate = true;

        return true;
    }

    private void addChildAccessoryViewsToHierarchy(int slotIndex) {
        if(slotIDIsValid(slotIndex)) {
            DraggableViewAccessoryViewContainer container = views.get(slotIndex).getAccessoryViewContainer();
            if(container != null) {
                for(int i = 0; i < container.getAccessoryViewCount(); i++) {
                    //Create property set for current view
                    DraggableViewAccessoryViewContainer.SlotAccessoryLayoutProperties currentViewPropertySet = container.getLayoutPropertiesAtIndex(i);

                    //Add view to hierarchy
                    if(currentViewPropertySet != null) {
                        //Add view with layout properties
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(currentViewPropertySet.getWidth(), currentViewPropertySet.getHeight());

                        //Add rules
                        for(int ruleI = 0; ruleI < currentViewPropertySet.getLayoutRules().size(); ruleI++) {
                            relativeLayoutParams.addRule((Integer) currentViewPropertySet.getLayoutRules().get(ruleI), views.get(slotIndex).getId());
                        }

                        //Add margins
                        relativeLayoutParams.topMargin = currentViewPropertySet.getTopMargin();
                        relativeLayoutParams.leftMargin = currentViewPropertySet.getLeftMargin();

                        //Add view to hierarchy
                        ViewGroup currentView = container.getAccessoryViewAtIndex(i);
                        if(currentView != null) {
                            if(currentView.getParent() == null) {
                                contentView.addView(container.getAccessoryViewAtIndex(i), relativeLayoutParams);
                            } else { //currentView has a parent
                                currentView.setLayoutParams(relativeLayoutParams);
                            }
                        }
                    }
                }
            }
            bringAllAccessoryViewsToFront();
        }
    }

    public final boolean removeChild(int index) { //Wrapper method
        return removeChild(index, true);
    }

    public final boolean removeChild(int index, boolean shouldRecalcSlots) {
        if(viewIsDragging) {
            return false;
        }
        if(!slotIDIsValid(index)) {
            Log.d("PositionManager", "!!!PositionManager.removeChild called with out of bounds child ID!!!");
            return false;
        } else {
            //Remove from hierarchy
            this.contentView.removeView(views.get(index));
            removeChildAccessoryViews(index);

            //Remove view from arrays
            this.views.remove(index);
            this.slots.remove(index);
            if(shouldRecalcSlots) {
                recalcSlots();
            }
            return true;
        }
    }

    private void removeChildAccessoryViews(int index) {
        if(slotIDIsValid(index)) {
            DraggableViewAccessoryViewContainer container = views.get(index).getAccessoryViewContainer();
            if(container != null) {
                for(int i = 0; i < container.getAccessoryViewCount(); i++) {
                    if(contentView != null) {
                        contentView.removeView(container.getAccessoryViewAtIndex(i));
                    }
                }
            }
        }
    }

    /**
     * Handles removing the slot for a view that has been deleted. Views and slots after the view that was deleted will be moved to catch up with the one that was deleted
     */
    private void removeSlotForDeletedChild(final int removingIndex) {
        //Move rest of views to catch up to the view that was deleted
        int index = removingIndex;
        while(index < this.slots.size()) {
            if(index + 1 < this.slots.size()) { //If the current view is not the last view being used
                views.get(index).slotID = index; //Update the view's slot/child ID
                swapSlotAtIndex(index, index + 1); //Move slot rect
                setChildToSlot(views.get(index), animationDurViewDeleted); //Move view into its new slot
            }
            index += 1;
        }

        //Remove last rect
        this.slots.remove(this.slots.size() - 1);

        //Animate reposition of views
        recalcSlots();
    }

    private void swapSlotAtIndex(final int index1, final int index2) {
        if(index2 == index1) {
            //Do nothing
            Log.d("PositionManager", "!!!PositionManager.swapSlotAtIndex called with equal indices!!!");
        } else {
            //Get stats about slots
            Rect rect1 = slots.get(index1);
            Rect rect2 = slots.get(index2);
            int rect1Width = rect1.width();
            int rect1Height = rect1.height();
            int rect2Width = rect2.width();
            int rect2Height = rect2.height();

            //Change rect positions
            if(scrollsHorizontally()) { //Rects are being moved horizontally
                //rect1 is on the left
                if (index1 < index2) {
                    rect1.right = rect1.left + rect2Width;
                    rect2.left = rect1.right + currentGapBetweenSlotsX;
                    rect2.right = rect2.left + rect1Width;
                } else { //rect2 is on the left
                    rect2.right = rect2.left + rect1Width;
                    rect1.left = rect2.right + currentGapBetweenSlotsX;
                    rect1.right = rect1.left + rect2Width;
                }
            } else { //Rects are being moved vertically
                //rect1 is on top
                if (index1 < index2) {
                    rect1.bottom = rect1.top + rect2Height;
                    rect2.top = rect1.bottom + currentGapBetweenSlotsY;
                    rect2.bottom = rect2.top + rect1Height;
                } else { //rect2 is on top
                    rect2.bottom = rect2.top + rect1Height;
                    rect1.top = rect2.bottom + currentGapBetweenSlotsY;
                    rect1.bottom = rect1.top + rect2Height;
                }
            }
        }
    }

    //### DraggableViewTouchHandler ###
    @Override
    public void childTouchesStarted(final int childID) {
        if(slotIDIsValid(childID)) {
            draggingView = views.get(childID);
            draggingView.bringToFront();

            draggingChildAccessoryViewContainer = draggingView.getAccessoryViewContainer();
            if(draggingChildAccessoryViewContainer != null) {
                draggingChildAccessoryViewContainer.bringViewsToFront(); //Make sure all of the accessoryviews are drawn on top of all other views
                draggingChildAccessoryViewContainer.setTopLeftPointsFromPositions(); //Initializes current top left point
            }
            draggingChildX = (int) draggingView.getX();
            draggingChildY = (int) draggingView.getY();
            viewIsDragging = true;
        } else {
            Log.d("PositionManager", "!!!Invalid childID passed to PositionManager.childTouchesStarted!!!");
        }
    }
}
