package com.galdaria.androidcommon.sam_uicommon;

import android.animation.LayoutTransition;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Map;

public class PositionManager extends FrameLayout implements PositionManagementInterface {
    enum SlotArrangementType {
        HORIZONTAL,
        VERTICAL,
        GRID_VERTICAL_SCROLL,
        GRID_HORIZONTAL_SCROLL,
        VALUE_COUNT
    }
    public enum AutoPositionSiblingType {
        DURING_DRAG,
        DURING_DRAG_DROP_BEFORE_OR_AFTER,
        ON_DRAG_END,
        ON_DRAG_END_BEFORE_OR_AFTER,
        VALUE_COUNT
    }
    public enum GridAutoSlotGapSizingType {
        MINIMUM_GAPS,
        EVEN_SLOT_DISTRIBUTION,
        VALUE_COUNT
    }
    public enum AutoMutatingManagementType {
        AUTO_MUTATING_HORIZONTAL,
        AUTO_MUTATING_VERTICAL,
        VALUE_COUNT
    }
    public enum GridPositionManagementType {
        GRID_VERITCAL_SCROLL,
        GRID_HORIZONTAL_SCROLL,
        VALUE_COUNT
    }
    public interface ReorderManagementInterface {
        void childWithPropertyMapMoved(Map<String, String> propertyMap, int oldIndexOfChild, int newIndexOfChild, Map<String, String> propertyMapOfChildPreviouslyAtNewIndex);
        boolean dropLocationsDefineDragBoundariesForChildWithPropertyMap(Map<String, String> propertyMap);
        ArrayList<Boolean> dropLocationViewStatesForPropertySet(Map<String, String> propertyMap, int index);
        int alternateIndexForChildWithPropertyMap(Map<String, String> propertyMap);
        DropLocationView dropLocationViewForSlotNumber(int slotNumber, boolean placeViewToLeftOfSlotNumber);
        boolean viewCanBeDragged(Map<String, String> propertyMap);
    }
    public interface ResizeParentRequestInterface {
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

        ResizeRequestReturnData resizeViewIfPossible(int idOfRequestingView, boolean heightAdjustment, int newSize);
    }
    private ArrayList<Rect> slots = null;
    private ArrayList<Rect> animationHelperSlots = null;
    private ArrayList<DraggableView> views = null;
    private ScrollView verticalScrollView = null;
    private HorizontalScrollView horizontalScrollView = null;
    private RelativeLayout contentView = null;

    private long animationDurSiblingAutoPositionDuringDrag = 230; // units = ms
    private long animationDurViewPositionOnDragEnd = 230; // units = ms
    private long animationDurViewDeleted = 230; // units = ms
    private long animationDurNewChildHighlight = 230; // units = ms
    private long animationDurSlotRecalc = 230; // units = ms
    private long animationDurIncreaseValue = 10; // units = ms

    private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL;
    private AutoPositionSiblingType autoPositionSiblingType = AutoPositionSiblingType.DURING_DRAG;
    private AutoMutatingManagementType autoMutatingManagementType = AutoMutatingManagementType.VALUE_COUNT;
    public ResizeParentRequestInterface resizeParentRequestInterface = null;
    private ReorderManagementInterface reorderManagementInterface = null;
    private GridAutoSlotGapSizingType gridAutoSlotGapSizingType = GridAutoSlotGapSizingType.MINIMUM_GAPS;

    private int topMarginMin = 0;
    private int topMarginMax = 20;
    private int currentTopMargin = topMarginMin;
    private int bottomMarginMin = 0;
    private int bottomMarginMax = 20;
    private int currentBottomMargin = bottomMarginMin;
    private int leftMarginMin = 0;
    private int leftMarginMax = 20;
    private int currentLeftMargin = leftMarginMin;
    private int rightMarginMin = 0;
    private int rightMarginMax = 20;
    private int currentRightMargin = rightMarginMin;

    private boolean autoSizeToNonDragDimension = false;

    private int minGapBetweenSlotsX = 0;
    private int maxGapBetweenSlotsX = 0;
    private int currentGapBetweenSlotsX = 0;
    private int minGapBetweenSlotsY = 0;
    private int maxGapBetweenSlotsY = 0;
    private int currentGapBetweenSlotsY = 0;

    private int minSlotWidth = 0;
    private int maxSlotWidth = 0;
    private int currentSlotWidth = 0;
    private int minSlotHeight = 0;
    private int maxSlotHeight = 0;
    private int currentSlotHeight = 0;

    private DecorationView firstSlotLeadingDecorationView = null;
    private DecorationView lastSlotTrailingDecorationView = null;

    private boolean isConfigured = false;
    private boolean isModifyingPropertiesInConfigurationMethod = false;
    private boolean isAddingChildInConfigurationMethod = false;

    private int pageColumnCount = 0;
    private int pageRowCount = 0;
    private ArrayList<Integer> columnLocations = null;
    private ArrayList<Integer> rowLocations = null;

    private ConnectorLineView connectorView = null;
    private ConnectorLineData connectorLineData = null;

    public final boolean configureForGridManagement(GridPositionManagementType positionType, AutoPositionSiblingType autoPositionType, Point margins, int minColumnGap, int maxColumnGap, int minRowGap, int maxRowGap, int minSlotWidth, int maxSlotWidth, int minSlotHeight, int maxSlotHeight, int rowCount, int columnCount, ArrayList<DraggableView> childrenToManage, ConnectorLineData connectorLineData, DecorationView firstSlotLeadingDecorationView, DecorationView lastSlotTrailingDecorationView, ReorderManagementInterface reorderManagementInterface, long animationDurSiblingAutoPositionDuringDrag, long animationDurViewPositionOnDragEnd, long animationDurViewDeleted, long animationDurNewChildHighlight, long animationDurSlotRecalc, long animationDurIncreaseValue) {
        if(slots == null) {
            slots = new ArrayList<Rect>();
        }
        if(views == null) {
            views = new ArrayList<DraggableView>();
        }
        this.isModifyingPropertiesInConfigurationMethod = true;

        columnLocations = new ArrayList<Integer>();
        rowLocations = new ArrayList<Integer>();

        if(positionType == GridPositionManagementType.GRID_HORIZONTAL_SCROLL) {
            slotArrangementType = SlotArrangementType.GRID_HORIZONTAL_SCROLL;
        }
        else { // either VERITCAL_SCROLL, or an invalid or null passed in value
            slotArrangementType = SlotArrangementType.GRID_VERTICAL_SCROLL;
        }
        configureScrollAndContentViews();

        if(reorderManagementInterface != null) {
            this.reorderManagementInterface = reorderManagementInterface;
        }

        this.autoPositionSiblingType = autoPositionType;
        this.autoMutatingManagementType = AutoMutatingManagementType.VALUE_COUNT;

        topMarginMax = margins.y;
        leftMarginMax = margins.x;

        currentTopMargin = topMarginMax;
        currentLeftMargin = leftMarginMax;

        this.minGapBetweenSlotsX = minColumnGap;
        this.maxGapBetweenSlotsX = maxColumnGap;
        this.minGapBetweenSlotsY = minRowGap;
        this.maxGapBetweenSlotsY = maxRowGap;
        currentGapBetweenSlotsX = minGapBetweenSlotsX;
        currentGapBetweenSlotsY = minGapBetweenSlotsY;

        this.minSlotWidth = minSlotWidth;
        this.maxSlotWidth = maxSlotWidth;
        currentSlotWidth = this.minSlotWidth;
        this.minSlotHeight = minSlotHeight;
        this.maxSlotHeight = maxSlotHeight;
        currentSlotHeight = this.minSlotWidth;

        this.pageColumnCount = columnCount;
        calcColumnLocations();
        this.pageRowCount = rowCount;
        calcRowLocations();

        this.autoSizeToNonDragDimension = false;

        // set animation times
        this.animationDurSiblingAutoPositionDuringDrag = animationDurSiblingAutoPositionDuringDrag;
        this.animationDurViewPositionOnDragEnd = animationDurViewPositionOnDragEnd;
        this.animationDurViewDeleted = animationDurViewDeleted;
        this.animationDurNewChildHighlight = animationDurNewChildHighlight;
        this.animationDurSlotRecalc = animationDurSlotRecalc;
        this.animationDurIncreaseValue = animationDurIncreaseValue;

        if(connectorView != null) {
            contentView.removeView(connectorView);
            connectorView = null;
        }
        this.connectorLineData = connectorLineData;

        animationHelperSlots = null;

        if(firstSlotLeadingDecorationView != null) {
            if(this.firstSlotLeadingDecorationView != null) {
                removeView(this.firstSlotLeadingDecorationView);
            }
            this.firstSlotLeadingDecorationView = firstSlotLeadingDecorationView;
            contentView.addView(firstSlotLeadingDecorationView);
        }
        else if(this.firstSlotLeadingDecorationView != null) {
            removeView(this.firstSlotLeadingDecorationView);
            this.firstSlotLeadingDecorationView = null;
        }

        if(lastSlotTrailingDecorationView != null) {
            if(this.lastSlotTrailingDecorationView != null) {
                removeView(this.lastSlotTrailingDecorationView);
            }
            this.lastSlotTrailingDecorationView = lastSlotTrailingDecorationView;
            contentView.addView(lastSlotTrailingDecorationView);
        }
        else if(this.lastSlotTrailingDecorationView != null) {
            removeView(this.lastSlotTrailingDecorationView);
            this.lastSlotTrailingDecorationView = null;
        }

        this.isModifyingPropertiesInConfigurationMethod = false;

        if(childrenToManage != null) {
            removeAllChildren();

            isAddingChildInConfigurationMethod = true;
            for(int i = 0; i < childrenToManage.size(); i++) {
                manageChild(childrenToManage.get(i), -1, false);
            }
            recalcSlots();
            isAddingChildInConfigurationMethod = false;
        }
        else {
            recalcSlots();
        }
        isConfigured = true;

        return true;
    }

    public final boolean configureForAutoMutatingManagement(AutoMutatingManagementType direction, AutoPositionSiblingType autoPositionType, int minLeftMargin, int maxLeftMargin, int minTopMargin, int maxTopMargin, int minRightMargin, int maxRightMargin, int minBottomMargin, int maxBottomMargin, int minGapBetweenSlotsX, int maxGapBetweenSlotsX, int minGapBetweenSlotsY, int maxGapBetweenSlotsY, int minSlotWidth, int maxSlotWidth, int minSlotHeight, int maxSlotHeight, GridAutoSlotGapSizingType slotGapSizingType, ResizeParentRequestInterface resizeParentRequestInterface, ArrayList<DraggableView> childrenToManage, ConnectorLineData connectorLineData, DecorationView firstSlotLeadingDecorationView, DecorationView lastSlotTrailingDecorationView, ReorderManagementInterface reorderManagementInterface, long animationDurSiblingAutoPositionDuringDrag, long animationDurViewPositionOnDragEnd, long animationDurViewDeleted, long animationDurNewChildHighlight, long animationDurSlotRecalc, long animationDurIncreaseValue) {
        if(slots == null) {
            slots = new ArrayList<Rect>();
        }
        if(views == null) {
            views = new ArrayList<DraggableView>();
        }
        this.isModifyingPropertiesInConfigurationMethod = true;

        columnLocations = new ArrayList<Integer>();
        rowLocations = new ArrayList<Integer>();

        if(direction == AutoMutatingManagementType.AUTO_MUTATING_HORIZONTAL) {
            slotArrangementType = SlotArrangementType.VERTICAL;
        }
        else if(direction == AutoMutatingManagementType.AUTO_MUTATING_VERTICAL) {
            slotArrangementType = SlotArrangementType.HORIZONTAL;
        }
        else {
            Log.d("PositionManager", "!!!Invalid AutoMutatingManagementType passed to SAMPositionManager.configureForAutoMutatingManagement!!!");
            this.isModifyingPropertiesInConfigurationMethod = false;
            return false;
        }
        autoMutatingManagementType = direction;
        gridAutoSlotGapSizingType = slotGapSizingType;
        configureScrollAndContentViews();

        if(reorderManagementInterface != null) {
            this.reorderManagementInterface = reorderManagementInterface;
        }
        if(resizeParentRequestInterface != null) {
            this.resizeParentRequestInterface = resizeParentRequestInterface;
        }

        this.autoPositionSiblingType = autoPositionType;

        topMarginMin = minTopMargin;
        topMarginMax = maxTopMargin;
        currentTopMargin = topMarginMin;
        bottomMarginMin = minBottomMargin;
        bottomMarginMax = maxBottomMargin;
        currentBottomMargin = bottomMarginMin;
        leftMarginMin = minLeftMargin;
        leftMarginMax = maxLeftMargin;
        currentLeftMargin = leftMarginMin;
        rightMarginMin = minRightMargin;
        rightMarginMax = maxRightMargin;
        currentRightMargin = rightMarginMin;

        this.minGapBetweenSlotsX = minGapBetweenSlotsX;
        this.maxGapBetweenSlotsX = maxGapBetweenSlotsX;
        this.minGapBetweenSlotsY = minGapBetweenSlotsY;
        this.maxGapBetweenSlotsY = maxGapBetweenSlotsY;
        currentGapBetweenSlotsX = minGapBetweenSlotsX;
        currentGapBetweenSlotsY = minGapBetweenSlotsY;

        this.minSlotWidth = minSlotWidth;
        this.maxSlotWidth = maxSlotWidth;
        currentSlotWidth = this.maxSlotWidth;
        this.minSlotHeight = minSlotHeight;
        this.maxSlotHeight = maxSlotHeight;
        this.maxSlotHeight = maxSlotHeight;
        currentSlotHeight = this.minSlotHeight;
        this.autoSizeToNonDragDimension = false;

        // set animation times
        this.animationDurSiblingAutoPositionDuringDrag = animationDurSiblingAutoPositionDuringDrag;
        this.animationDurViewPositionOnDragEnd = animationDurViewPositionOnDragEnd;
        this.animationDurViewDeleted = animationDurViewDeleted;
        this.animationDurNewChildHighlight = animationDurNewChildHighlight;
        this.animationDurSlotRecalc = animationDurSlotRecalc;
        this.animationDurIncreaseValue = animationDurIncreaseValue;

        this.isModifyingPropertiesInConfigurationMethod = false;

        if(connectorView != null) {
            contentView.removeView(connectorView);
            connectorView = null;
        }
        this.connectorLineData = connectorLineData;

        animationHelperSlots = null;

        if(firstSlotLeadingDecorationView != null) {
            if(this.firstSlotLeadingDecorationView != null) {
                removeView(this.firstSlotLeadingDecorationView);
            }
            this.firstSlotLeadingDecorationView = firstSlotLeadingDecorationView;
            contentView.addView(firstSlotLeadingDecorationView);
        }
        else if(this.firstSlotLeadingDecorationView != null) {
            removeView(this.firstSlotLeadingDecorationView);
            this.firstSlotLeadingDecorationView = null;
        }

        if(lastSlotTrailingDecorationView != null) {
            if(this.lastSlotTrailingDecorationView != null) {
                contentView.removeView(this.lastSlotTrailingDecorationView);
            }
            this.lastSlotTrailingDecorationView = lastSlotTrailingDecorationView;
            contentView.addView(this.lastSlotTrailingDecorationView);
        }
        else if(this.lastSlotTrailingDecorationView != null) {
            contentView.removeView(this.lastSlotTrailingDecorationView);
            this.lastSlotTrailingDecorationView = null;
        }

        isConfigured = true;

        if(childrenToManage != null) {
            removeAllChildren();

            isAddingChildInConfigurationMethod = true;
            for(int i = 0; i < childrenToManage.size(); i++) {
                manageChild(childrenToManage.get(i), -1, false);
            }
        }

        mutateSlotProperties();
        recalcSlots();
        isAddingChildInConfigurationMethod = false;
        return true;
    }

    private void configureScrollAndContentViews() {
        if(scrollsHorizontally() && horizontalScrollView != null && contentView != null) {
            return;
        }
        if(!scrollsHorizontally() && verticalScrollView != null && contentView != null) {
            return;
        }

        // create a view if necessary, or alter its properties based on what type of view it is
        if(scrollsHorizontally() && horizontalScrollView == null) {
            horizontalScrollView = new HorizontalScrollView(getContext());
            horizontalScrollView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        else if(!scrollsHorizontally() && verticalScrollView == null) {
            verticalScrollView = new ScrollView(getContext());
            verticalScrollView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        // set the scroll view, or make sure that the scroll direction is correct along with the contentView parameters
        if(scrollsHorizontally()) {
            if(contentView != null) {
                if(verticalScrollView != null) {
                    verticalScrollView.removeView(contentView);
                }
            }
            else {
                contentView = new RelativeLayout(horizontalScrollView.getContext());
                contentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                addContentViewLayoutTransition();
            }
            verticalScrollView = null;

            LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(horizontalScrollView, scrollParams);
            LayoutParams contentParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            horizontalScrollView.addView(contentView, contentParams);
        }
        else {
            if(contentView != null) {
                if(horizontalScrollView != null) {
                    horizontalScrollView.removeView(contentView);
                }
            }
            else {
                contentView = new RelativeLayout(verticalScrollView.getContext());
                contentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                addContentViewLayoutTransition();
            }
            horizontalScrollView = null;

            LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(verticalScrollView, scrollParams);
            LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            verticalScrollView.addView(contentView, contentParams);
        }
    }
    private void addContentViewLayoutTransition() {
        //setting up our animated LayoutTransition
        contentViewTransition = new LayoutTransition();
        contentViewTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        contentViewTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        contentViewTransition.disableTransitionType(LayoutTransition.APPEARING);
        contentViewTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        contentViewTransition.disableTransitionType(LayoutTransition.CHANGING);
        contentView.setLayoutTransition(contentViewTransition);
        contentViewTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }
            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                contentViewTransition.disableTransitionType(LayoutTransition.CHANGING);

                if(sizedChildSlotID >= 0) {
                    if(slotIDIsValid(sizedChildSlotID)) {
                        // scroll the highlighted view into view
                        scrollContentViewIfChildViewObscured(slots.get(sizedChildSlotID));
                    }
                    sizedChildSlotID = -2;
                }
            }
        });
    }
}
