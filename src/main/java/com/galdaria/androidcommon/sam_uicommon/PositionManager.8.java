package com.galdaria.androidcommon.sam_uicommon;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class PositionManager extends FrameLayout implements PositionManagementInterface {

    enum SlotArrangementType {
        HORIZONTAL,
        VERTICAL,
        GRID_VERTICAL_SCROLL,
        GRID_HORIZONTAL_SCROLL,
        VALUE_COUNT
    }

    public enum AutoMutatingManagementType {
        AUTO_MUTATING_HORIZONTAL,
        AUTO_MUTATING_VERTICAL,
        VALUE_COUNT
    }

    public interface ResizeParentRequestInterface {

        /**
         * asks the parent to resize the view, either vertically or horizontally
         *
         * @param newSizeWithAdjustment
         * @param isVertAdj
         * @param contentScreenSizeClass
         * @return  whether the resize succeeded, and the new size
         */
        ResizeRequestReturnData resizeViewIfPossible(int newSizeWithAdjustment, boolean isVertAdj, int contentScreenSizeClass);

        class ResizeRequestReturnData {
            public ResizeRequestSuccess successCode;

            public int newSize;

            public ResizeRequestReturnData(ResizeRequestSuccess successCode, int newSize) {
                this.successCode = successCode;
                this.newSize = newSize;
            }
        }

        enum ResizeRequestSuccess {
            SUCCEEDED,
            FAILED
        }
    }

    //-------------------------------------------
    // slot position management

    private ArrayList<Rect> slots = null;       // the rectangles representing each slot

    private long animationDurSlotRecalc = 230;


    // arrangement
    private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL;
    private AutoMutatingManagementType autoMutatingManagementType = AutoMutatingManagementType.VALUE_COUNT;
    public ResizeParentRequestInterface resizeParentRequestInterface = null;

    // page size definitions and current values
    private int topMarginMin = 0;
    private int topMarginMax = 20;
    private int currentTopMargin = 0;
    private int bottomMarginMin = 0;
    private int bottomMarginMax = 20;
    private int currentBottomMargin = 0;

    private int leftMarginMin = 0;
    private int leftMarginMax = 20;
    private int currentLeftMargin = 0;
    private int rightMarginMin= 0;
    private int rightMarginMax = 20;
    private int currentRightMargin = 0;

    private int minGapBetweenSlotsX = 0;
    private int currentGapBetweenSlotsX = 0;
    private int minGapBetweenSlotsY = 0;
    private int currentGapBetweenSlotsY = 0;

    // Children slot management
    private int currentSlotWidth = 0;        // this is an internal number that shows what the most recent
    private int currentSlotHeight = 0;        // calculated slot dimension is so that the proper number of
    // slots fit into our possible slot dimensions - not necessarily the  width and height of the actual slvs
    private boolean isAutoMutatingSlots = false;       // this is set during switching back and forth between horizontal slot arrangements and scrolling grid arrangements
    private boolean dropLocatorsNeedRecalcForSlotAutoMutation = false;

    private boolean disableAnimations = false;
    private int pageColumnCount = 0;                                // how many columns there are
    private int pageRowCount = 0;                                   // how many rows there are

    /**
     * adapts the margins, gaps and slot arrangement to the space that is currently available
     */
    private void mutateSlotProperties() {
        if (slots.size() == 0) {
            return;
        }

        if (!isAutoMutatingSubtype()) {                      // precondition check - should never get here with incorrect setting
            Log.d("PositionManager", "!!!PositionManager.mutateSlots called when there is no autoMutating slot arrangement subtype!!!");
            return;
        }

        isAutoMutatingSlots = true;                 // set while the slot properties are being mutated

        boolean needsRecalc = false;
        int parentWidth = getWidth();
        int parentHeight = getHeight();

        SlotsFitResult slotsFitResult;          // used in several places
        int desiredSize;
        ResizeParentRequestInterface.ResizeRequestReturnData resizeReturnDat;

        int contentScreenSizeClass = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        int savedPageRowCount = pageRowCount;
        int savedPageColCount = pageColumnCount;
        SlotArrangementType savedSlotArrangementType = slotArrangementType;

        if (autoMutatingManagementType == AutoMutatingManagementType.AUTO_MUTATING_VERTICAL) {
            slotsFitResult = allSlotsFitHorizontallyAtMinGapSize(parentWidth, false);

            if (slotsFitResult.doesFit) {
                // in this branch, the slotSlotArrangement needs to change to horizontal, and the left and right
                // margins go to their max values
                setCurrentLeftMargin(leftMarginMax);
                setCurrentRightMargin(rightMarginMax);
                slotArrangementType = SlotArrangementType.HORIZONTAL;
                calcCurrentSlotGapXForAvailableSpace(parentWidth);
                needsRecalc = true;
                desiredSize = slots.get(0).top + currentSlotHeight + currentBottomMargin;
                    // let the slot height determine the height of the view
                if (resizeParentRequestInterface != null) {
                    resizeReturnDat =
                            resizeParentRequestInterface.resizeViewIfPossible(desiredSize, true, contentScreenSizeClass);
                }
            }
            else {
                // see if the slots fit if different horizontal margins are added
                slotsFitResult = allSlotsFitHorizontallyAtMinGapSize(parentWidth, true);
                if (slotsFitResult.doesFit) {
                    // in this branch, the slotSlotArrangement does not change, and the horizontal margins will
                    // change between their min and max values
                    calcCurrentHorizontalMarginSizesWithExtraSpace(slotsFitResult.neededOrExtraSpace);
                    calcCurrentSlotGapXForAvailableSpace(parentWidth);
                    needsRecalc = true;
                }
                else {
                    // the slots defintely do not fit in the current arrangement.. see if we need to change the
                    // arrangement and resize the main view.
                    setCurrentLeftMargin(leftMarginMin);
                    setCurrentRightMargin(rightMarginMin);
                    // a vertically scrolling grid is the fallback


                    if (slotArrangementType == SlotArrangementType.HORIZONTAL) {
                        if (resizeParentRequestInterface != null) {
                            resizeReturnDat = resizeParentRequestInterface.resizeViewIfPossible(parentWidth + slotsFitResult.neededOrExtraSpace, false, contentScreenSizeClass);

                            if (resizeReturnDat.successCode == ResizeParentRequestInterface.ResizeRequestSuccess.SUCCEEDED) {
                                // now that the view has been resized, set the gap size
                                calcCurrentSlotGapXForAvailableSpace(resizeReturnDat.newSize);
                                needsRecalc = true;

                                // now that all the other arrangement properties are set, size the height so no scrolling occurs
                                desiredSize = currentSlotHeight + currentTopMargin + currentBottomMargin;
                                resizeReturnDat = resizeParentRequestInterface.resizeViewIfPossible(desiredSize, true, contentScreenSizeClass);

                            }
                            else if (resizeReturnDat.successCode == ResizeParentRequestInterface.ResizeRequestSuccess.FAILED) {
                                // we could not get the space we needed for the resize - so calc a vertical grid scrolling layout that will fit in the available space
                                int numCols = calcColumnCountForAvailableSpace(resizeReturnDat.newSize);
                                setPageColumnCount((numCols == 0 ? numCols + 1 : numCols));
                                calcCurrentSlotGapXForAvailableSpace(resizeReturnDat.newSize);

                                calcColumnLocations();

                                slotArrangementType = SlotArrangementType.GRID_VERTICAL_SCROLL;

                                isAutoMutatingSlots = false;                  // set here because we are calling recalcSlots() and we are not in auto-mutation at that point

                                recalcSlots();

                                desiredSize = slots.get(slots.size() - 1).bottom + currentBottomMargin;
                                resizeReturnDat = resizeParentRequestInterface.resizeViewIfPossible(desiredSize, true, contentScreenSizeClass);

                                // set needs recalc so the slots get moved to their final positions
                                needsRecalc = true;
                            }
                        }
                    }
                    else {
                        if (slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) {
                            // calc the column count - if it changed then we need to set the needsRecalc to true and recalc the columns, otherwise there is no real change in the arrangement
                            int currentColCount = pageColumnCount;
                            int newColCount = calcColumnCountForAvailableSpace(parentWidth);

                            if (newColCount == slots.size()) {
                                slotArrangementType = SlotArrangementType.HORIZONTAL;
                                needsRecalc = true;
                            }
                            else if (newColCount != currentColCount) {
                                if (newColCount > 1) {
                                    setPageColumnCount(newColCount);
                                } else {
                                    setPageColumnCount(1);
                                }

                                calcColumnLocations();
                                needsRecalc = true;
                            }

                            calcCurrentSlotGapXForAvailableSpace(parentWidth);      // the gap size could have shrunk since we last fell back to a vertical grid arrangement

                            isAutoMutatingSlots = false;                  // set here because we are calling recalcSlots() and we are not in auto-mutation at that point

                            disableAnimations = true;
                            recalcSlots();
                            disableAnimations = false;

                            desiredSize = slots.get(slots.size() - 1).bottom + currentBottomMargin;
                            if (resizeParentRequestInterface != null) {
                                resizeReturnDat =
                                        resizeParentRequestInterface.resizeViewIfPossible(desiredSize, true, contentScreenSizeClass);
                            }
                        }
                    }
                }
            }
        }
        else if (autoMutatingManagementType == AutoMutatingManagementType.AUTO_MUTATING_HORIZONTAL) {
            // we either are vertical Slot ArrangementType, or could change to it, there should never already exist a vertical grid form when this is the setting
            slotsFitResult = allSlotsFitVerticallyAtMinGapSize(parentHeight, false);

            if (slotsFitResult.doesFit) {
                // in this branch, the slotSlotArrangement can stay the same, the margins all switch to
                // their max values and the main gap calculated
                setCurrentTopMargin(topMarginMax);
                setCurrentBottomMargin(bottomMarginMax);
                calcCurrentSlotGapYForAvailableSpace(parentHeight);

                needsRecalc = true;
            }
            else {
                // this is the case where the slots do not fit at minimum sizes - so see if they fit if different margins and main gap sizes are added
                slotsFitResult = allSlotsFitVerticallyAtMinGapSize(parentHeight, true);
                if (slotsFitResult.doesFit) {
                    // in this branch, the slotSlotArrangement remains vertical but the margins change
                    calcCurrentVerticalMarginSizesWithExtraSpace(slotsFitResult.neededOrExtraSpace);
                        // we should only recalculate the margins involved here, and this call does them all
                    calcCurrentSlotGapYForAvailableSpace(parentHeight);
                    needsRecalc = true;

                }
                else {
                    setCurrentTopMargin(topMarginMin);
                    setCurrentBottomMargin(bottomMarginMin);

                    if (slotArrangementType == SlotArrangementType.VERTICAL) {
                        // check again with the minimum margins now set
                        slotsFitResult = this.allSlotsFitVerticallyAtMinGapSize(parentHeight, false);
                        if (slotsFitResult.doesFit) {
                            // the slots fit in the parent, only adjust the parent's width to the slot width
                            int desiredParentWidth = currentSlotWidth + currentLeftMargin + currentRightMargin;
                            if (parentWidth != desiredParentWidth) {
                                if (resizeParentRequestInterface != null) {
                                    resizeReturnDat = resizeParentRequestInterface.resizeViewIfPossible(parentWidth - desiredParentWidth, false, contentScreenSizeClass);
                                }
                            }
                        } else {
                            // this is the case where the vertical slotSlotArrangement does not fit in
                            // the space given its minimum margins, see if we can try to resize our parent again
                            if (resizeParentRequestInterface != null) {
                                resizeReturnDat =
                                        resizeParentRequestInterface
                                                .resizeViewIfPossible(slotsFitResult.neededOrExtraSpace,
                                                    true, contentScreenSizeClass);

                                if (resizeReturnDat.successCode == ResizeParentRequestInterface.ResizeRequestSuccess.SUCCEEDED) {
                                    // now that the view has been resized, set the gap size
                                    calcCurrentSlotGapYForAvailableSpace(resizeReturnDat.newSize);
                                    needsRecalc = true;

                                    // now that all the other arrangement properties are set, adjust the parent's width
                                    desiredSize = currentSlotWidth + currentLeftMargin + currentRightMargin;
                                    if (parentWidth != desiredSize) {
                                        resizeReturnDat =
                                                resizeParentRequestInterface
                                                        .resizeViewIfPossible(parentWidth - desiredSize, false,
                                                                contentScreenSizeClass);
                                    }
                                } else if (resizeReturnDat.successCode == ResizeParentRequestInterface.ResizeRequestSuccess.FAILED) {
                                    // we could not get the space we needed for the resize - so calc a horizontal grid scrolling layout that will fit in the available space
                                    int numRows = calcRowCountForAvailableSpace(parentHeight);
                                    setPageRowCount(numRows == 0 ? numRows + 1 : numRows);
                                            // at least one row is used even if none fits

                                    calcCurrentSlotGapYForAvailableSpace(resizeReturnDat.newSize);

                                    calcRowLocations();

                                    slotArrangementType = SlotArrangementType.GRID_HORIZONTAL_SCROLL;
                                    desiredSize = currentLeftMargin + parentWidth + currentRightMargin;
                                    if (parentWidth != desiredSize) {
                                        resizeReturnDat =
                                                resizeParentRequestInterface
                                                        .resizeViewIfPossible(parentWidth - desiredSize, false,
                                                                contentScreenSizeClass);
                                    }

                                    needsRecalc = true;
                                }
                            }
                        }
                    }
                    else if (slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) {
                        // this is the case where we are already a horiz grid

                        // calc the row count - if it changed then we need to set the needsRecalc to
                        // true and recalc the rows, otherwise if it is the same, then even though the row
                        // height shrank on this recalc call, there is no real change in the arrangement

                        int currentRowCount = pageRowCount;
                        int newRowCount = calcRowCountForAvailableSpace(parentHeight);
                        if (newRowCount == slots.size()) {
                            slotArrangementType = SlotArrangementType.VERTICAL;
                            calcCurrentSlotGapYForAvailableSpace(parentHeight);
                            needsRecalc = true;
                        }
                        else if (newRowCount != currentRowCount) {
                                // a row count of 0 is raised to 1
                            if (newRowCount > 1) {
                                setPageRowCount(newRowCount);
                            } else {
                                setPageRowCount(1);
                            }

                            calcCurrentSlotGapYForAvailableSpace(parentHeight);
                                // this could have shrunk since we last fell back to a
                                // horizontal grid arrangement

                            calcRowLocations();
                            needsRecalc = true;
                        }

                        // if the parent's width does not match the last slot's right side, then adjust it
                        int desiredParentWidth = slots.get(slots.size()-1).right + currentRightMargin;
                        if (parentWidth != desiredParentWidth) {
                            if (resizeParentRequestInterface != null) {
                                resizeReturnDat =
                                        resizeParentRequestInterface
                                                .resizeViewIfPossible(parentWidth - desiredParentWidth,
                                                        false, contentScreenSizeClass);
                            }
                        }
                    }
                }
            }
        }

        isAutoMutatingSlots = false;                      // set here because we are calling recalcSlots()
        // and we are not in auto-mutation at that point

        if (pageRowCount != savedPageRowCount ||
                pageColumnCount != savedPageColCount ||
                slotArrangementType != savedSlotArrangementType)
        {
            dropLocatorsNeedRecalcForSlotAutoMutation = true;
        }

        if (needsRecalc) {
            sizeContentViewForCurrentSlotsWithDuration(-2, animationDurSlotRecalc);      // sized before the slots are recalculated
            recalcSlots();
        }
    }


    /**
     * checks whether all slots fit horizontally into the given space, given the min gap size
     *
     * @param freeCulturalSpace   - space into which the slots should fit
     * @param doesMargins         - use the min margins instead of the current ones
     * @return - whether or not they fit, and the extra or missing space
     */
    private SlotsFitResult allSlotsFitHorizontallyAtMinGapSize(int freeCulturalSpace, boolean doesMargins) {
        int margins;

        int childCount = slots.size();

        if (doesMargins) {
            margins = leftMarginMin + rightMarginMin;
            margins = margins + (childCount - 1) * minGapBetweenSlotsX;
        }
        else {
            margins = currentLeftMargin + currentRightMargin;
            margins = margins + (childCount - 1) * minGapBetweenSlotsX;
        }

        int availableSpace = freeCulturalSpace - margins;

        int neededSpace = childCount * currentSlotWidth;

        if (neededSpace <= availableSpace) {
            return new SlotsFitResult(true, availableSpace - neededSpace);
        }
        else {
            return new SlotsFitResult(false, neededSpace - availableSpace);
        }

    }

    /**
     * checks whether all slots fit vertically into the given space, given the min gap size
     *
     * @param freeSpace      - space into which the slots should fit
     * @param doesMargins    - use the min margins instead of the current ones
     * @return SlotsFitResult
     */
    private SlotsFitResult allSlotsFitVerticallyAtMinGapSize(int freeSpace, boolean doesMargins) {
        int margins;

        int childCount = slots.size();

        if (doesMargins) {
            margins = topMarginMin + bottomMarginMin;
            margins = margins + (childCount - 1) * minGapBetweenSlotsY;
        }
        else {
            margins = currentTopMargin + currentBottomMargin;
            margins = margins + (childCount - 1) * minGapBetweenSlotsY;
        }

        int availableSpace = freeSpace - margins;

        int neededSpace = childCount * currentSlotHeight;

        if (neededSpace <= availableSpace) {
            return new SlotsFitResult(true, availableSpace - neededSpace);
        }
        else {
            return new SlotsFitResult(false, neededSpace - availableSpace);
        }
    }

    public class SlotsFitResult {
        public SlotsFitResult(boolean doesFit, int neededOrExtraSpace) {
            this.doesFit = doesFit;
            this.neededOrExtraSpace = neededOrExtraSpace;
        }

        /**
         * convenience class for quickly saving values
         */
        public final boolean doesFit;
        public final int neededOrExtraSpace;
    }

    /**
     * just for calculating the current max gap so that
     * the slots fill up the available slot horizontal space
     *
     * @return - whether or not the size actually changed
     */
    private boolean calcCurrentSlotGapXForAvailableSpace(int availableHorizSpace) {
        int slotCount = slots.size();

        if (slotCount == 0) {
            return false;
        }                   // no slots to space out

        if (!isAutoMutatingSubtype()) {                      // precondition check - should never get here with incorrect setting
            Log.d("PositionManager", "!!!PositionManager.calcCurrentSlotGapX called when there is no autoMutating slot arrangement subtype!!!");
            return false;
        }

        boolean didChange = false;

        int availableSpaceForAddingGap = availableHorizSpace - (currentLeftMargin + currentRightMargin);

        int previousGapSize = currentGapBetweenSlotsX;

        if (slotArrangementType == SlotArrangementType.HORIZONTAL) {
            if (slots.size() == 1) {
                setCurrentGapBetweenSlotsX(availableSpaceForAddingGap - currentSlotWidth);
            }
            else if (slots.size() == 2) {
                setCurrentGapBetweenSlotsX((availableSpaceForAddingGap -
                        (currentSlotWidth * 2 )) / 2);
            }
            else {
                // the space left after the slots is divided between the gaps
                setCurrentGapBetweenSlotsX(
                        (availableSpaceForAddingGap -
                                (currentSlotWidth * 2 + (slots.size() - 2) * currentSlotWidth)) /
                                (( slots.size() - 2)  + 1));
            }
        }
        else if (slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) {
            if (pageColumnCount == 1) {
                setCurrentGapBetweenSlotsX(availableSpaceForAddingGap - currentSlotWidth);
            }
            else if (pageColumnCount == 2) {
                setCurrentGapBetweenSlotsX((availableSpaceForAddingGap -
                        (currentSlotWidth * 2 )) / 2);
            }
            else {
                // the space left after the columns is divided between the gaps
                setCurrentGapBetweenSlotsX(
                        (availableSpaceForAddingGap -
                                (currentSlotWidth * 2 + (pageColumnCount - 2) * currentSlotWidth)) /
                                (( pageColumnCount - 2)  + 1));
            }
        }

        if (previousGapSize != currentGapBetweenSlotsX) {
            didChange = true;
        }

        return didChange;
    }

    /**
     * just for calculating the current max gap so that
     * the slots fill up the available slot vertical space
     *
     * @return - whether or not the size actually changed
     */
    private boolean calcCurrentSlotGapYForAvailableSpace(int availableVertSpace) {
        int slotCount = slots.size();

        if (slotCount == 0) {
            return false;
        }                   // no slots to space out

        if (!isAutoMutatingSubtype()) {                      // precondition check - should never get here with incorrect setting
            Log.d("PositionManager", "!!!PositionManager.calcCurrentSlotGapY called when there is no autoMutating slot arrangement subtype!!!");
            return false;
        }

        boolean didChange = false;

        int availableSpaceForAddingGap = availableVertSpace - (currentTopMargin + currentBottomMargin);

        int previousGapSize = currentGapBetweenSlotsY;

        if (slotArrangementType == SlotArrangementType.VERTICAL) {
            if (slots.size() == 1) {
                setCurrentGapBetweenSlotsY(availableSpaceForAddingGap - currentSlotHeight);
            }
            else if (slots.size() == 2) {
                setCurrentGapBetweenSlotsY((availableSpaceForAddingGap -
                        (currentSlotHeight * 2 )) / 2);
            }
            else {
                // the space left after the slots is divided between the gaps
                setCurrentGapBetweenSlotsY(
                        (availableSpaceForAddingGap -
                                (currentSlotHeight * 2 + (slots.size() - 2) * currentSlotHeight)) /
                                (( slots.size() - 2)  + 1));
            }
        }
        else if (slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) {
            if (pageRowCount == 1) {
                setCurrentGapBetweenSlotsY(availableSpaceForAddingGap - currentSlotHeight);
            }
            else if (pageRowCount == 2) {
                setCurrentGapBetweenSlotsY((availableSpaceForAddingGap -
                        (currentSlotHeight * 2 )) / 2);
            }
            else {
                // the space left after the rows is divided between the gaps
                setCurrentGapBetweenSlotsY(
                        (availableSpaceForAddingGap -
                                (currentSlotHeight * 2 + (pageRowCount - 2) * currentSlotHeight)) /
                                (( pageRowCount - 2)  + 1));
            }
        }

        if (previousGapSize != currentGapBetweenSlotsY) {
            didChange = true;
        }

        return didChange;
    }

    /**
     * calc the left and right margins so that they share the extra horizontal space
     *
     * @param horizontalExtraOrMissingSpace - the extra or missing space
     */
    private void calcCurrentHorizontalMarginSizesWithExtraSpace(int horizontalExtraOrMissingSpace) {
        if (horizontalExtraOrMissingSpace == 0) {
            setCurrentLeftMargin(leftMarginMin);
            setCurrentRightMargin(rightMarginMin);
            return;
        }

        int amntEachMarginGetsSpace = horizontalExtraOrMissingSpace / 2;

        boolean leftMarginCanGrowToGoalSize = false;
        boolean rightMarginCanGrowToGoalSize = false;

        leftMarginCanGrowToGoalSize =
                ((leftMarginMin + amntEachMarginGetsSpace) <= leftMarginMax);
        rightMarginCanGrowToGoalSize =
                ((rightMarginMin + amntEachMarginGetsSpace) <= rightMarginMax);

        if (leftMarginCanGrowToGoalSize && rightMarginCanGrowToGoalSize) {
            setCurrentLeftMargin(leftMarginMin + amntEachMarginGetsSpace);
            setCurrentRightMargin(rightMarginMin + amntEachMarginGetsSpace);
        }
        else if (!leftMarginCanGrowToGoalSize) {
            setCurrentLeftMargin(leftMarginMax);
            setCurrentRightMargin(amntEachMarginGetsSpace +
                    (amntEachMarginGetsSpace - (leftMarginMax - leftMarginMin)));
        }
        else {
            setCurrentRightMargin(rightMarginMax);
            setCurrentLeftMargin(amntEachMarginGetsSpace +
                    (amntEachMarginGetsSpace - (rightMarginMax - rightMarginMin)));
        }
    }

    /**
     * calc the top and bottom margins so that they share the extra vertical space
     *
     * @param verticalExtraOrMissingSpace - the extra or missing space
     */
    private void calcCurrentVerticalMarginSizesWithExtraSpace(int verticalExtraOrMissingSpace) {
        if (verticalExtraOrMissingSpace == 0) {
            setCurrentTopMargin(topMarginMin);
            setCurrentBottomMargin(bottomMarginMin);
            return;
        }

        int amntEachMarginGetsSpace = verticalExtraOrMissingSpace / 2;

        boolean topMarginCanGrowToGoalSize = false;
        boolean bottomMarginCanGrowToGoalSize = false;

        topMarginCanGrowToGoalSize =
                ((topMarginMin + amntEachMarginGetsSpace) <= topMarginMax);
        bottomMarginCanGrowToGoalSize =
                ((bottomMarginMin + amntEachMarginGetsSpace) <= bottomMarginMax);

        if (topMarginCanGrowToGoalSize && bottomMarginCanGrowToGoalSize) {
            setCurrentTopMargin(topMarginMin + amntEachMarginGetsSpace);
            setCurrentBottomMargin(bottomMarginMin + amntEachMarginGetsSpace);
        }
        else if (!topMarginCanGrowToGoalSize) {
            setCurrentTopMargin(topMarginMax);
            setCurrentBottomMargin(amntEachMarginGetsSpace +
                (amntEachMarginGetsSpace - (topMarginMax - topMarginMin)));
        }
        else {
            setCurrentBottomMargin(bottomMarginMax);
            setCurrentTopMargin(amntEachMarginGetsSpace +
                (amntEachMarginGetsSpace - (bottomMarginMax - bottomMarginMin)));
        }
    }

}
