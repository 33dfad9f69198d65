package com.galdaria.androidcommon.sam_uicommon;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Map;

public class PositionManager extends FrameLayout implements PositionManagementInterface {

    /* *********************************************************************************************
     *      DATA SECTION *****************************************************************************
     * *********************************************************************************************/

    public static final float CONNECTOR_LINE_INPUT_PERCENTAGE_OF_SLOT = 0.25F;
    public static final float CONNECTOR_LINE_OUTPUT_PERCENTAGE_OF_SLOT = 0.75F;
    public static final int DEFAULT_CHILD_SIZE = 40;
    public static final int DRAGGABLE_VIEW_ID_OFFSET = 100;
    /* slot index used when a child should be placed in a newly created slot */
    public static final int NEW_SLOT_INDEX = -1;
    public static final int NOT_WITHIN_SLOT = -2;
    public static final int NO_DRAG_BOUNDARY = -3;
    public static final int NO_SELECTED_CHILD = -4;
    public ChildStateChangeInterface childStateChangeInterface;
    public String positionManagerID = "";
    private ArrayList<Rect> slots = null;
    private ArrayList<Rect> animationHelperSlots = null;
    private ArrayList<DraggableView> views = null;
    private ArrayList<DropLocationView> dropLocationViews = null;
    private ScrollView verticalScrollView = null;
    private HorizontalScrollView horizontalScrollView = null;
    private RelativeLayout contentView = null;
    private LayoutTransition contentViewTransition = null;
    private long animationDurSiblingAutoPositionDuringDrag = 230L;
    private long animationDurViewPositionOnDragEnd = 230L;
    private long animationDurViewMovedProgrammatically = 415L;
    private long animationDurViewDeleted = 230L;
    private long animationDurNewChildHighlight = 230L;
    private long animationDurSlotRecalc = 230L;
    private long animationDurIncreaseValue = 10L;
    private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL;
    private AutoPositionSiblingType autoPositionSiblingType = AutoPositionSiblingType.DURING_DRAG;
    private AutoMutatingManagementType autoMutatingManagementType = AutoMutatingManagementType.VALUE_COUNT;
    private SlotArrangementType lastSlotArrangementType = SlotArrangementType.VALUE_COUNT;
    public ResizeParentRequestInterface resizeParentRequestInterface = null;
    private ReorderManagementInterface reorderManagementInterface = null;
    private GridAutoSlotGapSizingType gridAutoSlotGapSizingType = GridAutoSlotGapSizingType.MINIMUM_GAPS;
    private int startingDragBoundary = -3;
    private int endingDragBoundary = -3;
    private int topMarginMin = 0;
    private int topMarginMax = 20;
    private int currentTopMargin = 0;
    private int bottomMarginMin = 0;
    private int bottomMarginMax = 20;
    private int currentBottomMargin = 0;
    private int leftMarginMin = 0;
    private int leftMarginMax = 20;
    private int currentLeftMargin = 0;
    private int rightMarginMin = 0;
    private int rightMarginMax = 20;
    private int currentRightMargin = 0;
    private boolean autoSizeToNonDragDimension = false;
    private boolean lastAutoSizeToNonDragDimensionValue = false;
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
    private boolean autoGrowSelectedSlot = false;
    private DecorationView firstSlotLeadingDecorationView = null;
    private DecorationView lastSlotTrailingDecorationView = null;
    private boolean isConfigured = false;
    private boolean isModifyingPropertiesInConfigurationMethod = false;
    private boolean isAutoMutatingSlots = false;
    private boolean dropLocatorsNeedRecalcForSlotAutoMutation = false;
    private boolean disableAnimations = false;
    private boolean isAddingChildInConfigurationMethod = false;
    private boolean accessoryViewsNeedZOrderUpdate = false;
    private int draggableViewIDAddCount = 0;
    private DraggableView draggingView = null;
    private int draggingChildX = 0;
    private int draggingChildY = 0;
    private Rect draggingChildRect = new Rect(0, 0, 0, 0);
    private DraggableViewAccessoryViewContainer draggingChildAccessoryViewContainer = null;
    private boolean isShowingDropLocationViews = false;
    private int sizedChildSlotID = -2;
    private int selectedChildIndex = -4;
    private boolean viewIsDragging = false;
    private int slotIDAtDragStart = -1;
    private boolean childChangedPositionDuringDrag = false;
    private boolean slotsAreAtMinSize = false;
    private int startingDropLocationViewID = -1;
    float dPI = 1.0F;
    public boolean refreshOnVisible = false;
    private int pageColumnCount = 0;
    private int pageRowCount = 0;
    private ArrayList<Integer> columnLocations = null;
    private ArrayList<Integer> rowLocations = null;
    private int greatestColumnLocation = 0;
    private int greatestRowLocation = 0;
    private ConnectorLineView connectorView = null;
    private ConnectorLineData connectorLineData = null;
    private ValueAnimator valueAnimator = null;

    public PositionManager(Context context) {
        super(context);
    }

    public PositionManager(Context context, AttributeSet set) {
        super(context, set);
    }

    public PositionManager(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    private void setCurrentTopMargin(int topMarginRequest) {
        int startingTopMargin = currentTopMargin;
        if(topMarginRequest < topMarginMin) {
            currentTopMargin = topMarginMin;
        } else if(topMarginRequest > topMarginMax) {
            currentTopMargin = topMarginMax;
        } else {
            currentTopMargin = topMarginRequest;
        }

        if(startingTopMargin != topMarginRequest) {
            disableAnimations = true;
            recalcSlots();
            disableAnimations = false;
        }
    }

    private void setCurrentBottomMargin(int bottomMarginRequest) {
        int startingBottomMargin = currentBottomMargin;
        if(bottomMarginRequest < bottomMarginMin) {
            currentBottomMargin = bottomMarginMin;
        } else if(bottomMarginRequest > bottomMarginMax) {
            currentBottomMargin = bottomMarginMax;
        } else {
            currentBottomMargin = bottomMarginRequest;
        }

        if(startingBottomMargin != bottomMarginRequest) {
            disableAnimations = true;
            recalcSlots();
            disableAnimations = false;
        }
    }

    private void setCurrentLeftMargin(int leftMarginRequest) {
        int startingLeftMargin = currentLeftMargin;
        if(leftMarginRequest < leftMarginMin) {
            currentLeftMargin = leftMarginMin;
        } else if(leftMarginRequest > leftMarginMax) {
            currentLeftMargin = leftMarginMax;
        } else {
            currentLeftMargin = leftMarginRequest;
        }

        if(startingLeftMargin != leftMarginRequest) {
            disableAnimations = true;
            recalcSlots();
            disableAnimations = false;
        }
    }

    private void setCurrentRightMargin(int rightMarginRequest) {
        int startingRightMargin = currentRightMargin;
        if(rightMarginRequest < rightMarginMin) {
            currentRightMargin = rightMarginMin;
        } else if(rightMarginRequest > rightMarginMax) {
            currentRightMargin = rightMarginMax;
        } else {
            currentRightMargin = rightMarginRequest;
        }

        if(startingRightMargin != rightMarginRequest) {
            disableAnimations = true;
            recalcSlots();
            disableAnimations = false;
        }
    }

    private void setCurrentGapBetweenSlotsX(int slotGapXRequest) {
        int startingGapX = currentGapBetweenSlotsX;
        if(slotGapXRequest < minGapBetweenSlotsX) {
            currentGapBetweenSlotsX = minGapBetweenSlotsX;
        } else if(slotGapXRequest > maxGapBetweenSlotsX) {
            currentGapBetweenSlotsX = maxGapBetweenSlotsX;
        } else {
            currentGapBetweenSlotsX = slotGapXRequest;
        }

        if(startingGapX != slotGapXRequest) {
            disableAnimations = true;
            recalcSlots();
            disableAnimations = false;
        }
    }

    private void setCurrentGapBetweenSlotsY(int slotGapYRequest) {
        int startingGapY = currentGapBetweenSlotsY;
        if(slotGapYRequest < minGapBetweenSlotsY) {
            currentGapBetweenSlotsY = minGapBetweenSlotsY;
        } else if(slotGapYRequest > maxGapBetweenSlotsY) {
            currentGapBetweenSlotsY = maxGapBetweenSlotsY;
        } else {
            currentGapBetweenSlotsY = slotGapYRequest;
        }

        if(startingGapY != slotGapYRequest) {
            disableAnimations = true;
            recalcSlots();
            disableAnimations = false;
        }
    }

    private void setCurrentSlotWidth(int slotWidthRequest) {
        int startingSlotWidth = currentSlotWidth;
        if(slotWidthRequest < minSlotWidth) {
            currentSlotWidth = minSlotWidth;
        } else if(slotWidthRequest > maxSlotWidth) {
            currentSlotWidth = maxSlotWidth;
        } else {
            currentSlotWidth = slotWidthRequest;
        }

        if(startingSlotWidth != slotWidthRequest) {
            disableAnimations = true;
            recalcSlots();
            disableAnimations = false;
        }
    }

    private void setCurrentSlotHeight(int slotHeightRequest) {
        int startingSlotHeight = currentSlotHeight;
        if(slotHeightRequest < minSlotHeight) {
            currentSlotHeight = minSlotHeight;
        } else if(slotHeightRequest > maxSlotHeight) {
            currentSlotHeight = maxSlotHeight;
        } else {
            currentSlotHeight = slotHeightRequest;
        }

        if(startingSlotHeight != slotHeightRequest) {
            disableAnimations = true;
            recalcSlots();
            disableAnimations = false;
        }
    }

    public int getSelectedChildIndex() {
        return selectedChildIndex;
    }

    public int getSlotIDAtDragStart() {
        return slotIDAtDragStart;
    }

    private void setPageColumnCount(int columnNumberRequest) {
        int startingColumnCount = pageColumnCount;
        if(columnNumberRequest < 0) {
            pageColumnCount = 0;
        } else {
            pageColumnCount = columnNumberRequest;
        }

        if(startingColumnCount != columnNumberRequest) {
            recalcSlots();
        }
    }

    private void setPageRowCount(int rowNumberRequest) {
        int startingRowCount = pageRowCount;
        if(rowNumberRequest < 0) {
            pageRowCount = 0;
        } else {
            pageRowCount = rowNumberRequest;
        }

        if(startingRowCount != rowNumberRequest) {
            recalcSlots();
        }
    }


    /* *********************************************************************************************
     *      VIEW SECTION ****************************************************************************
     * *********************************************************************************************/

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if(visibility == View.VISIBLE && refreshOnVisible) {
            if(isAutoMutatingSubtype()) {
                mutateSlotProperties();
            } else {
                recalcSlots();
            }
        }
    }

    @Override
    protected void onLayout (boolean n, int l, int t, int r, int b) {
        super.onLayout(n, l, t, r, b);

        if(accessoryViewsNeedZOrderUpdate) {
            bringAllAccessoryViewsToFront();
            accessoryViewsNeedZOrderUpdate = false;
        }

        if(autoSizeToNonDragDimension) {
            recalcDropLocationViews();
        }

        if(n) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            if(autoSizeToNonDragDimension) {
                                disableAnimations = true;
                                recalcSlots(true);
                                disableAnimations = false;
                            }
                            if (isAutoMutatingSubtype() && !isAutoMutatingSlots) {
                                mutateSlotProperties();
                                drawConnectorLine();
                            }
                        }
                    }
            );
        }
    }

    /* *********************************************************************************************
     *      ONE DIMENSION CONFIGURATION SECTION ******************************************************
     * *********************************************************************************************/
    public final boolean configureForOneDimensionalManagement(OneDimensionalPositionManagementType managementType, AutoPositionSiblingType autoPositionSiblingType,
                                                               Point initialXAndYMargins, int slotSpacing, int minSlotWidth, int maxSlotWidth, int minSlotHeight,
                                                               int maxSlotHeight, boolean autoSizeToNonDragDimension, boolean autoGrowSelectedSlot,
                                                               ArrayList<DraggableView> children, ConnectorLineData connectorLineData,
                                                               DecorationView firstSlotLeadingDecorationView, DecorationView lastSlotTrailingDecorationView,
                                                               ReorderManagementInterface reorderManager,
                                                               boolean matchStartAndEndMargins,
                                                               long animDuration_siblingPositionOnDrag,
                                                               long animDuration_viewPositionOnDragEnd,
                                                               long animDuration_viewDeletion,
                                                               long animDuration_viewSelection,
                                                               long animDuration_slotRecalcs,
                                                               long animDuration_viewSizeAdjustments) {
        if(slots == null) {
            slots = new ArrayList<Rect>();
        }

        if(views == null) {
            views = new ArrayList<DraggableView>();
        }

        isModifyingPropertiesInConfigurationMethod = true;

        if(reorderManager != null) {
            this.reorderManagementInterface = reorderManager;
        }

        this.autoGrowSelectedSlot = autoGrowSelectedSlot;

        if(managementType == OneDimensionalPositionManagementType.HORIZONTAL) {
            slotArrangementType = SlotArrangementType.HORIZONTAL;
        } else {
            slotArrangementType = SlotArrangementType.VERTICAL;
        }

        configureScrollAndContentViews();

        this.autoPositionSiblingType = autoPositionSiblingType;
        this.autoMutatingManagementType = AutoMutatingManagementType.VALUE_COUNT;

        topMarginMin = initialXAndYMargins.y;
        topMarginMax = topMarginMin;
        currentTopMargin = topMarginMin;

        leftMarginMin = initialXAndYMargins.x;
        leftMarginMax = leftMarginMin;
        currentLeftMargin = leftMarginMin;

        /* trailing margins either mirror the leading ones or are zero */
        if(matchStartAndEndMargins) {
            bottomMarginMin = topMarginMin;
            bottomMarginMax = bottomMarginMin;
            currentBottomMargin = bottomMarginMin;

            rightMarginMin = leftMarginMin;
            rightMarginMax = rightMarginMin;
            currentRightMargin = rightMarginMin;
        } else {
            bottomMarginMin = 0;
            bottomMarginMax = 0;
            currentBottomMargin = 0;

            rightMarginMin = 0;
            rightMarginMax = 0;
            currentRightMargin = 0;
        }

        minGapBetweenSlotsX = slotSpacing;
        maxGapBetweenSlotsX = slotSpacing;
        currentGapBetweenSlotsX = slotSpacing;

        minGapBetweenSlotsY = slotSpacing;
        maxGapBetweenSlotsY = slotSpacing;
        currentGapBetweenSlotsY = slotSpacing;

        this.minSlotWidth = minSlotWidth;
        this.maxSlotWidth = maxSlotWidth;
        currentSlotWidth = minSlotWidth;

        this.minSlotHeight = minSlotHeight;
        this.maxSlotHeight = maxSlotHeight;
        currentSlotHeight = minSlotHeight;

        this.autoSizeToNonDragDimension = autoSizeToNonDragDimension;

        animationDurSiblingAutoPositionDuringDrag = animDuration_siblingPositionOnDrag;
        animationDurViewPositionOnDragEnd = animDuration_viewPositionOnDragEnd;
        animationDurViewDeleted = animDuration_viewDeletion;
        animationDurNewChildHighlight = animDuration_viewSelection;
        animationDurSlotRecalc = animDuration_slotRecalcs;
        animationDurIncreaseValue = animDuration_viewSizeAdjustments;

        if(connectorView != null) {
            contentView.removeView(connectorView);
            connectorView = null;
        }

        this.connectorLineData = connectorLineData;

        if(connectorLineData != null && connectorLineData.connectorLineType == ConnectorLineType.CONNECT_THROUGH_TOP_OR_LEFT) {
            animationHelperSlots = new ArrayList<Rect>();
        } else {
            animationHelperSlots = null;
        }

        if(firstSlotLeadingDecorationView != null) {
            if(this.firstSlotLeadingDecorationView != null) {
                this.removeView(this.firstSlotLeadingDecorationView);
            }

            this.firstSlotLeadingDecorationView = firstSlotLeadingDecorationView;
            contentView.addView(this.firstSlotLeadingDecorationView);
        } else if(this.firstSlotLeadingDecorationView != null) {
            this.removeView(this.firstSlotLeadingDecorationView);
            this.firstSlotLeadingDecorationView = null;
        }

        if(lastSlotTrailingDecorationView != null) {
            if(this.lastSlotTrailingDecorationView != null) {
                this.removeView(this.lastSlotTrailingDecorationView);
            }

            this.lastSlotTrailingDecorationView = lastSlotTrailingDecorationView;
            contentView.addView(this.lastSlotTrailingDecorationView);
        } else if(this.lastSlotTrailingDecorationView != null) {
            this.removeView(this.lastSlotTrailingDecorationView);
            this.lastSlotTrailingDecorationView = null;
        }

        isModifyingPropertiesInConfigurationMethod = false;

        isConfigured = true;

        if(children != null) {
            removeAllChildren();
            isAddingChildInConfigurationMethod = true;
            for (int i = 0; i < children.size(); i++) {
                manageChild(children.get(i), NEW_SLOT_INDEX, false);
            }

            recalcSlots();
            isAddingChildInConfigurationMethod = false;
        } else {
            recalcSlots();
        }

        return true;
    }

    public enum OneDimensionalPositionManagementType {
        HORIZONTAL,
        VERTICAL,
        VALUE_COUNT
    }

    public enum ConnectorLineType {
        CONNECT_THROUGH_CENTER,
        CONNECT_THROUGH_TOP_OR_LEFT,
        CONNECT_THROUGH_BOTTOM_OR_RIGHT,
    }

    public enum AutoPositionSiblingType {
        DURING_DRAG,
        DURING_DRAG_DROP_BEFORE_OR_AFTER,
        ON_DRAG_END,
        ON_DRAG_END_BEFORE_OR_AFTER,
        VALUE_COUNT
    }

    public interface ReorderManagementInterface {
        public abstract DropLocationView dropLocationViewForSlotNumber(int slotNumber, boolean forBeginning);
        public abstract boolean viewCanBeDragged(Map<String, String> propertySet);
        public abstract boolean dropLocationsDefineDragBoundariesForChildWithPropertyMap(Map<String, String> propertySet);
        public abstract ArrayList<Boolean> dropLocationViewStatesForPropertySet(Map<String, String> propertySet,
                                                                                        int slotNumber);
        public abstract int alternateIndexForChildWithPropertyMap(Map<String, String> propertySet);
        public abstract void childWithPropertyMapMoved(Map<String, String> oldPropertySet, int oldIndex,
                                                       int newIndex, Map<String, String> newPropertySet);
    }

    public enum AutoMutatingManagementType {
        AUTO_MUTATING_HORIZONTAL,
        AUTO_MUTATING_VERTICAL,
        VALUE_COUNT
    }

    public enum GridAutoSlotGapSizingType {
        MINIMUM_GAPS,
        EVEN_SLOT_DISTRIBUTION,
        VALUE_COUNT
    }

    enum SlotArrangementType {
        HORIZONTAL,
        VERTICAL,
        GRID_VERTICAL_SCROLL,
        GRID_HORIZONTAL_SCROLL,
        VALUE_COUNT
    }

    public interface ResizeParentRequestInterface {
        public abstract ResizeRequestReturnData resizeViewIfPossible(int sizeRequest, boolean forHeight, int requester);
        public static class ResizeRequestReturnData {
            public ResizeRequestSuccess successCode;
            public int newSize;

            public ResizeRequestReturnData(ResizeRequestSuccess successCode, int newSize) {
                this.successCode = successCode;
                this.newSize = newSize;
            }
        }

        public static enum ResizeRequestSuccess {
            SUCCEEDED,
            FAILED
        }
    }

    public interface ChildStateChangeInterface {
        public abstract void childSelected(int index);
        public abstract void childInteractionEnded(int index, int slotAssignment, Map<String, String> styleMap, Map<String, String> contentMap);
        public abstract void willMaximizeChild(int index);
        public abstract void willMinimizeChild(int index);
    }
}
