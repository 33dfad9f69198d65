/*
 * Lays out draggable child views in computed slot rectangles inside a transparent scroll view, and
 * lets the user reorder them by dragging. One of three configure methods must run first. It fixes
 * the arrangement: a horizontal row, a vertical column, a grid, or an auto-mutating layout that
 * switches between a linear layout and a grid to fit the space. It also builds the scroll and
 * content views and adds any initial children through manageChild. recalcSlots rebuilds the slots
 * list in view order and moves each view into its rect through RelativeLayout margins, then places
 * drop location indicators, decorations and an optional connector line. Touch callbacks are
 * expected in the order childTouchesStarted, childTouchesMoved, then childTouchesEnded or
 * childTouchesCancelled; they share the dragging-view fields, while the reorder and state-change
 * listeners are told of moves, selections and size switches.
 */
package com.galdaria.androidcommon.sam_uicommon;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Map;

/**
 * A FrameLayout whose only child is the active scroll view. Managed views, indicators, decorations
 * and the connector line are all added to contentView, not to this layout. The lists views and
 * slots are index-aligned: views.get(i).slotID equals i, and slots.get(i) is that view's frame in
 * contentView coordinates.
 */
public class PositionManager extends FrameLayout implements PositionManagementInterface {

    /* *********************************************************************************************
     *      DATA SECTION *****************************************************************************
     * *********************************************************************************************/

    // CONSTANTS
    private static final String P_TAG = "PositionManager";
    /**
     * Internal "no slot" marker for sizedChildSlotID and for the scroll-target argument of
     * sizeContentViewForCurrentSlotsWithDuration. Because it is negative, slotIDIsValid rejects
     * it. animateConnectorLineForOneDimensionalManagementSizeChange reads it as "only the first
     * slot changes size".
     */
    private static final int NO_INDEX = -2;
    /**
     * Stored in both drag boundaries when a linear arrangement should not be bounded. It has the
     * same value as NO_DRAG_BOUNDARY, so childTouchesMoved skips clamping for it.
     */
    private static final int ENTIRE_DIMENSION = -3;

    /**
     * Fraction of a slot's height at which the CONNECT_THROUGH_TOP_OR_LEFT line enters the slot;
     * the output fraction below is where it leaves. A slot at top 100 with height 80 is entered at
     * y 120 and left at y 160.
     */
    public static final float CONNECTOR_LINE_INPUT_PERCENTAGE_OF_SLOT = 0.25F;
    public static final float CONNECTOR_LINE_OUTPUT_PERCENTAGE_OF_SLOT = 0.75F;
    /**
     * Fallback width and height for a slot rect when the arrangement type matches none of the
     * handled cases.
     */
    public static final int DEFAULT_CHILD_SIZE = 40;
    /**
     * Base for the ids manageChild gives to added views: the third view ever added gets id 102.
     * Accessory view layout rules are anchored to these ids, so they must be set before the
     * accessory views are attached.
     */
    public static final int DRAGGABLE_VIEW_ID_OFFSET = 100;
    /* slot index used when a child should be placed in a newly created slot */
    public static final int NEW_SLOT_INDEX = -1;
    /**
     * Returned by getIndexOfHoveredSlot when the dragged view is over no slot and no visible
     * indicator. It has the same value as NO_INDEX.
     */
    public static final int NOT_WITHIN_SLOT = -2;
    /**
     * Initial value of both drag boundaries. childTouchesMoved clamps a linear drag only when
     * neither boundary holds this value; grids are clamped when at least one does not.
     */
    public static final int NO_DRAG_BOUNDARY = -3;
    /**
     * Value of selectedChildIndex when nothing is selected. getIndexOfChildWithPropertyValue
     * returns the same -4 for "not found".
     */
    public static final int NO_SELECTED_CHILD = -4;
    /**
     * Optional listener for selection, size-switch and end-of-interaction events; every call site
     * checks it for null first.
     */
    public ChildStateChangeInterface childStateChangeInterface;
    public String positionManagerID = "";
    /**
     * Slot frames in contentView coordinates, index-aligned with views. recalcSlots clears this
     * list and fills it with new Rect objects, so a Rect fetched before a recalculation keeps the
     * old coordinates.
     */
    private ArrayList<Rect> slots = null;
    /**
     * Working copies of the slots whose edges the connector animator rewrites every frame. Only
     * the one-dimensional configure method creates it, and only for CONNECT_THROUGH_TOP_OR_LEFT.
     * Otherwise it is null and the connector animations return at once.
     */
    private ArrayList<Rect> animationHelperSlots = null;
    /**
     * Managed views in slot order. Each reorder renumbers slotID so that views.get(i).slotID == i
     * still holds.
     */
    private ArrayList<DraggableView> views = null;
    /**
     * Indicators for where a dragged view may land. Once any exist there is one more indicator
     * than there are slots: index i sits before slot i and the final one after the last slot.
     * Stays null when no reorder manager supplies them.
     */
    private ArrayList<DropLocationView> dropLocationViews = null;
    /**
     * After configureScrollAndContentViews, only the scroll view matching scrollsHorizontally() is
     * non-null; the other is set to null.
     */
    private ScrollView verticalScrollView = null;
    private HorizontalScrollView horizontalScrollView = null;
    /**
     * RelativeLayout inside the scroll view that holds every managed and helper view. Children are
     * placed with leftMargin and topMargin taken from slot rects. Its own size along the scroll
     * axis is set from the last slot by sizeContentViewForCurrentSlotsWithDuration.
     */
    private RelativeLayout contentView = null;
    /**
     * LayoutTransition on contentView with every transition type disabled.
     * sizeContentViewForCurrentSlotsWithDuration briefly enables CHANGING, and the transition's
     * end listener disables it again.
     */
    private LayoutTransition contentViewTransition = null;
    /**
     * Animation durations in milliseconds, handed to LayoutTransition, ValueAnimator and the
     * views' own transitions. Every configure method overwrites these defaults with its arguments.
     */
    private long animationDurSiblingAutoPositionDuringDrag = 230L;
    private long animationDurViewPositionOnDragEnd = 230L;
    private long animationDurViewMovedProgrammatically = 415L;
    private long animationDurViewDeleted = 230L;
    private long animationDurNewChildHighlight = 230L;
    private long animationDurSlotRecalc = 230L;
    /**
     * Stagger step for the insert-before-or-after modes: each further shifted sibling animates
     * this many milliseconds longer than the one before it.
     */
    private long animationDurIncreaseValue = 10L;
    /**
     * Current arrangement of the slots. Auto-mutating mode changes it at run time, for example
     * from a single row to a vertically scrolling grid and back.
     */
    private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL;
    private AutoPositionSiblingType autoPositionSiblingType = AutoPositionSiblingType.DURING_DRAG;
    /**
     * VALUE_COUNT means no auto-mutating mode is active; isAutoMutatingSubtype and
     * scrollsHorizontally both test this field.
     */
    private AutoMutatingManagementType autoMutatingManagementType = AutoMutatingManagementType.VALUE_COUNT;
    /**
     * Arrangement in effect at the last animated recalcSlots. childLayoutDimensionChanged compares
     * against it to decide whether indicators must be rebuilt for the other orientation. The
     * initial VALUE_COUNT makes that comparison false on the first pass.
     */
    private SlotArrangementType lastSlotArrangementType = SlotArrangementType.VALUE_COUNT;
    public ResizeParentRequestInterface resizeParentRequestInterface = null;
    private ReorderManagementInterface reorderManagementInterface = null;
    /**
     * Chooses how calcColumnCountForAvailableSpace counts columns when auto-mutation falls back to
     * a vertically scrolling grid.
     */
    private GridAutoSlotGapSizingType gridAutoSlotGapSizingType = GridAutoSlotGapSizingType.MINIMUM_GAPS;
    /**
     * Limits on the dragged view's position along the drag axis, in contentView coordinates. Set
     * by setDragBoundariesForDraggingChildWithSlotID when a child is selected and after each drag
     * move in the insert modes.
     */
    private int startingDragBoundary = NO_DRAG_BOUNDARY;
    private int endingDragBoundary = NO_DRAG_BOUNDARY;
    /**
     * Each margin, gap and slot dimension has a minimum, a maximum and a current value. The
     * private setters clamp the current value into [min, max]; the configure methods assign all
     * three directly.
     */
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
    /**
     * When true, linear slots span the content's cross dimension minus the maximum margins instead
     * of using the maximum slot size. Indicators are then relaid out on every layout pass because
     * their length depends on the content size.
     */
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
    /**
     * When true, ending an interaction on a view without moving it toggles that view between its
     * minimum and maximum size. Swaps in swap mode also exchange the two slot sizes.
     */
    private boolean autoGrowSelectedSlot = false;
    /**
     * Optional views placed just before the first slot and just after the last one by
     * calcDecorationViewPositioning.
     */
    private DecorationView firstSlotLeadingDecorationView = null;
    private DecorationView lastSlotTrailingDecorationView = null;
    /**
     * Set by a configure method. manageChild refuses to add views until it is true.
     */
    private boolean isConfigured = false;
    /**
     * While true, recalcSlots returns at once, so assignments made during configuration do not
     * trigger partial layouts.
     */
    private boolean isModifyingPropertiesInConfigurationMethod = false;
    /**
     * Set for the body of mutateSlotProperties. recalcSlots returns early while it is set, so the
     * margin and gap setters called during mutation leave layout to the recalculation at the end.
     */
    private boolean isAutoMutatingSlots = false;
    private boolean dropLocatorsNeedRecalcForSlotAutoMutation = false;
    /**
     * Set around recalcSlots calls so views jump into their slots with zero duration instead of
     * animating.
     */
    private boolean disableAnimations = false;
    /**
     * Set while a configure method adds its initial children. recalcSlots then places views
     * without animation, and manageChild skips its per-child mutation pass.
     */
    private boolean isAddingChildInConfigurationMethod = false;
    /**
     * Set by manageChild and cleared in onLayout, which brings every accessory view to the front
     * once the new view has been laid out.
     */
    private boolean accessoryViewsNeedZOrderUpdate = false;
    /**
     * Only ever incremented, so view ids stay unique after removals.
     */
    private int draggableViewIDAddCount = 0;
    /**
     * Drag state filled by childTouchesStarted: the view, its position as integers, its frame and
     * its accessory container. draggingChildX and draggingChildY accumulate the offsets reported
     * by childTouchesMoved.
     */
    private DraggableView draggingView = null;
    private int draggingChildX = 0;
    private int draggingChildY = 0;
    private Rect draggingChildRect = new Rect(0, 0, 0, 0);
    private DraggableViewAccessoryViewContainer draggingChildAccessoryViewContainer = null;
    /**
     * Only hideAllDropLocationViews writes this field, always setting it false; while it is false,
     * childTouchesMoved refreshes indicator visibility on each move.
     */
    private boolean isShowingDropLocationViews = false;
    /**
     * Slot to scroll into view when the next contentView layout transition ends. The transition's
     * end listener scrolls to it and resets the field to NO_INDEX.
     */
    private int sizedChildSlotID = NO_INDEX;
    /**
     * Index of the child marked selected. It follows the view when moves and removals shift it.
     */
    private int selectedChildIndex = NO_SELECTED_CHILD;
    /**
     * True from childTouchesStarted until the interaction ends or is cancelled. While true,
     * removeChild, size switching and new drags are refused.
     */
    private boolean viewIsDragging = false;
    /**
     * Slot the current interaction started from. Set on selection and on programmatic moves, and
     * reported to both listeners as the start slot.
     */
    private int slotIDAtDragStart = -1;
    /**
     * Tells a tap from a drag: auto-grow toggles a view's size only when the interaction ended
     * without the view crossing into another slot.
     */
    private boolean childChangedPositionDuringDrag = false;
    private boolean slotsAreAtMinSize = false;
    /**
     * Identifier handed to dropLocationViewForSlotNumber. Nothing in this class changes it from
     * -1.
     */
    private int startingDropLocationViewID = -1;
    float dPI = 1.0F;
    /**
     * When set, becoming visible triggers a mutation pass for auto-mutating layouts, or a slot
     * recalculation otherwise.
     */
    public boolean refreshOnVisible = false;
    /**
     * Grid dimensions, plus the left or top coordinate of each column or row, rebuilt by
     * calcColumnLocations and calcRowLocations. A count of 0 leaves its locations list as it was.
     */
    private int pageColumnCount = 0;
    private int pageRowCount = 0;
    private ArrayList<Integer> columnLocations = null;
    private ArrayList<Integer> rowLocations = null;
    /**
     * Largest column left and row top produced by nextSlotInGrid since the last grid recalculation
     * reset them to 0.
     */
    private int greatestColumnLocation = 0;
    private int greatestRowLocation = 0;
    /**
     * Created lazily by drawConnectorLine. Every configure method detaches and drops it, so it is
     * rebuilt with the new line data.
     */
    private ConnectorLineView connectorView = null;
    private ConnectorLineData connectorLineData = null;
    /**
     * Animator driving animationHelperSlots. Starting a new connector animation cancels the
     * running one, so only one animator writes the helper rects at a time.
     */
    private ValueAnimator valueAnimator = null;

    /**
     * The constructors only delegate to FrameLayout; no scroll view, content view or slot list
     * exists until a configure method runs.
     */
    public PositionManager(Context context) {
        super(context);
    }

    public PositionManager(Context context, AttributeSet set) {
        super(context, set);
    }

    public PositionManager(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * Clamps the request into [topMarginMin, topMarginMax]: with min 0 and max 20, a request of 35
     * stores 20. When the request differs from the value held before the call, slots are
     * recalculated with animations off. During configuration or mutation that recalculation
     * returns at once.
     */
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

    /**
     * Same clamping and non-animated recalculation as setCurrentTopMargin, applied to the bottom
     * margin.
     */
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

    /**
     * Same clamping and non-animated recalculation, applied to the left margin. The first slot and
     * the column locations start at this value.
     */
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

    /**
     * Same clamping and non-animated recalculation, applied to the right margin. It adds to the
     * content width after the last slot.
     */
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

    /**
     * Clamps the horizontal gap into [minGapBetweenSlotsX, maxGapBetweenSlotsX]. The
     * one-dimensional configuration sets min and max equal, so there the gap cannot change.
     */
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

    /**
     * Vertical counterpart of setCurrentGapBetweenSlotsX, with the same clamping and non-animated
     * recalculation.
     */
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

    /**
     * Clamps the slot width into [minSlotWidth, maxSlotWidth]. In a row arrangement each slot
     * still prefers its view's own size along the drag axis, so this value only applies to views
     * without a usable size and to grid slots.
     */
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

    /**
     * Clamps the slot height into [minSlotHeight, maxSlotHeight], with the same recalculation. In
     * a column arrangement views with a usable size keep their own height.
     */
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

    /**
     * Returns NO_SELECTED_CHILD (-4) when no child is selected.
     */
    public int getSelectedChildIndex() {
        return selectedChildIndex;
    }

    public int getSlotIDAtDragStart() {
        return slotIDAtDragStart;
    }

    /**
     * Negative requests become 0, which makes calcColumnLocations keep its old list. A change
     * triggers an animated recalcSlots, which also recomputes the column locations for grids.
     */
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

    /**
     * Row counterpart of setPageColumnCount: negative requests become 0, and a change triggers an
     * animated recalculation.
     */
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

        // Android also calls onVisibilityChanged when an ancestor changes visibility, with
        // changedView naming that ancestor. When the view turns VISIBLE and refreshOnVisible is
        // set, auto-mutating layouts rerun their fit logic and the others rebuild their slots.
        if(visibility == View.VISIBLE && refreshOnVisible) {
            if(isAutoMutatingSubtype()) {
                mutateSlotProperties();
            } else {
                recalcSlots();
            }
        }
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Accessory views of newly added children are raised here, after layout, so they draw
        // above the views added in the same pass.
        if(accessoryViewsNeedZOrderUpdate) {
            bringAllAccessoryViewsToFront();
            accessoryViewsNeedZOrderUpdate = false;
        }

        // In auto-size mode slot lengths depend on the content size, so the indicators are relaid
        // out on every layout pass.
        if(autoSizeToNonDragDimension) {
            recalcDropLocationViews();
        }

        // After a size or position change, a one-shot listener waits for the whole view tree to
        // finish layout. It removes itself first, so it runs once per change.
        if(changed) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // Rebuilds the slots from the new width or height, without animation.
                            if(autoSizeToNonDragDimension) {
                                disableAnimations = true;
                                recalcSlots(true);
                                disableAnimations = false;
                            }
                            // Reruns the fit logic unless a mutation pass is already in progress,
                            // then redraws the connector line for the resulting slots.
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
        // The lists are created only once. A second configure call keeps the same list objects;
        // old children are cleared only when a new children list is passed.
        if(slots == null) {
            slots = new ArrayList<Rect>();
        }

        if(views == null) {
            views = new ArrayList<DraggableView>();
        }

        isModifyingPropertiesInConfigurationMethod = true;

        // A null manager keeps any previously set reorder manager rather than clearing it.
        if(reorderManager != null) {
            this.reorderManagementInterface = reorderManager;
        }

        this.autoGrowSelectedSlot = autoGrowSelectedSlot;

        // Any value other than HORIZONTAL, including VALUE_COUNT and null, gives a vertical
        // arrangement.
        if(managementType == OneDimensionalPositionManagementType.HORIZONTAL) {
            slotArrangementType = SlotArrangementType.HORIZONTAL;
        } else {
            slotArrangementType = SlotArrangementType.VERTICAL;
        }

        // Must run after the arrangement is chosen, because it picks the scroll direction from it,
        // and before decoration views are added to contentView.
        configureScrollAndContentViews();

        this.autoPositionSiblingType = autoPositionSiblingType;
        // Marks this manager as not auto-mutating, so scrollsHorizontally follows the arrangement
        // type.
        this.autoMutatingManagementType = AutoMutatingManagementType.VALUE_COUNT;

        // Minimum, maximum and current margin are equal, so the clamping setters cannot move the
        // margins in this mode.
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

        // One spacing value serves both axes. It is fixed because its minimum equals its maximum.
        minGapBetweenSlotsX = slotSpacing;
        maxGapBetweenSlotsX = slotSpacing;
        currentGapBetweenSlotsX = slotSpacing;

        minGapBetweenSlotsY = slotSpacing;
        maxGapBetweenSlotsY = slotSpacing;
        currentGapBetweenSlotsY = slotSpacing;

        this.minSlotWidth = minSlotWidth;
        this.maxSlotWidth = maxSlotWidth;
        // Slots start at their minimum size in both dimensions. Views with their own sizes
        // override this along the drag axis.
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

        // The old connector view is detached; drawConnectorLine creates a fresh one with the new
        // line data on its next call.
        if(connectorView != null) {
            contentView.removeView(connectorView);
            connectorView = null;
        }

        this.connectorLineData = connectorLineData;

        // Only the top-or-left connector follows per-slot size animations, so only that type gets
        // the helper copies of the slots.
        if(connectorLineData != null && connectorLineData.connectorLineType == ConnectorLineType.CONNECT_THROUGH_TOP_OR_LEFT) {
            animationHelperSlots = new ArrayList<Rect>();
        } else {
            animationHelperSlots = null;
        }

        // A new decoration replaces the old one in contentView; passing null removes the old one.
        if(firstSlotLeadingDecorationView != null) {
            if(this.firstSlotLeadingDecorationView != null) {
                contentView.removeView(this.firstSlotLeadingDecorationView);
            }

            this.firstSlotLeadingDecorationView = firstSlotLeadingDecorationView;
            contentView.addView(this.firstSlotLeadingDecorationView);
        } else if(this.firstSlotLeadingDecorationView != null) {
            contentView.removeView(this.firstSlotLeadingDecorationView);
            this.firstSlotLeadingDecorationView = null;
        }

        if(lastSlotTrailingDecorationView != null) {
            if(this.lastSlotTrailingDecorationView != null) {
                contentView.removeView(this.lastSlotTrailingDecorationView);
            }

            this.lastSlotTrailingDecorationView = lastSlotTrailingDecorationView;
            contentView.addView(this.lastSlotTrailingDecorationView);
        } else if(this.lastSlotTrailingDecorationView != null) {
            contentView.removeView(this.lastSlotTrailingDecorationView);
            this.lastSlotTrailingDecorationView = null;
        }

        // Cleared before children are added so the recalcSlots calls below take effect.
        isModifyingPropertiesInConfigurationMethod = false;

        // Must be set before manageChild, which rejects calls on an unconfigured manager.
        isConfigured = true;

        // Old children are removed first, then each new one is appended without snapping. The
        // single recalcSlots afterwards places them all without animation, because
        // isAddingChildInConfigurationMethod is still set.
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

        // This method has no failing path and always returns true.
        return true;
    }

    /**
     * Configures a grid the same way as the one-dimensional method: lazy lists, a scroll
     * direction, sizes, durations, connector data, decorations and children. It always returns
     * true.
     */
    public final boolean configureForGridManagement(GridPositionManagementType positionType, AutoPositionSiblingType autoPositionType, Point margins, int minColumnGap, int maxColumnGap, int minRowGap, int maxRowGap, int minSlotWidth, int maxSlotWidth, int minSlotHeight, int maxSlotHeight, int rowCount, int columnCount, ArrayList<DraggableView> childrenToManage, ConnectorLineData connectorLineData, DecorationView firstSlotLeadingDecorationView, DecorationView lastSlotTrailingDecorationView, ReorderManagementInterface reorderManagementInterface, long animationDurSiblingAutoPositionDuringDrag, long animationDurViewPositionOnDragEnd, long animationDurViewDeleted, long animationDurNewChildHighlight, long animationDurSlotRecalc, long animationDurIncreaseValue) {
        if(slots == null) {
            slots = new ArrayList<Rect>();
        }
        if(views == null) {
            views = new ArrayList<DraggableView>();
        }
        this.isModifyingPropertiesInConfigurationMethod = true;

        // Fresh location lists, filled from the row and column counts below.
        columnLocations = new ArrayList<Integer>();
        rowLocations = new ArrayList<Integer>();

        // Only GRID_HORIZONTAL_SCROLL selects a horizontally scrolling grid; any other value, null
        // included, gives the vertically scrolling grid.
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

        // Only the maximum and current top and left margins are set. Their minimums, and the
        // bottom and right margins, keep whatever values they had.
        topMarginMax = margins.y;
        leftMarginMax = margins.x;

        currentTopMargin = topMarginMax;
        currentLeftMargin = leftMarginMax;

        this.minGapBetweenSlotsX = minColumnGap;
        this.maxGapBetweenSlotsX = maxColumnGap;
        this.minGapBetweenSlotsY = minRowGap;
        this.maxGapBetweenSlotsY = maxRowGap;
        // Gaps and slot sizes start at their minimums. Every grid slot shares the same size.
        currentGapBetweenSlotsX = minGapBetweenSlotsX;
        currentGapBetweenSlotsY = minGapBetweenSlotsY;

        this.minSlotWidth = minSlotWidth;
        this.maxSlotWidth = maxSlotWidth;
        currentSlotWidth = this.minSlotWidth;
        this.minSlotHeight = minSlotHeight;
        this.maxSlotHeight = maxSlotHeight;
        currentSlotHeight = this.minSlotHeight;

        // Counts are assigned directly rather than through the setters, so no recalculation runs
        // yet. Locations use the current margin, width and gap: left margin 10, width 50, gap 5
        // and 3 columns give lefts 10, 65 and 120.
        this.pageColumnCount = columnCount;
        calcColumnLocations();
        this.pageRowCount = rowCount;
        calcRowLocations();

        // Grid slots always take the configured slot size, never the container's size.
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

        // Grids never animate per-slot sizes for the connector line.
        animationHelperSlots = null;

        if(firstSlotLeadingDecorationView != null) {
            if(this.firstSlotLeadingDecorationView != null) {
                contentView.removeView(this.firstSlotLeadingDecorationView);
            }
            this.firstSlotLeadingDecorationView = firstSlotLeadingDecorationView;
            contentView.addView(firstSlotLeadingDecorationView);
        }
        else if(this.firstSlotLeadingDecorationView != null) {
            contentView.removeView(this.firstSlotLeadingDecorationView);
            this.firstSlotLeadingDecorationView = null;
        }

        if(lastSlotTrailingDecorationView != null) {
            if(this.lastSlotTrailingDecorationView != null) {
                contentView.removeView(this.lastSlotTrailingDecorationView);
            }
            this.lastSlotTrailingDecorationView = lastSlotTrailingDecorationView;
            contentView.addView(lastSlotTrailingDecorationView);
        }
        else if(this.lastSlotTrailingDecorationView != null) {
            contentView.removeView(this.lastSlotTrailingDecorationView);
            this.lastSlotTrailingDecorationView = null;
        }

        this.isModifyingPropertiesInConfigurationMethod = false;

        isConfigured = true;

        // As in the one-dimensional method, old children are cleared before the new ones are
        // appended. Placement waits for the final recalculation.
        if(childrenToManage != null) {
            removeAllChildren();

            isAddingChildInConfigurationMethod = true;
            for(int i = 0; i < childrenToManage.size(); i++) {
                manageChild(childrenToManage.get(i), NEW_SLOT_INDEX, false);
            }
            recalcSlots();
            isAddingChildInConfigurationMethod = false;
        }
        else {
            recalcSlots();
        }

        return true;
    }

    /**
     * Configures a layout whose arrangement mutateSlotProperties chooses from the available space.
     * An invalid direction returns false before any margin, size or view is changed.
     */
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

        // The direction names the scroll axis. AUTO_MUTATING_HORIZONTAL starts with the slots
        // stacked in a column and can fall back to a horizontally scrolling grid.
        // AUTO_MUTATING_VERTICAL starts with a row and can fall back to a vertically scrolling
        // grid.
        if(direction == AutoMutatingManagementType.AUTO_MUTATING_HORIZONTAL) {
            slotArrangementType = SlotArrangementType.VERTICAL;
        }
        else if(direction == AutoMutatingManagementType.AUTO_MUTATING_VERTICAL) {
            slotArrangementType = SlotArrangementType.HORIZONTAL;
        }
        else {
            Log.d(P_TAG, "!!!Invalid AutoMutatingManagementType passed to SAMPositionManager.configureForAutoMutatingManagement!!!");
            this.isModifyingPropertiesInConfigurationMethod = false;
            return false;
        }
        // Must be set before configureScrollAndContentViews, since scrollsHorizontally reads the
        // auto-mutating type in this mode.
        autoMutatingManagementType = direction;
        gridAutoSlotGapSizingType = slotGapSizingType;
        configureScrollAndContentViews();

        if(reorderManagementInterface != null) {
            this.reorderManagementInterface = reorderManagementInterface;
        }
        // A null listener keeps any earlier resize listener.
        if(resizeParentRequestInterface != null) {
            this.resizeParentRequestInterface = resizeParentRequestInterface;
        }

        this.autoPositionSiblingType = autoPositionType;

        // Margins start at their minimums; mutation later moves them within [min, max].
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
        // Width starts at its maximum and height at its minimum. The fit checks use these current
        // values for every slot.
        currentSlotWidth = this.maxSlotWidth;
        this.minSlotHeight = minSlotHeight;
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
                contentView.removeView(this.firstSlotLeadingDecorationView);
            }
            this.firstSlotLeadingDecorationView = firstSlotLeadingDecorationView;
            contentView.addView(firstSlotLeadingDecorationView);
        }
        else if(this.firstSlotLeadingDecorationView != null) {
            contentView.removeView(this.firstSlotLeadingDecorationView);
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

        // Children are appended without a mutation pass each; a single pass follows for the whole
        // set.
        if(childrenToManage != null) {
            removeAllChildren();

            isAddingChildInConfigurationMethod = true;
            for(int i = 0; i < childrenToManage.size(); i++) {
                manageChild(childrenToManage.get(i), NEW_SLOT_INDEX, false);
            }
        }

        // Runs even without children, in which case it returns at once because there are no slots.
        // The recalculation afterwards places the views with the mutated properties.
        mutateSlotProperties();
        recalcSlots();
        isAddingChildInConfigurationMethod = false;
        return true;
    }

    /**
     * Builds or reuses the scroll view matching scrollsHorizontally() and hosts contentView in it.
     * Returns early when that scroll view and contentView both exist, so repeated configuration in
     * the same direction keeps the hierarchy.
     */
    private void configureScrollAndContentViews() {
        if(scrollsHorizontally() && horizontalScrollView != null && contentView != null) {
            return;
        }
        if(!scrollsHorizontally() && verticalScrollView != null && contentView != null) {
            return;
        }

        // create a view if necessary, or alter its properties based on what type of view it is
        if(scrollsHorizontally() && horizontalScrollView == null) {
            // Only the scroll view for the needed direction is created, with a transparent
            // background.
            horizontalScrollView = new HorizontalScrollView(getContext());
            horizontalScrollView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        else if(!scrollsHorizontally() && verticalScrollView == null) {
            verticalScrollView = new ScrollView(getContext());
            verticalScrollView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        // set the scroll view, or make sure that the scroll direction is correct along with the contentView parameters
        if(scrollsHorizontally()) {
            // An existing contentView is detached from the vertical scroll view, which is removed
            // from this layout. A new contentView gets its layout transition instead.
            if(contentView != null) {
                if(verticalScrollView != null) {
                    verticalScrollView.removeView(contentView);
                    removeView(verticalScrollView);
                }
            }
            else {
                contentView = new RelativeLayout(horizontalScrollView.getContext());
                contentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                addContentViewLayoutTransition();
            }
            verticalScrollView = null;

            // The content width starts at 0 and is replaced by
            // sizeContentViewForCurrentSlotsWithDuration once slots exist.
            LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(horizontalScrollView, scrollParams);
            LayoutParams contentParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            horizontalScrollView.addView(contentView, contentParams);
        }
        else {
            // Mirror of the horizontal branch: detach from the horizontal scroll view, or create
            // contentView and its transition.
            if(contentView != null) {
                if(horizontalScrollView != null) {
                    horizontalScrollView.removeView(contentView);
                    removeView(horizontalScrollView);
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
            // Width 0 with wrap-content height is a starting value; the content size is set from
            // the last slot later.
            LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            verticalScrollView.addView(contentView, contentParams);
        }
    }
    /**
     * Creates the contentView transition with all types off. CHANGING is turned on only around
     * content resizing, and the listener below reacts to each finished transition.
     */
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
                // Each finished transition turns CHANGING off again, so later size changes of
                // contentView do not animate unless it is re-enabled.
                contentViewTransition.disableTransitionType(LayoutTransition.CHANGING);

                // After an auto-grow size change, the resized slot is scrolled into view once the
                // animation ends. The request is then cleared, even when the slot has become
                // invalid.
                if(sizedChildSlotID >= 0) {
                    if(slotIDIsValid(sizedChildSlotID)) {
                        // scroll the highlighted view into view
                        scrollContentViewIfChildViewObscured(slots.get(sizedChildSlotID));
                    }
                    sizedChildSlotID = NO_INDEX;
                }
            }
        });
    }

    //Slot Calculation
    /**
     * If position is not -1, the view at that position is used for sizing; otherwise the passed draggableView is used. <br>
     * If no view is available, the current slot width or height is used along the drag dimension
     */
    private SlotSize sizeForNewSlot(int position, DraggableView draggableView) {
        //...Initialize variables
        int slotSizeValue; //Stores the value that each slot's height/width (whichever is along the drag dimension) will be
        // A position of -1 selects the passed view. Any other position reads views at that index,
        // so it must be a valid view index; the view is null only when -1 comes with a null view.
        DraggableView viewToUseForSizing = (-1 != position) ? views.get(position) : draggableView; //view from which sizing values should be pulled from (will be null if final argument of method is null and position param was -1)

        //...Set Slot Size Variable
        if(slotArrangementType == SlotArrangementType.HORIZONTAL) {
            // Along the drag axis the view's current size wins if it lies within the slot size
            // range; otherwise the view's own minimum, if it is set and in range; otherwise the
            // current slot size. With slot width 60 and range 40 to 120, a current size of 200
            // falls back to 60, while a current size of -1 with a minimum of 50 gives 50.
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
            // The cross dimension is the container's size minus the maximum margins when
            // auto-sizing: height 300 with maximum margins 20 and 20 gives 260. Otherwise it is
            // the maximum slot height for rows, or the maximum slot width for columns.
            return (slotArrangementType == SlotArrangementType.HORIZONTAL) ? new SlotSize(slotSizeValue, this.getHeight() - (topMarginMax + bottomMarginMax)) : new SlotSize(this.getWidth() - (leftMarginMax + rightMarginMax), slotSizeValue);
        }
        if(slotArrangementType == SlotArrangementType.HORIZONTAL) {
            return new SlotSize(slotSizeValue, maxSlotHeight);
        } else if(slotArrangementType == SlotArrangementType.VERTICAL) {
            return new SlotSize(maxSlotWidth, slotSizeValue);
        } else { //This should never happen
            Log.d(P_TAG, "!!!sizeForNewSlot: Failed to calculate slot size. Using default, which may not be useful!!!");
            return new SlotSize(DEFAULT_CHILD_SIZE, DEFAULT_CHILD_SIZE);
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
            // The first slot sits at the current top-left margins. Grids use the uniform slot
            // size; linear arrangements size it through sizeForNewSlot.
            if(slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL || slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) { //User has chosen grid arrangement
                SlotSize newRectSize = new SlotSize(currentSlotWidth, currentSlotHeight);
                returnRect = new Rect(currentLeftMargin, currentTopMargin, currentLeftMargin + newRectSize.width, currentTopMargin + newRectSize.height);
            } else if(slotArrangementType == SlotArrangementType.HORIZONTAL || slotArrangementType == SlotArrangementType.VERTICAL) { //User has chosen horizontal or vertical linear arrangement
                SlotSize newRectSize = sizeForNewSlot(position, draggableView);
                returnRect = new Rect(currentLeftMargin, currentTopMargin, currentLeftMargin + newRectSize.width, currentTopMargin + newRectSize.height);
            } else {
                returnRect = new Rect(0, 0, DEFAULT_CHILD_SIZE, DEFAULT_CHILD_SIZE);
            }
        } else { //Not the first slot that will be prepared
            //Get base child rect for new rect calculation
            Rect baseRect = (-1 == position) ? this.slots.get(this.slots.size() - 1) : this.slots.get(position - 1); //This value will be used to calculate the base rect for the new child rect

            //Get location for the new rect
            if(slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL || slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) {
                // The base is the last slot when position is -1 (appending). Otherwise it is slot
                // position - 1, which recalcSlots relies on because it rebuilds the list one rect
                // at a time. Grids continue from the base in their fill order.
                returnRect = nextSlotInGrid(baseRect.left, baseRect.top);
            } else if(slotArrangementType == SlotArrangementType.VERTICAL) { //If user chose vertical arrangement
                // Column: the new slot goes below the base by the vertical gap, with the base's
                // left and right edges. Only the height comes from sizeForNewSlot.
                SlotSize newRectSize = sizeForNewSlot(position, draggableView);
                returnRect = new Rect(baseRect.left, baseRect.bottom + currentGapBetweenSlotsY, baseRect.right, baseRect.bottom + currentGapBetweenSlotsY + newRectSize.height);
            } else if(slotArrangementType == SlotArrangementType.HORIZONTAL) { //User chose horizontal arrangement
                // Row: the new slot goes right of the base by the horizontal gap, with the base's
                // top and bottom. A base of (10, 10, 70, 110), gap 5 and width 80 give (75, 10,
                // 155, 110).
                SlotSize newRectSize = sizeForNewSlot(position, draggableView);
                returnRect = new Rect(baseRect.right + currentGapBetweenSlotsX, baseRect.top, baseRect.right + currentGapBetweenSlotsX + newRectSize.width, baseRect.bottom);
            } else { //This should never happen
                returnRect = new Rect(0, 0, DEFAULT_CHILD_SIZE, DEFAULT_CHILD_SIZE);
                Log.d(P_TAG, "!!!rectForNewSlot: Failed to calculate slot rect. Using default, which may not be useful!!!");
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
        // Every grid slot gets the current slot width and height, whatever its view's own size.
        SlotSize newRectSize = new SlotSize(currentSlotWidth, currentSlotHeight);
        Point newRectTopLeft = null; //Top left coordinate of the new rect

        //...Get index of x and y coordinates of the top left corner of the base rect (0 if not found)
        if(slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) {
            // GRID_HORIZONTAL_SCROLL fills each column top to bottom. A base in the last row wraps
            // to the first row of the next column; otherwise the new slot goes one row below. A
            // base top not found in rowLocations counts as row 0.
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
            // GRID_VERTICAL_SCROLL fills each row left to right. With columns at 10, 65 and 120,
            // width 50, gaps 5 and height 40, a base at (120, 10) wraps to (10, 55), while a base
            // at (65, 10) gives (120, 10).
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
        // Both maxima only grow until the next grid recalcSlots resets them to 0.
        if(newRect.top > greatestRowLocation) { greatestRowLocation = newRect.top; }

        //...Return new rect
        return newRect;
    }

    //Public Utility Methods
    public final boolean manageChild(DraggableView draggableView, final int insertSlotAtIndex, final boolean snapScreenToViewAfterAdding) {
        //..Verify input
        if(insertSlotAtIndex != NEW_SLOT_INDEX && (insertSlotAtIndex < 0 || insertSlotAtIndex >= this.slots.size())) {
            // insertSlotAtIndex must be NEW_SLOT_INDEX or the index of an existing slot.
            // slots.size() is rejected, so appending always goes through NEW_SLOT_INDEX.
            Log.d(P_TAG, "!!!Invalid insertSlotAtIndex value passed to PositionManager.manageChildController!!!");
            return false;
        }
        if(!isConfigured) {
            Log.d(P_TAG, "!!!PositionManager.manageChildController called before configuration method called!!!");
            return false;
        }
        if(draggableView == null) {
            Log.d(P_TAG, "!!!Null view passed to PositionManager.manageChildController!!!");
            return false;
        }

        //...Create rect and add view to view hierarchy and arrays
        Rect slotRectForNewChild = rectForNewSlot(-1, draggableView); //Rect for the new child view - this is calculated for the very end of the child array here

        // The new rect is always computed as if appended after the last slot. For an insertion,
        // recalcSlots below rebuilds every rect in the new order.
        this.slots.add(slotRectForNewChild); //Add the rect for the new view
        // Transitions are turned off so the new view appears in place instead of animating in.
        contentView.addView(draggableView); //Add the view to the contentView
        draggableView.disableTransitions(); //Turn off transitions

        //Add the new view to this animation manager's internal array of views
        if(NEW_SLOT_INDEX == insertSlotAtIndex) { //Add to end
            // An appended view takes the last slot and is placed at once.
            this.views.add(draggableView);
            draggableView.slotID = this.views.size() - 1; //Set the new child's slot ID to 1 less than the number of views currently held
            setChildToSlot(draggableView, 0);
        } else { //Insert
            //Update slotIDs of slots after the insertion
            for(int i = this.views.size() - 1; i >= insertSlotAtIndex; i--) {
                // Views at and after the insertion point move up one slot. Inserting at 1 among
                // three views gives the old views slotIDs 0, 2 and 3 and the new view 1;
                // positioning is left to recalcSlots.
                this.views.get(i).slotID += 1;
            }
            this.views.add(insertSlotAtIndex, draggableView);
            draggableView.slotID = insertSlotAtIndex;
        }

        //Add drop location views
        if(this.slots.size() == 1) { //This is the first slot
            // The first slot gets indicators before and after it, which starts the "slots + 1"
            // count. Without a reorder manager no indicators are created.
            createDropLocationView(0);
            createDropLocationView(1);
        } else if(NEW_SLOT_INDEX != insertSlotAtIndex) { //New slot(s) need recalculated beyond the one that was just inserted
            //Update slot rects
            createDropLocationView(slots.size());
            // An insertion adds one indicator at the end; recalcSlots then relays out all of them
            // for the new order.
            recalcSlots();
        } else { //View is being added to end of slot array
            // When appending, the indicator that was after the old last slot moves between it and
            // the new slot, and a new indicator goes after the new slot. With 2 slots and 3
            // indicators, adding a third slot moves indicator 2 before slot 2 and adds indicator 3
            // after it.
            if(this.dropLocationViews != null && this.dropLocationViews.size() == this.slots.size()) { //If possible, add indicator after the added view
                DropLocationView indicatorAfterAddedView = this.dropLocationViews.get(this.slots.size() - 1); //Get ref to old indicator at end of dropLocationViews array
                indicatorAfterAddedView.setLayoutParams(layoutParamsForDropLocationView(indicatorAfterAddedView, this.slots.size() - 1));
                createDropLocationView(this.slots.size());
            }
        }

        //Change rect sizes/positions
        if(isAutoMutatingSubtype()) {
            // Auto-mutating layouts refit everything, except inside a running mutation or during
            // configuration, where one pass runs later.
            if(!isAutoMutatingSlots && !isAddingChildInConfigurationMethod) {
                mutateSlotProperties();
            }
        } else {
            // Fixed layouts only resize the content view, optionally scrolling the new view into
            // view once the new size is laid out.
            if(snapScreenToViewAfterAdding) {
                int snapToSlot;
                if(NEW_SLOT_INDEX == insertSlotAtIndex) { //Add to end
                    snapToSlot = this.views.get(this.views.size() - 1).slotID;
                } else { //Insert
                    snapToSlot = this.views.get(insertSlotAtIndex).slotID;
                }
                sizeContentViewForCurrentSlotsWithDuration(snapToSlot, animationDurSlotRecalc);
            } else { //Don't snap to new view
                sizeContentViewForCurrentSlotsWithDuration(NO_INDEX, animationDurSlotRecalc);
            }
        }
        // Auto-mutating layouts get their decorations from the recalcSlots call that a changing
        // mutation pass ends with.
        if(!isAutoMutatingSubtype()) {
            calcDecorationViewPositioning();
        }
        drawConnectorLine();

        //...Add accessoryviews to view hierarchy
        draggableView.setId(DRAGGABLE_VIEW_ID_OFFSET + draggableViewIDAddCount); //Set id to 100 plus the number of views added so far
        // The id is assigned before the accessory views are attached, because their layout rules
        // are anchored to it.
        draggableViewIDAddCount += 1;
        // The new view sits at insertSlotAtIndex for an insertion, otherwise at the end of the
        // list.
        if (NEW_SLOT_INDEX != insertSlotAtIndex) {
            addChildAccessoryViewsToHierarchy(insertSlotAtIndex);
        } else {
            addChildAccessoryViewsToHierarchy(this.views.size() - 1);
        }

        //...Flag that the z-order of the accessoryviews needs updating
        accessoryViewsNeedZOrderUpdate = true;

        return true;
    }

    /**
     * For each accessory view with layout properties, builds RelativeLayout params of the given
     * size and margins, with every rule anchored to the owning view's id. It then attaches the
     * view to contentView, or only updates its params when it already has a parent. Invalid slot
     * indices do nothing.
     */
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
                            relativeLayoutParams.addRule(currentViewPropertySet.getLayoutRules().get(ruleI), views.get(slotIndex).getId());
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
            // All accessory views are raised, not only this view's, so none ends up under a
            // managed view.
            bringAllAccessoryViewsToFront();
        }
    }

    public final boolean removeChild(int index) { //Wrapper method
        // Removes the child and recalculates the remaining slots with animation.
        return removeChild(index, true);
    }

    public final boolean removeChild(int index, boolean shouldRecalcSlots) {
        // Removal is refused while a view is being dragged, and false is returned.
        if(viewIsDragging) {
            return false;
        }
        if(!slotIDIsValid(index)) {
            Log.d(P_TAG, "!!!PositionManager.removeChild called with out of bounds child ID!!!");
            return false;
        } else {
            //Remove from hierarchy
            this.contentView.removeView(views.get(index));
            // Accessory views are removed before the lists change, since they are looked up by
            // index.
            removeChildAccessoryViews(index);

            //Remove view from arrays
            this.views.remove(index);
            this.slots.remove(index);
            //one drop location view more than there are slots, none once the last slot is gone
            while(this.dropLocationViews != null && this.dropLocationViews.size() > (this.slots.isEmpty() ? 0 : this.slots.size() + 1)) {
                // With 3 slots and 4 indicators, removing one leaves 2 slots and trims the
                // indicators to 3; removing the last slot removes them all. Indicators are taken
                // from the end and relaid out by the following recalculation.
                this.contentView.removeView(this.dropLocationViews.remove(this.dropLocationViews.size() - 1));
            }
            // Later views shift down one slot.
            for(int i = index; i < this.views.size(); i++) {
                this.views.get(i).slotID = i;
            }
            // Selection follows the change: removing the selected view clears it, and removing
            // slot 2 while slot 4 is selected makes slot 3 selected.
            if(selectedChildIndex == index) {
                selectedChildIndex = NO_SELECTED_CHILD;
            } else if(selectedChildIndex > index) {
                selectedChildIndex -= 1;
            }
            // removeAllChildren passes false so it does not recalculate after every removal.
            if(shouldRecalcSlots) {
                recalcSlots();
            }
            return true;
        }
    }

    /**
     * Detaches a view's accessory views from contentView; the container stays set on the view.
     */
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
        // From removingIndex up to the second-to-last slot, each slot rect swaps size with its
        // successor, and the view at that index is renumbered and animated into it with the
        // deletion duration. The final rect is then dropped and recalcSlots places everything.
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

    /**
     * Exchanges the sizes of two slots along the scroll axis while keeping the earlier slot's
     * leading edge. Horizontally, slots spanning 0 to 60 and 65 to 165 with gap 5 become 0 to 100
     * and 105 to 165. Equal indices only log.
     */
    private void swapSlotAtIndex(final int index1, final int index2) {
        if(index2 == index1) {
            //Do nothing
            Log.d(P_TAG, "!!!PositionManager.swapSlotAtIndex called with equal indices!!!");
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
        // Starts a drag: the view and its accessory views are raised above their siblings, and
        // accessory positions are captured as starting points. The view's current position becomes
        // the origin that move offsets are added to. Invalid ids only log.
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
            Log.d(P_TAG, "!!!Invalid childID passed to PositionManager.childTouchesStarted!!!");
        }
    }

    //*****TOUCH CALLBACKS****//

    public void childTouchesMoved(int slotIndex, int xOffset, int yOffset)
    {
        // Applies one move step. xOffset and yOffset are deltas since the previous call, added to
        // the stored position.
        if (!slotIDIsValid(slotIndex))
        {
            Log.d(P_TAG, "!!!Invalid childID passed to PositionManager.childTouchesMoved!!!");
            return;
        }

        // Indicator visibility is refreshed even in the on-drag-end modes, before those modes
        // return below.
        if (!isShowingDropLocationViews)
        {
            updateDropLocationViewVisibilityStatesForSlotID(slotIndex);
        }

        // Only the during-drag modes move the view; the on-drag-end modes return here with the
        // view unmoved.
        if (this.autoPositionSiblingType != AutoPositionSiblingType.DURING_DRAG && this.autoPositionSiblingType != AutoPositionSiblingType.DURING_DRAG_DROP_BEFORE_OR_AFTER)
        {
            Log.d(P_TAG, "!!!Calling PositionManager.childTouchesMoved when self.autoPositionSiblingType == OnDragEnd is wasteful!!!");
            return;
        }

        // A row moves only along x and is clamped when both boundaries are real. With boundaries
        // 10 and 300, a 60-wide view at x 230 moved by +20 would end at 310, so the offset becomes
        // 10 and x becomes 240. The offset itself is corrected so accessory views move by the same
        // amount.
        if (this.slotArrangementType == SlotArrangementType.HORIZONTAL)
        {
            if (NO_DRAG_BOUNDARY != this.startingDragBoundary && NO_DRAG_BOUNDARY != this.endingDragBoundary)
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

            // The cross-axis offset is zeroed so a linear drag stays on its axis, which also keeps
            // accessory views from drifting.
            yOffset = 0;
        }
        else if (this.slotArrangementType == SlotArrangementType.VERTICAL)
        {
            // A column moves only along y and is clamped the same way against the vertical
            // boundaries.
            if (NO_DRAG_BOUNDARY != this.startingDragBoundary && NO_DRAG_BOUNDARY != this.endingDragBoundary)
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
            // A horizontally scrolling grid clamps x when at least one boundary is set, and moves
            // freely in y.
            if (NO_DRAG_BOUNDARY != this.startingDragBoundary || NO_DRAG_BOUNDARY != this.endingDragBoundary)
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
            // A vertically scrolling grid clamps y when at least one boundary is set, and moves
            // freely in x.
            if (NO_DRAG_BOUNDARY != this.startingDragBoundary || NO_DRAG_BOUNDARY != this.endingDragBoundary)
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

        // Positions are absolute within contentView.
        this.draggingView.setX(this.draggingChildX);
        this.draggingView.setY(this.draggingChildY);

        //Do accessory view management
        if (draggingChildAccessoryViewContainer != null)
        {
            // Each accessory view is moved by the same, possibly clamped, offset from its tracked
            // top-left point.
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
        // In swap modes the hover test checks the dragged view's center against each slot; in
        // insert modes it checks indicator centers against the dragged frame. Nothing more happens
        // unless a different slot is hovered.
        if (indexOfHoveredSlot == NOT_WITHIN_SLOT || indexOfHoveredSlot == slotIndex)
        {
            return;
        }

        //If we are here, we have crossed slots
        childChangedPositionDuringDrag = true;

        //Maintain correct selectedChildIndex
        if (draggingView.getSelectedState()) {
            // A selected view carries its selection to the slot it moves into.
            selectedChildIndex = indexOfHoveredSlot;
        }

        //Get startingHeight
        boolean draggingViewStartedMaximized = views.get(slotIndex).isMaximized;
        boolean switchViewStartedMaximized = views.get(indexOfHoveredSlot).isMaximized;

        //Perform positioning
        moveSlot(slotIndex, indexOfHoveredSlot);

        // For the top-or-left connector the lower slot index is passed first. A maximized view
        // dragged from slot 2 to slot 3 animates slot 2 minimizing and slot 3 maximizing.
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
        // moveSlot can raise other views through indicator updates and connector redraws, so the
        // dragged view is raised again last.
        this.draggingView.bringToFront();
    }

    public void childTouchesEnded(int slotID)
    {
        processEndOfTouches(slotID);
    }

    public void childTouchesCancelled(int slotID)
    {
        // Cancels without telling any listener. The dragged view jumps, without animation, to the
        // slot its slotID now names, which after a reorder during the drag is its new slot; the
        // indicators are hidden.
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
        // If no drag was started, the view in the given slot stands in, so an end event alone
        // still finishes the interaction. The drag references are cleared afterwards.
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
            Log.d(P_TAG, "!!!Invalid Index passed to processEndOfTouches!!!");
        }
    }

    //*****Approval Handlers*****//

    public boolean childCanBeDragged(Map<String, String> propertySet, int slotID)
    {
        //Check to see if this property set can be reordered.
        boolean canBeDragged = false;

        // Without a property set or a reorder manager no view can be dragged. Otherwise the
        // manager decides, and no drag is allowed while another one runs.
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
        // Selection runs first; the boundaries are then computed from the selected slot's rect and
        // the current indicators.
        selectChildAtIndex(slotID);
        setDragBoundariesForDraggingChildWithSlotID(slotID);
    }

    //**********

    //Allows scrolling in the current scroll direction.
    public void enableScrolling()
    {
        // requestDisallowInterceptTouchEvent(false) lets the active scroll view treat touches as
        // scroll gestures again. disableScrolling passes true so an ongoing drag is not taken over
        // by scrolling.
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
        // True when the content is larger than this view along the scroll axis.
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
        // Depends on draggingView, which processEndOfTouches and childTouchesCancelled clear.
        return (draggingView != null);
    }

    //***********************************************************************************************
    //**********************************START POSITIONING METHODS*************************************
    //***********************************************************************************************

    private void sizeContentViewForCurrentSlotsWithDuration(int slotIDToCheckForScrollPositioning, long duration)
    {
        // Returns when the content view or slot list is missing. Otherwise at least one slot must
        // exist, since the size is read from the last one.
        if (contentView == null || slots == null)
        {
            return;
        }

        FrameLayout.LayoutParams contentViewParams;

        // CHANGING is enabled with the given duration so the size change animates; the
        // transition's end listener disables it again.
        contentViewTransition.setDuration(duration);
        contentViewTransition.enableTransitionType(LayoutTransition.CHANGING);

        if (scrollsHorizontally())
        {
            // Content width is the last slot's right edge plus the right margin: 300 + 20 gives
            // 320. In a horizontally scrolling grid the last slot lies in the last column, so it
            // also ends the content.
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

        // Scrolling waits for the next global layout, when the new content size is in effect. The
        // listener removes itself after one call.
        if (NO_INDEX != slotIDToCheckForScrollPositioning && slotIDIsValid(slotIDToCheckForScrollPositioning))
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
        // Both setters clamp their value and recalculate without animation, and one animated
        // recalcSlots follows. In linear arrangements slots still prefer each view's own size
        // along the drag axis.
        setCurrentSlotWidth(minSlotWidth);
        setCurrentSlotHeight(minSlotHeight);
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
        // Requested sizes are clamped into the slot size ranges before the slots are rebuilt.
        setCurrentSlotWidth(width);
        setCurrentSlotHeight(height);
        recalcSlots();
    }

    private boolean minimizeChild(int slotID)
    {
        // Only linear arrangements let slots differ in size, so grids refuse.
        if (slotArrangementType != SlotArrangementType.HORIZONTAL && slotArrangementType != SlotArrangementType.VERTICAL)
        {
            Log.d(P_TAG, "!!!PositionManager.minimizeChild: Current SlotArrangementType requires that all slots are the same size!!!");
            return false;
        }

        if (!slotIDIsValid(slotID))
        {
            Log.d(P_TAG, "!!!Invalid child index passed to PositionManager.minimizeChild!!!");
            return false;
        }

        // The listener hears of the change before it happens.
        if (childStateChangeInterface != null) {
            childStateChangeInterface.willMinimizeChild(slotID);
        }

        return switchChildToSizeLimit(false, slotID);
    }

    private boolean maximizeChild(int slotID)
    {
        if (slotArrangementType != SlotArrangementType.HORIZONTAL && slotArrangementType != SlotArrangementType.VERTICAL)
        {
            Log.d(P_TAG, "!!!PositionManager.minimizeChild: Current SlotArrangementType requires that all slots are the same size!!!");
            return false;
        }

        if (!slotIDIsValid(slotID))
        {
            Log.d(P_TAG, "!!!Invalid child index passed to PositionManager.maximizeChild!!!");
            return false;
        }

        // As with minimizing, the listener is told first and the switch itself happens in
        // switchChildToSizeLimit.
        if (childStateChangeInterface != null) {
            childStateChangeInterface.willMaximizeChild(slotID);
        }

        return switchChildToSizeLimit(true, slotID);
    }

    private boolean switchChildToSizeLimit(boolean maximize, int slotID)
    {
        if (!slotIDIsValid(slotID))
        {
            Log.d(P_TAG, "!!!PositionManager.switchChildToSizeLimit called with invalid slot ID!!!");
            return false;
        }

        if (slotArrangementType != SlotArrangementType.HORIZONTAL && slotArrangementType != SlotArrangementType.VERTICAL)
        {
            Log.d(P_TAG, "!!!PositionManager.minimizeChild: Current SlotArrangementType requires that all slots are the same size!!!");
            return false;
        }

        //No size switching while a view is being dragged
        if (!viewIsDragging) {

            //Switch off animations
            disableAnimations = true;
            // Size switching is refused during a drag, returning false. The previously maximized
            // child is found before the change, and ignored when it is this slot.
            int maximizedChildID = getIDOfMaximizedChild();
            if (maximizedChildID == slotID) {
                maximizedChildID = NO_INDEX;
            }

            if (maximize)
            {
                //Set slot
                DraggableView view = this.views.get(slotID);
                // The view's size becomes its maximum, clamped by getMaxSizeOfChild, and
                // recalcSlots rebuilds the slots with it. Views jump because animations are
                // disabled around the call.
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
                // Transitions are then enabled with the recalc duration on the dragged view and on
                // the previously maximized child.
                draggingView.enableTransitionsWithDuration(animationDurSlotRecalc);
            }

            if (maximizedChildID >= 0)
            {
                views.get(maximizedChildID).enableTransitionsWithDuration(animationDurSlotRecalc);
            }

            // Content is resized with animation and without scrolling.
            sizeContentViewForCurrentSlotsWithDuration(NO_INDEX, animationDurSlotRecalc);

            //Redraw line
            if (connectorLineData != null && connectorLineData.connectorLineType != ConnectorLineType.CONNECT_THROUGH_TOP_OR_LEFT) {
                // The top-or-left line is animated separately by
                // animateConnectorLineForOneDimensionalManagementSizeChange; other line types are
                // redrawn at once.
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
        // Returns the first maximized view in slot order, or -1 when none is; callers test for >=
        // 0.
        for (int i = 0; i < views.size(); i++)
            if (views.get(i).isMaximized)
                return i;
        return -1;
    }

    private void recalcSlots()
    {
        // Rebuilds the slots with animation.
        recalcSlots(true);
    }

    private void recalcSlots(boolean animate)
    {
        // Deferred while configuring or mutating; those paths recalculate once at the end.
        if (isModifyingPropertiesInConfigurationMethod || isAutoMutatingSlots) {
            return;
        }

        if (slots == null)
        {
            return;
        }

        // With no slots nothing is rebuilt, including indicators and decorations.
        if (slots.size() > 0)
        {
            //We need to recalc grid row/column locations
            if (this.slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL || this.slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL)
            {
                // Grid locations are recomputed first because nextSlotInGrid reads them; a changed
                // margin or gap shifts every column or row.
                greatestRowLocation = 0;
                greatestColumnLocation = 0;

                calcRowLocations();
                calcColumnLocations();
            }

            // Rects are rebuilt one at a time, each based on the one before, using the views in
            // their current order for linear sizes. views must therefore hold at least as many
            // entries as slots.
            int oldSlotCount = slots.size();
            slots.clear();

            //Calculate slot rects
            for (int i = 0; i < oldSlotCount; i++)
            {
                Rect newRect = rectForNewSlot(i, null);
                slots.add(newRect);
            }

            // Without animation only the indicators follow. Views, decorations and the recorded
            // arrangement are left to the caller; moveSlot places the shifted views itself.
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
                    // Duration 0 during configuration or while animations are disabled; otherwise
                    // the slot recalc duration.
                    setChildToSlot(childView, animationDurSlotRecalc);
                }
                else {
                    setChildToSlot(childView, 0);
                }
            }

            // Indicators are laid out before the arrangement is recorded, so
            // childLayoutDimensionChanged still compares against the previous arrangement.
            recalcDropLocationViews();
            calcDecorationViewPositioning();

            lastSlotArrangementType = slotArrangementType;
            lastAutoSizeToNonDragDimensionValue = autoSizeToNonDragDimension;
        }
    }

    //******************************************************************************
    //******************************END POSITIONING METHODS*************************
    //******************************************************************************

    private void calcDecorationViewPositioning() {
        // Decorations need a first and a last slot to attach to.
        if (slots.size() == 0) { return; }
        if (firstSlotLeadingDecorationView != null) {
                // A negative explicit size falls back to the current left margin, for both width
                // and height.
                int explicitW = (firstSlotLeadingDecorationView.explicitWidth >= 0) ? firstSlotLeadingDecorationView.explicitWidth : currentLeftMargin;
                int explicitH = (firstSlotLeadingDecorationView.explicitHeight >= 0) ? firstSlotLeadingDecorationView.explicitHeight : currentLeftMargin;
                // In a row, the leading decoration ends at the first slot's left edge and is
                // vertically centered on it. Slot top 10, slot height 100 and decoration height 20
                // give topMargin 10 + 50 - 10 = 50.
                if (viewsAreLaidOutHorizontally()) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(explicitW, explicitH);
                    Rect slot = slots.get(0);
                    layoutParams.topMargin = slot.top + ((slot.height() / 2) - (explicitH / 2));
                    layoutParams.leftMargin = slot.left - explicitW;
                    firstSlotLeadingDecorationView.setLayoutParams(layoutParams);
                } else {
                    // In a column it spans the first slot's width and sits directly above it.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(slots.get(0).width(), explicitH);
                    layoutParams.topMargin = slots.get(0).top - explicitH;
                    layoutParams.leftMargin = slots.get(0).left;
                    firstSlotLeadingDecorationView.setLayoutParams(layoutParams);
                }
                firstSlotLeadingDecorationView.bringToFront();
        }
        if (lastSlotTrailingDecorationView != null) {
            // The trailing decoration falls back to the right margin. In a row it starts at the
            // last slot's right edge, centered vertically; in a column it sits directly below the
            // last slot.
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

    /**
     * Without indicators nothing happens.
     */
    private void recalcDropLocationViews() {
        if (dropLocationViews != null) {
            if (0 == dropLocationViews.size()) { return; }
            // When slots switch between rows and columns, every indicator is removed and
            // recreated, so the reorder manager can supply indicators of the new orientation.
            if (childLayoutDimensionChanged()) {
                //redraw all
                for (int i = 0; i < dropLocationViews.size(); i++) {
                    contentView.removeView(dropLocationViews.get(i));
                }
                dropLocationViews.clear();
                for (int i = 0; i <= slots.size(); i++) {
                    createDropLocationView(i);
                }
            } else {
                // Otherwise the count must already be slots + 1, and each indicator is relaid out
                // for its index.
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

    /**
     * Asks the active scroll view to bring the rect, given in contentView coordinates, on screen
     * with a smooth scroll (immediate is false). Returns true only if a scroll actually happened.
     */
    private boolean scrollContentViewIfChildViewObscured(Rect requestedRect) {
        boolean didScroll = true;
        if (scrollsHorizontally()) {
            if (horizontalScrollView == null || !horizontalScrollView.requestChildRectangleOnScreen(contentView, requestedRect, false)) { didScroll = false; }
        } else {
            if (verticalScrollView == null || !verticalScrollView.requestChildRectangleOnScreen(contentView, requestedRect, false)) { didScroll = false; }
        }
        return didScroll;
    }

    /**
     * Gives the view its slot's size and places it at the slot's top-left through margins. A zero
     * duration leaves the view's transitions as they were rather than disabling them.
     */
    private void setChildToSlot(DraggableView view, long duration) {
        if (!slotIDIsValid(view.slotID)) { Log.d(P_TAG, "!!!Invalid childID passed to PositionManager.setChildToSlot!!!"); return; }
        if (0 < duration) {view.enableTransitionsWithDuration(duration);}
        Rect slot = slots.get(view.slotID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(slot.width(), slot.height());
        params.topMargin = slot.top;
        params.leftMargin = slot.left;
        view.setLayoutParams(params);
    }

    /**
     * Marks the view at index as selected and every other view as unselected. An out-of-range
     * index deselects all and leaves selectedChildIndex unchanged, yet slotIDAtDragStart and the
     * listener still receive that index.
     */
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

    /**
     * Computes the range the dragged view may move in. Indicator positions come from their last
     * layout pass.
     */
    private void setDragBoundariesForDraggingChildWithSlotID(int slotID) {
        //the visible drop locations may define the drag boundaries
        if (reorderManagementInterface != null) {
            Map<String, String> propertyMap = views.get(slotID).propertyMap;
            // When the manager says visible indicators bound this child's drag, the boundaries are
            // taken from the indicators nearest the ends.
            if (reorderManagementInterface.dropLocationsDefineDragBoundariesForChildWithPropertyMap(propertyMap)) {
                if (dropLocationViews.size() > 0) {
                    boolean startingBoundarySet = false;
                    // The starting boundary comes from the lowest-index visible indicator before
                    // this slot, one pixel less than half its thickness before its leading edge:
                    // left 100 and width 10 give 100 - 4 = 96.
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
                    // The ending boundary comes from the highest-index visible indicator after the
                    // slot, half its thickness plus one pixel past its leading edge: left 100 and
                    // width 10 give 106. The last slot skips this search.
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
                    // With no visible indicator on a side, the slot's own edge is the boundary, so
                    // the view cannot leave its slot in that direction.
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
                    // Uses the content view's size from its last layout.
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
            // Reached without a reorder manager, or when indicators should bound the drag but none
            // exist. The drag is then bounded by the content margins along the vertical axis,
            // except that a horizontally arranged layout, or an auto-mutating vertical one
            // currently in a single row, is bounded horizontally.
            startingDragBoundary = currentTopMargin;
            endingDragBoundary = contentView.getHeight() - currentBottomMargin;
        } else {
            startingDragBoundary = currentLeftMargin;
            endingDragBoundary = contentView.getWidth() - currentRightMargin;
        }
    }

    private void moveSlot(int oldIndex, int newIndex) {
        // A move made as part of a drag, neither committed nor programmatic.
        moveSlot(oldIndex, newIndex, false, false);
    }

    /**
     * @param oldIndex old index in array
     * @param newIndex index to move the new view into, shifting all views between the index and the oldIndex
     * @param inMoveCommitted whether to send a "_OnChildInteractionEnded_" message to the _childStateChangeInterface_
     * @param isSystemMove whether the view is moved programmatically rather than through a drag
     */
    private void moveSlot(int oldIndex, int newIndex, boolean inMoveCommitted, boolean isSystemMove) {
        // Both indices must be valid view indices; otherwise nothing moves.
        if ((!slotIDIsValid(oldIndex)) || (!slotIDIsValid(newIndex))) { Log.d(P_TAG, "!!!Invalid input slot ID!!!"); return; }
        DraggableView viewToMove = views.get(oldIndex);
        // Swap modes exchange the two views. With auto-grow the slot sizes are swapped too, so a
        // maximized slot travels with its view. Only the displaced view is animated into its new
        // slot; the moved view stays under the finger until the interaction ends.
        if (autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG
                || autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END) { //SWAP
            DraggableView viewAtOldIndex = views.get(oldIndex);
            views.set(oldIndex, views.get(newIndex));
            views.set(newIndex, viewAtOldIndex);
            if (autoGrowSelectedSlot) { swapSlotAtIndex(oldIndex, newIndex); }
            views.get(oldIndex).slotID = oldIndex;
            setChildToSlot(views.get(oldIndex), animationDurSiblingAutoPositionDuringDrag);
            views.get(newIndex).slotID = newIndex;
        } else if (autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG_DROP_BEFORE_OR_AFTER
                || autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END_BEFORE_OR_AFTER) {
            // Insert modes shift every view between the two indices by one slot toward oldIndex,
            // and put the moved view at newIndex.
            DraggableView movingViewSwappedPlace = views.get(oldIndex);
            long staggeredAnimationDelay = 0L;
            if (newIndex < oldIndex) {
                for (int i = oldIndex; i > newIndex; i--) {
                    views.set(i, views.get(i - 1));
                    views.get(i).slotID += 1;
                }
                views.set(newIndex, movingViewSwappedPlace);
                views.get(newIndex).slotID = newIndex;
                // Rects are rebuilt for the new order without moving views, then each shifted view
                // animates with a growing duration. With 230 ms and a step of 10, moving from 5 to
                // 2 animates the views now at 5, 4 and 3 over 230, 240 and 250 ms.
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
                    // The manager is told of the move together with the following sibling, or the
                    // preceding one when the view ends up last. Indicators and boundaries are then
                    // refreshed for the new slot.
                    int siblingIndex = (newIndex == views.size() - 1) ? newIndex - 1 : newIndex + 1;
                    reorderManagementInterface.childWithPropertyMapMoved(views.get(newIndex).propertyMap, oldIndex, newIndex, views.get(siblingIndex).propertyMap);
                    updateDropLocationViewVisibilityStatesForSlotID(newIndex);
                    setDragBoundariesForDraggingChildWithSlotID(newIndex);
                }
            } else { //child is being added or an already dropped view is being moved directly (not through a drag)
                // A programmatic or committed move records the start slot, selects the new slot
                // and animates the moved view there with the programmatic duration.
                slotIDAtDragStart = oldIndex;
                viewToMove.slotID = newIndex;
                selectedChildIndex = newIndex;
                 setChildToSlot(viewToMove, animationDurViewMovedProgrammatically);
                // The manager receives the following sibling's map, or null when the view is last.
                if (reorderManagementInterface != null) {
                    if (newIndex == views.size() - 1) { //view is last, ie has no following siblings
                        reorderManagementInterface.childWithPropertyMapMoved(views.get(newIndex).propertyMap, slotIDAtDragStart, newIndex, null);
                    } else {
                        reorderManagementInterface.childWithPropertyMapMoved(views.get(newIndex).propertyMap, slotIDAtDragStart, newIndex, views.get(newIndex + 1).propertyMap);
                    }
                }
                // childInteractionEnded is sent only for committed moves.
                if (childStateChangeInterface != null && inMoveCommitted) {
                    if (newIndex == views.size() - 1) { //view is last, ie has no following siblings
                        childStateChangeInterface.childInteractionEnded(slotIDAtDragStart, newIndex, views.get(newIndex).propertyMap, null);
                    } else {
                        childStateChangeInterface.childInteractionEnded(slotIDAtDragStart, newIndex, views.get(newIndex).propertyMap, views.get(newIndex + 1).propertyMap);
                    }
                }
                scrollContentViewIfChildViewObscured(slots.get(newIndex));
            }
            // The top-or-left line is redrawn at once so it follows the new order.
            if (connectorLineData != null && connectorLineData.connectorLineType == ConnectorLineType.CONNECT_THROUGH_TOP_OR_LEFT) {
                drawConnectorLine();
            }
        }
    }

    public void userInteractionEndedOnViewWithID(int draggableViewID) {
        // Cleared first so the size switches below are not refused as if a drag were still
        // running.
        viewIsDragging = false;
        if (!slotIDIsValid(draggableViewID)) { Log.d(P_TAG, "!!!PositionManager.userInteractionEndedOnViewWithID: Invalid input slot ID!!!"); return; }
        boolean managerIsOneDimension = isOneDimensionalManagementType();

        /////   AUTO-MAXIMIZATION IMPLEMENTATION
        if (autoGrowSelectedSlot && managerIsOneDimension) {
            // Auto-grow applies only to fixed linear layouts. sizedChildSlotID makes the
            // transition end listener scroll this slot into view.
            sizedChildSlotID = draggableViewID;
            DraggableView draggedView = views.get(draggableViewID);
            // A tap toggles the view between its maximum and minimum size. Any other maximized
            // view is then minimized, so at most one stays maximized.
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
                // The connector animation takes the lower slot first. With no other maximized
                // view, NO_INDEX selects the single-slot animation.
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
        // Accessory translations from the drag are reset.
        if (draggingChildAccessoryViewContainer != null) {
            draggingChildAccessoryViewContainer.zeroAllTranslations();
        }
        // Transitions are left as they are when auto-grow is on and the view did not change slot,
        // so a tap's size change can animate. Otherwise they are disabled and the view snaps into
        // place.
        if (!autoGrowSelectedSlot || (autoGrowSelectedSlot && childChangedPositionDuringDrag)) { viewToMove.disableTransitions(); }
        childChangedPositionDuringDrag = false;
        // Translations are cleared and the view is placed at its slot directly, like
        // setChildToSlot but without touching transitions.
        viewToMove.setTranslationX(0);
        viewToMove.setTranslationY(0);
        Rect slot = slots.get(viewToMove.slotID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(slot.width(), slot.height());
        params.topMargin = slot.top;
        params.leftMargin = slot.left;
        viewToMove.setLayoutParams(params);

        hideAllDropLocationViews();

        // The reorder manager hears of a move only when the slot changed since the interaction
        // started. The state listener always hears that the interaction ended, with the following
        // sibling's map or null.
        if (slotIDAtDragStart != draggableViewID) {
            if (reorderManagementInterface != null) {
                if (draggableViewID == views.size() - 1) { //view is last, ie has no following siblings
                    reorderManagementInterface.childWithPropertyMapMoved(views.get(draggableViewID).propertyMap, slotIDAtDragStart, draggableViewID, null);
                } else {
                    reorderManagementInterface.childWithPropertyMapMoved(views.get(draggableViewID).propertyMap, slotIDAtDragStart, draggableViewID, views.get(draggableViewID + 1).propertyMap);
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

	public void moveSlotToAlternateLocation(int slotID, boolean duringDrag) {
		if (slotIDIsValid(slotID)) {
			childChangedPositionDuringDrag = true;
			if (reorderManagementInterface != null) {
				// The manager supplies the target index, and a negative one means there is none. A
				// move during a drag takes the programmatic path without childInteractionEnded;
				// otherwise the move is committed and the listener is told. In swap modes the two
				// views are only swapped.
				int alternateID = reorderManagementInterface.alternateIndexForChildWithPropertyMap(views.get(slotID).propertyMap);
				if (alternateID >= 0) {
					contentView.bringChildToFront(views.get(slotID));
					if (duringDrag) {
						moveSlot(slotID, alternateID, false, true);
					} else {
						moveSlot(slotID, alternateID, true, false);
					}
				}
			}
			childChangedPositionDuringDrag = false;
		}

	}

	/**
	 * Asks the manager for an indicator oriented like the slots, appends it to the list, hides it
	 * and adds it to contentView. slotNumber only sets its position, so callers must append in
	 * index order. Without a manager nothing happens; every path returns true.
	 */
	private boolean createDropLocationView(int slotNumber) {
		if (reorderManagementInterface != null) {
			DropLocationView dropLocationView = null;
			RelativeLayout.LayoutParams dropLocationViewLayoutParams = null;
			dropLocationView = reorderManagementInterface.dropLocationViewForSlotNumber(startingDropLocationViewID, viewsAreLaidOutHorizontally());
			if (scrollsHorizontally()) {
				// Without the scroll view the new indicator is not kept.
				if ((horizontalScrollView == null)) {
					return true;
				}
			} else {
				if ((verticalScrollView == null)) {
					return true;
				}
			}
			if (dropLocationViews == null) {
				dropLocationViews = new ArrayList<DropLocationView>();
			}
			dropLocationViews.add(dropLocationView);
			dropLocationViewLayoutParams = layoutParamsForDropLocationView(dropLocationView, slotNumber);
			// Params are null only for a slot number beyond slots.size(). The indicator then stays
			// in the list but is not added to the layout.
			if (dropLocationViewLayoutParams != null) {
				dropLocationView.hide();
				contentView.addView(dropLocationView, dropLocationViewLayoutParams);
			}
		}
		return true;
	}

	/**
	 * slotNumber runs from 0 to slots.size(). The last value places the indicator after the final
	 * slot, measured from that slot.
	 */
	private RelativeLayout.LayoutParams layoutParamsForDropLocationView(DropLocationView dropLocationView, int slotNumber) {
		RelativeLayout.LayoutParams layoutParams = null;
		int left, top, width, height;
		Rect slotRect;
		if (slotNumber > slots.size()) {
			Log.d(P_TAG, "!!!Invalid childID passed to PositionManager.layoutParamsForDropIndicatorView!!!");
			return layoutParams;
		}
		if (slots.size() == slotNumber) {
			slotRect = slots.get(slotNumber - 1);
		} else {
			slotRect = slots.get(slotNumber);
		}
		// The indicator is widthOrHeight thick along the drag axis. Across it, it spans the slot's
		// size plus both extensions, or with auto-sizing the content's cross size minus margins
		// plus the extensions.
		if (viewsAreLaidOutHorizontally()) {
			width = dropLocationView.widthOrHeight;
			if (autoSizeToNonDragDimension) {
				height = contentView.getHeight() - currentTopMargin - currentBottomMargin;
				height += dropLocationView.topOrLeftExtension + dropLocationView.bottomOrRightExtension;
			} else {
				height = dropLocationView.topOrLeftExtension + dropLocationView.bottomOrRightExtension;
				height += (slotRect.bottom - slotRect.top);
			}
		} else {
			height = dropLocationView.widthOrHeight;
			if (autoSizeToNonDragDimension) {
				width = contentView.getWidth() - currentLeftMargin - currentRightMargin;
				width += dropLocationView.topOrLeftExtension + dropLocationView.bottomOrRightExtension;
			} else {
				width = dropLocationView.topOrLeftExtension + dropLocationView.bottomOrRightExtension;
				width += slotRect.right - slotRect.left;
			}
		}
		// The first indicator sits firstSlotGap before the first slot, shifted back by half its
		// thickness.
		if (slotNumber == 0) {
			if (viewsAreLaidOutHorizontally()) {
				left = slotRect.left - dropLocationView.firstSlotGap - dropLocationView.widthOrHeight / 2;
				top = slotRect.top - dropLocationView.topOrLeftExtension;
			} else {
				left = slotRect.left - dropLocationView.topOrLeftExtension;
				top = slotRect.top - dropLocationView.firstSlotGap - dropLocationView.widthOrHeight / 2;
			}
		} else if (slots.size() == slotNumber) {
			// The last indicator starts lastSlotGap after the last slot.
			if (viewsAreLaidOutHorizontally()) {
				left = slotRect.right + dropLocationView.lastSlotGap;
				top = slotRect.top - dropLocationView.topOrLeftExtension;
			} else {
				left = slotRect.left - dropLocationView.topOrLeftExtension;
				top = slotRect.bottom + dropLocationView.lastSlotGap;
			}
		} else {
			// Middle indicators are centered in the gap before their slot. Slot left 200, gap 10
			// and width 6 give left 192, centered on 195, the middle of the gap from 190 to 200.
			if (viewsAreLaidOutHorizontally()) {
				top = slotRect.top - dropLocationView.topOrLeftExtension;
				left = slotRect.left - currentGapBetweenSlotsX / 2 - width / 2;
			} else {
				left = slotRect.left - dropLocationView.topOrLeftExtension;
				top = slotRect.top - currentGapBetweenSlotsY / 2 - height / 2;
			}
		}
		layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.topMargin = top;
		layoutParams.leftMargin = left;
		return layoutParams;
	}

	/**
	 * The manager returns one flag per indicator for the dragged view's properties, and shown
	 * indicators are raised. The returned list must not be longer than the indicator list.
	 */
	private void updateDropLocationViewVisibilityStatesForSlotID(int originalSlotID) {
		if (dropLocationViews == null) {
			return;
		}
		if ((dropLocationViews.size() > 0) && (views.get(originalSlotID).propertyMap != null)) {
			if (reorderManagementInterface != null) {
				ArrayList<Boolean> dropLocationViewStates = reorderManagementInterface.dropLocationViewStatesForPropertySet(views.get(originalSlotID).propertyMap, originalSlotID);
				for (int i = 0; i < dropLocationViewStates.size(); i++) {
					if (dropLocationViewStates.get(i)) {
						dropLocationViews.get(i).show();
						dropLocationViews.get(i).bringToFront();
					} else {
						dropLocationViews.get(i).hide();
					}
				}
			}
		} else {
			// Insert modes depend on indicators and property maps; here their absence is only
			// logged.
			if ((autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG_DROP_BEFORE_OR_AFTER) || (autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END_BEFORE_OR_AFTER)) {
				Log.d(P_TAG, "!!!PositionManager.updateDropLocationViewVisibilityStatesForSlotID: self.dropLocationViews and child propertyDicts should not be nil when AutoPositionSiblingType is set to DuringDragDropBeforeOrAfter or OnDragEndDropBeforeOrAfter!!!");
			}
		}
		// The dragged view and its accessory views are raised above the indicators just shown.
		views.get(originalSlotID).bringToFront();
		bringChildAccessoryViewsToFront(originalSlotID);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Begin Grid Arrangement Type Methods
	////////////////////////////////////////////////////////////////////////////////////////////////

	void calcColumnLocations() {
		// The first column starts at the left margin and each further one a slot width plus a gap
		// later. A count of 0 returns before clearing, so old locations are kept.
		Integer previousViewHorizontalPosition;
		if (pageColumnCount == 0) {
			return;
		}
		columnLocations.clear();
		for (int columnIndex = 0; columnIndex < pageColumnCount; columnIndex++) {
			previousViewHorizontalPosition = 0;
			if (columnIndex == 0) {
				previousViewHorizontalPosition = currentLeftMargin;
			} else {
				previousViewHorizontalPosition = columnLocations.get(columnLocations.size() - 1);
				previousViewHorizontalPosition += currentSlotWidth + currentGapBetweenSlotsX;
			}
			columnLocations.add(previousViewHorizontalPosition);
		}
	}

	void calcRowLocations() {
		// Rows follow the same rule from the top margin: top 10, height 40 and gap 5 give 10, 55
		// and 100.
		Integer previousViewVerticalPosition;
		if (pageRowCount == 0) {
			return;
		}
		rowLocations.clear();
		for (int rowIndex = 0; rowIndex < pageRowCount; rowIndex++) {
			previousViewVerticalPosition = 0;
			if (rowIndex == 0) {
				previousViewVerticalPosition = currentTopMargin;
			} else {
				previousViewVerticalPosition = rowLocations.get(rowLocations.size() - 1);
				previousViewVerticalPosition += currentSlotHeight + currentGapBetweenSlotsY;
			}
			rowLocations.add(previousViewVerticalPosition);
		}
	}

	/**
	 * Acts only while more than one row location exists. The increment below has the same guard,
	 * and the column methods test the column list the same way.
	 */
	private void decrementRowCount() {
		if (rowLocations.size() > 1) {
			setPageRowCount(pageRowCount - 1);
			calcRowLocations();
			recalcSlots();
		}
	}

	private void incrementRowCount() {
		if (rowLocations.size() > 1) {
			setPageRowCount(pageRowCount + 1);
			calcRowLocations();
			recalcSlots();
		}
	}

	private void decrementColumnCount() {
		if (columnLocations.size() > 1) {
			setPageColumnCount(pageColumnCount - 1);
			calcColumnLocations();
			recalcSlots();
		}
	}

	private void incrementColumnCount() {
		if (columnLocations.size() > 1) {
			setPageColumnCount(pageColumnCount + 1);
			calcColumnLocations();
			recalcSlots();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// End Grid Arrangement Type Methods
	////////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Begin ConnectorLine Type Methods
	////////////////////////////////////////////////////////////////////////////////////////////////

	private void drawConnectorLine() {
		 // Draws from the real slot rects rather than the animation helpers.
		 drawConnectorLine(false);
	}

	/**
	 * Rebuilds the connector path from scratch on each call. Nothing is drawn without slots or
	 * line data.
	 */
	private void drawConnectorLine(boolean onAnimationMove) {
		Rect currentSlot, nextSlot, lastSlot;
		Point startPoint, endPoint;
		boolean finished;
		int slots_index, radius;
		if (slots.size() == 0) {
			return;
		}
		if (connectorLineData == null) {
			return;
		}
		// The view is created once, with a stroke-only paint in the configured color and width.
		if (connectorView == null) {
			connectorView = new ConnectorLineView(getContext());
			connectorView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			contentView.addView(connectorView);
			connectorView.paint.setColor(connectorLineData.connectorGraphicLineColor);
			connectorView.paint.setStrokeWidth(connectorLineData.connectorGraphicLineWidth);
			connectorView.paint.setStyle(Paint.Style.STROKE);
		}
		connectorView.path.reset();
		lastSlot = slots.get(slots.size() - 1);
		RelativeLayout.LayoutParams connectorViewLayoutParams;
		// The connector view covers the content from its origin to the last slot, plus half the
		// trailing margin in linear layouts, and spans this layout's size in the other direction.
		if (slotArrangementType == SlotArrangementType.HORIZONTAL) {
			connectorViewLayoutParams = new RelativeLayout.LayoutParams(lastSlot.right + currentRightMargin / 2, getHeight());
		} else if (slotArrangementType == SlotArrangementType.VERTICAL) {
			connectorViewLayoutParams = new RelativeLayout.LayoutParams(getWidth(), lastSlot.bottom + currentBottomMargin / 2);
		} else if (slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) {
			connectorViewLayoutParams = new RelativeLayout.LayoutParams(lastSlot.right, getHeight());
		} else {
			connectorViewLayoutParams = new RelativeLayout.LayoutParams(getWidth(), lastSlot.bottom);
		}
		connectorView.setLayoutParams(connectorViewLayoutParams);
		// Center line: a straight stroke through the middle of the slots, starting half the
		// leading margin before the first slot and ending half the trailing margin after the last.
		// First slot left 20, top 10, height 100 with left margin 20 starts at (10, 60).
		if (connectorLineData.connectorLineType == ConnectorLineType.CONNECT_THROUGH_CENTER) {
			currentSlot = slots.get(0);
			if (slotArrangementType == SlotArrangementType.HORIZONTAL) {
				startPoint = new Point(currentSlot.left - currentLeftMargin / 2, currentSlot.top + currentSlot.height() / 2);
				endPoint = new Point(lastSlot.left + lastSlot.width() + currentRightMargin / 2, currentSlot.top + currentSlot.height() / 2);
				connectorView.moveToPoint(startPoint);
				connectorView.addLineToPoint(endPoint);
			} else if (slotArrangementType == SlotArrangementType.VERTICAL) {
				startPoint = new Point(currentSlot.left + currentSlot.width() / 2, currentSlot.top - currentTopMargin / 2);
				endPoint = new Point(currentSlot.left + currentSlot.width() / 2, lastSlot.top + lastSlot.height() + currentBottomMargin / 2);
				connectorView.moveToPoint(startPoint);
				connectorView.addLineToPoint(endPoint);
			} else if (slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) {
				// Horizontally scrolling grid: the line enters each column from above at its
				// center and runs down past the last row. It turns into the gap on the right,
				// climbs to the top offset, and turns over into the next column's center. The arc
				// helpers return each arc's end point, which the next segment starts from.
				startPoint = new Point(currentSlot.left + currentSlot.width() / 2, currentSlot.top - currentTopMargin / 2);
				connectorView.moveToPoint(startPoint);
				startPoint.set(startPoint.x, startPoint.y + 1);
				connectorView.addLineToPoint(startPoint);
				radius = connectorLineData.connectorLineRadius;
				slots_index = 0;
				finished = false;
				while (!finished) {
					RectWithSlotIndex rectWithSlotIndex = firstSlotInNextColumnForSlotID(slots_index);
					slots_index = rectWithSlotIndex.slotIndex;
					if ((slots_index == NO_INDEX) || (rectWithSlotIndex.slotRect == null)) {
						finished = true;
						continue;
					}
					nextSlot = rectWithSlotIndex.slotRect;
					startPoint.set(startPoint.x, rowLocations.get(rowLocations.size() - 1) + currentSlotHeight + (currentBottomMargin / 2 - connectorLineData.connectorLineTopOrRightRadiusMarginOffset));
					connectorView.addLineToPoint(startPoint);
					endPoint = connectorView.addDownRightArcToPath(startPoint, radius);
					endPoint.set(currentSlot.right + (currentGapBetweenSlotsX / 2 - radius), endPoint.y);
					connectorView.addLineToPoint(endPoint);
					startPoint = connectorView.addRightUpArcToPath(endPoint, radius);
					startPoint.set(startPoint.x, connectorLineData.connectorLineTopOrRightRadiusMarginOffset + radius);
					connectorView.addLineToPoint(startPoint);
					endPoint = connectorView.addUpRightArcToPath(startPoint, radius);
					endPoint.set(nextSlot.left + currentSlotWidth / 2 - radius, endPoint.y);
					connectorView.addLineToPoint(endPoint);
					startPoint = connectorView.addRightDownArcToPath(endPoint, radius);
					startPoint.set(startPoint.x, nextSlot.bottom);
					connectorView.addLineToPoint(startPoint);
					currentSlot = rectWithSlotIndex.slotRect;
				}
				startPoint.set(startPoint.x, lastSlot.bottom + currentBottomMargin / 2);
				connectorView.addLineToPoint(startPoint);
			} else if (slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) {
				// Vertically scrolling grid: the line enters each row from the left at its middle
				// and runs right past the last column. It turns down, runs back left into the left
				// margin, then goes down and right into the next row's first slot.
				startPoint = new Point(currentSlot.left - currentLeftMargin / 2, currentSlot.top + currentSlot.height() / 2);
				connectorView.moveToPoint(startPoint);
				startPoint.set(startPoint.x + 1, startPoint.y);
				connectorView.addLineToPoint(startPoint);
				radius = connectorLineData.connectorLineRadius;
				slots_index = 0;
				finished = false;
				while (!finished) {
					RectWithSlotIndex rectWithSlotIndex = firstSlotInNextRowForSlotID(slots_index);
					slots_index = rectWithSlotIndex.slotIndex;
					if ((slots_index == NO_INDEX) || (rectWithSlotIndex.slotRect == null)) {
						finished = true;
						continue;
					}
					nextSlot = rectWithSlotIndex.slotRect;
					startPoint.set(columnLocations.get(columnLocations.size() - 1) + currentSlotWidth + (currentRightMargin / 2 - connectorLineData.connectorLineTopOrRightRadiusMarginOffset), startPoint.y);
					connectorView.addLineToPoint(startPoint);
					endPoint = connectorView.addRightDownArcToPath(startPoint, radius);
					endPoint.set(endPoint.x, currentSlot.bottom + currentGapBetweenSlotsY / 2 + connectorLineData.connectorLineYOffset - radius);
					startPoint = connectorView.addDownLeftArcToPath(endPoint, radius);
					startPoint.set(columnLocations.get(0) - currentLeftMargin / 2 + radius, startPoint.y);
					connectorView.addLineToPoint(startPoint);
					endPoint = connectorView.addLeftDownArcToPath(startPoint, radius);
					endPoint.set(endPoint.x, nextSlot.top + nextSlot.height() / 2 - radius);
					connectorView.addLineToPoint(endPoint);
					startPoint = connectorView.addDownRightArcToPath(endPoint, radius);
					startPoint.set(nextSlot.right, startPoint.y);
					connectorView.addLineToPoint(startPoint);
					currentSlot = rectWithSlotIndex.slotRect;
				}
				startPoint.set(lastSlot.right + currentSlotWidth / 2, startPoint.y);
				connectorView.addLineToPoint(startPoint);
			}
		} else if (connectorLineData.connectorLineType == ConnectorLineType.CONNECT_THROUGH_TOP_OR_LEFT) {
			// Top-or-left is drawn only for vertically scrolling linear layouts; horizontal
			// scrolling logs and returns.
			if (scrollsHorizontally()) {
				Log.d(P_TAG, "!!!SAMPositionManager.drawConnectorLine: ConnectThroughTopOrLeft not yet implemented for horizontal one-dimensional arrangement type!!!");
				return;
			}
			radius = connectorLineData.connectorLineRadius;
			// During an animation the helper rects supply the moving edges.
			if (onAnimationMove) {
				startPoint = new Point(0, animationHelperSlots.get(0).top + (int)(animationHelperSlots.get(0).height() * CONNECTOR_LINE_INPUT_PERCENTAGE_OF_SLOT));
			} else {
				startPoint = new Point(0, slots.get(0).top + (int)(slots.get(0).height() * CONNECTOR_LINE_INPUT_PERCENTAGE_OF_SLOT));
			}
			connectorView.moveToPoint(startPoint);
			// Each slot is entered from the left gutter at 25% of its height through an arc, and
			// left at 75% back into the gutter. For top 100, height 80 and radius 8, the gutter
			// segment stops at 112, a radius above the 120 entry, and the exit runs at 160.
			for (slots_index = 0; slots_index < slots.size(); slots_index++) {
				if (onAnimationMove) {
					currentSlot = animationHelperSlots.get(slots_index);
				} else {
					currentSlot = slots.get(slots_index);
				}
				int targetTop = (int)(currentSlot.top + currentSlot.height() * CONNECTOR_LINE_INPUT_PERCENTAGE_OF_SLOT) - radius;
				int targetBottom = (int)(currentSlot.top + currentSlot.height() * CONNECTOR_LINE_OUTPUT_PERCENTAGE_OF_SLOT);
				if (slots_index == 0) {
					endPoint = new Point(currentSlot.left, startPoint.y);
					connectorView.addLineToPoint(endPoint);
				} else {
					endPoint = new Point(currentLeftMargin / 2, targetTop);
					connectorView.addLineToPoint(endPoint);
					startPoint = connectorView.addDownRightArcToPath(endPoint, radius);
					startPoint.set(currentSlot.left, startPoint.y);
					connectorView.addLineToPoint(startPoint);
				}
				startPoint.set(currentSlot.left, targetBottom);
				// moveToPoint lifts the pen, so no stroke crosses the slot itself.
				connectorView.moveToPoint(startPoint);
				// The last slot's exit runs out to x 0. The other exits end a radius into the
				// gutter and turn down toward the next slot.
				if (slots.size() - 1 == slots_index) {
					endPoint.set(0, targetBottom);
					connectorView.addLineToPoint(endPoint);
				} else {
					endPoint.set(currentLeftMargin / 2 + radius, targetBottom);
					connectorView.addLineToPoint(endPoint);
					connectorView.addLeftDownArcToPath(endPoint, radius);
				}
			}
		} else if (connectorLineData.connectorLineType == ConnectorLineType.CONNECT_THROUGH_BOTTOM_OR_RIGHT) {
			// Bottom-or-right draws nothing; the path was already reset above.
			Log.d(P_TAG, "!!!SAMPositionManager.drawConnectorLine: ConnectThroughBottomOrRight not yet implemented!!!");
			return;
		}
		// Managed views are raised over the line.
		bringDraggableViewsToFront();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// End ConnectorLine Type Methods
	////////////////////////////////////////////////////////////////////////////////////////////////

    private void animateConnectorLineForOneDimensionalManagementSizeChange(int iDOfFirstSlot, int iDOfSecondSlot,
                                                                           MinMaxState firstSlotState, MinMaxState secondSlotState,
                                                                           long duration) {
        // A running animation is cancelled so only one animator writes the helper rects.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        if (animationHelperSlots == null) { //only the connector line through the top or left follows the slots' sizes
            return;
        }

        // Helper rects take the slots' current values: in place when the counts match, otherwise
        // rebuilt as copies.
        if (animationHelperSlots.size() == slots.size()) {
            for (int index = 0; index < slots.size(); index++) {
                animationHelperSlots.get(index).left = slots.get(index).left;
                animationHelperSlots.get(index).top = slots.get(index).top;
                animationHelperSlots.get(index).right = slots.get(index).right;
                animationHelperSlots.get(index).bottom = slots.get(index).bottom;
            }
        } else if (animationHelperSlots.size() != slots.size()) {
            animationHelperSlots.clear();
            for (int index = 0; index < slots.size(); index++) {

                Rect rect = slots.get(index);
                animationHelperSlots.add(new Rect(rect.left, rect.top, rect.right, rect.bottom));
            }
        }

        // NO_INDEX marks that only the first slot changes its size
        if (NO_INDEX != iDOfSecondSlot) {
            // Two-slot animation: the first slot grows or shrinks between its minimum and maximum,
            // and the second follows its predecessor plus the gap and does the same. Every other
            // slot from the first onward follows its predecessor at minimum size, while slots
            // before the first stay put. With minimum 40, maximum 120 and fraction 0.5, a
            // maximizing slot is 80 long.
            int firstSlotMinSize = getMinSizeOfChild(views.get(iDOfFirstSlot));
            int firstSlotMaxSize = getMaxSizeOfChild(views.get(iDOfFirstSlot));

            int secondSlotMinSize = getMinSizeOfChild(views.get(iDOfSecondSlot));
            int secondSlotMaxSize = getMaxSizeOfChild(views.get(iDOfSecondSlot));

            valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(duration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentState = animation.getAnimatedFraction();

                    for (int i = iDOfFirstSlot; i < animationHelperSlots.size(); i++) {
                        if (iDOfFirstSlot == i) {
                            if(slotArrangementType == SlotArrangementType.HORIZONTAL) {
                                if (firstSlotState == MinMaxState.MAXIMIZING) {
                                    animationHelperSlots.get(iDOfFirstSlot).right = animationHelperSlots.get(iDOfFirstSlot).left +
                                            firstSlotMinSize + (int) ((float) (firstSlotMaxSize - firstSlotMinSize) * currentState);
                                } else {
                                    animationHelperSlots.get(iDOfFirstSlot).right = animationHelperSlots.get(iDOfFirstSlot).left +
                                            firstSlotMaxSize - (int) ((float) (firstSlotMaxSize - firstSlotMinSize) * currentState);
                                }
                            } else if(slotArrangementType == SlotArrangementType.VERTICAL) {
                                if (firstSlotState == MinMaxState.MAXIMIZING) {
                                    animationHelperSlots.get(iDOfFirstSlot).bottom = animationHelperSlots.get(iDOfFirstSlot).top +
                                            firstSlotMinSize + (int) ((float) (firstSlotMaxSize - firstSlotMinSize) * currentState);
                                } else {
                                    animationHelperSlots.get(iDOfFirstSlot).bottom = animationHelperSlots.get(iDOfFirstSlot).top +
                                            firstSlotMaxSize - (int) ((float) (firstSlotMaxSize - firstSlotMinSize) * currentState);
                                }
                            }
                        } else if (iDOfSecondSlot == i) {
                            if(slotArrangementType == SlotArrangementType.HORIZONTAL) {
                                animationHelperSlots.get(iDOfSecondSlot).left = animationHelperSlots.get(i - 1).right + currentGapBetweenSlotsX;
                                if (secondSlotState == MinMaxState.MAXIMIZING) {
                                    animationHelperSlots.get(iDOfSecondSlot).right = animationHelperSlots.get(iDOfSecondSlot).left +
                                            secondSlotMinSize + (int) ((float) (secondSlotMaxSize - secondSlotMinSize) * currentState);
                                } else {
                                    animationHelperSlots.get(iDOfSecondSlot).right = animationHelperSlots.get(iDOfSecondSlot).left +
                                            secondSlotMaxSize - (int) ((float) (secondSlotMaxSize - secondSlotMinSize) * currentState);
                                }
                            } else if(slotArrangementType == SlotArrangementType.VERTICAL) {
                                animationHelperSlots.get(iDOfSecondSlot).top = animationHelperSlots.get(i - 1).bottom + currentGapBetweenSlotsY;

                                if (secondSlotState == MinMaxState.MAXIMIZING) {
                                    animationHelperSlots.get(iDOfSecondSlot).bottom = animationHelperSlots.get(iDOfSecondSlot).top +
                                            secondSlotMinSize + (int) ((float) (secondSlotMaxSize - secondSlotMinSize) * currentState);
                                } else {
                                    animationHelperSlots.get(iDOfSecondSlot).bottom = animationHelperSlots.get(iDOfSecondSlot).top +
                                            secondSlotMaxSize - (int) ((float) (secondSlotMaxSize - secondSlotMinSize) * currentState);
                                }
                            }
                        } else {
                            if(slotArrangementType == SlotArrangementType.HORIZONTAL) {
                                animationHelperSlots.get(i).left = animationHelperSlots.get(i - 1).right + currentGapBetweenSlotsX;
                                animationHelperSlots.get(i).right =
                                        animationHelperSlots.get(i).left + getMinSizeOfChild(views.get(i));
                            } else {
                                animationHelperSlots.get(i).top = animationHelperSlots.get(i - 1).bottom + currentGapBetweenSlotsY;
                                animationHelperSlots.get(i).bottom =
                                        animationHelperSlots.get(i).top + getMinSizeOfChild(views.get(i));
                            }
                        }
                    }

                    // The line is redrawn from the helper rects on every frame.
                    drawConnectorLine(true);
                }
            });

            // start the animation
            valueAnimator.start();

        } else {

            int slotMinSize = -1;
            int slotMaxSize = -1;
            int slotDelta = -1;

            boolean isGrowing = false;
            // Single-slot animation: UPDATING_MAXIMIZED_SIZE runs from the size recorded before
            // re-maximizing to the view's current maximum, shrinking if the old size was larger. A
            // last size of 150 and a maximum of 120 shrink from 150 to 120, passing 135 halfway.
            if (firstSlotState == MinMaxState.UPDATING_MAXIMIZED_SIZE) {
                int lastSize = views.get(iDOfFirstSlot).lastHeightOrWidth;
                if (lastSize > views.get(iDOfFirstSlot).maxHeightOrWidth) {
                    slotMinSize = views.get(iDOfFirstSlot).maxHeightOrWidth;
                    slotMaxSize = lastSize;
                    slotDelta = lastSize - views.get(iDOfFirstSlot).maxHeightOrWidth;
                } else {
                    slotMinSize = lastSize;
                    slotMaxSize = views.get(iDOfFirstSlot).maxHeightOrWidth;
                    slotDelta = views.get(iDOfFirstSlot).maxHeightOrWidth - lastSize;
                    isGrowing = true;
                }
            } else {
                // Otherwise the slot runs between its minimum and maximum, growing when
                // MAXIMIZING.
                slotMinSize = getMinSizeOfChild(views.get(iDOfFirstSlot));
                slotMaxSize = getMaxSizeOfChild(views.get(iDOfFirstSlot));
                slotDelta = slotMaxSize - slotMinSize;
                if (firstSlotState == MinMaxState.MAXIMIZING) {
                    isGrowing = true;
                }
            }

            valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(duration);

            boolean finalIsGrowing = isGrowing;
            int finalSlotMinSize = slotMinSize;
            int finalSlotMaxSize = slotMaxSize;
            int finalSlotDelta = slotDelta;

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentState = animation.getAnimatedFraction();

                    if(slotArrangementType == SlotArrangementType.HORIZONTAL) {
                        if (finalIsGrowing) {
                            animationHelperSlots.get(iDOfFirstSlot).right = animationHelperSlots.get(iDOfFirstSlot).left +
                                    finalSlotMinSize + (int) ((float) finalSlotDelta * currentState);
                        } else {
                            animationHelperSlots.get(iDOfFirstSlot).right = animationHelperSlots.get(iDOfFirstSlot).left +
                                    finalSlotMaxSize - (int) ((float) finalSlotDelta * currentState);
                        }
                    } else if(slotArrangementType == SlotArrangementType.VERTICAL) {
                        if (finalIsGrowing) {
                            animationHelperSlots.get(iDOfFirstSlot).bottom = animationHelperSlots.get(iDOfFirstSlot).top +
                                    finalSlotMinSize + (int) ((float) finalSlotDelta * currentState);
                        } else {
                            animationHelperSlots.get(iDOfFirstSlot).bottom = animationHelperSlots.get(iDOfFirstSlot).top +
                                    finalSlotMaxSize - (int) ((float) finalSlotDelta * currentState);
                        }
                    }

                    // Following slots are placed after their predecessor at minimum size.
                    if (iDOfFirstSlot < animationHelperSlots.size() - 1) {
                        for (int i = iDOfFirstSlot + 1; i < animationHelperSlots.size(); i++) {
                            if(slotArrangementType == SlotArrangementType.HORIZONTAL) {
                                animationHelperSlots.get(i).left = animationHelperSlots.get(i - 1).right +
                                        currentGapBetweenSlotsX;
                                animationHelperSlots.get(i).right =
                                        animationHelperSlots.get(i).left + getMinSizeOfChild(views.get(i));
                            } else {
                                animationHelperSlots.get(i).top = animationHelperSlots.get(i - 1).bottom +
                                        currentGapBetweenSlotsY;
                                animationHelperSlots.get(i).bottom =
                                        animationHelperSlots.get(i).top + getMinSizeOfChild(views.get(i));
                            }
                        }
                    }

                    // Redraws only once a connector view exists, and requests layout so the view
                    // repaints.
                    if (connectorView != null) {
                        drawConnectorLine(true);
                        connectorView.requestLayout();
                    }
                }
            });

            valueAnimator.start();
        }
    }

    /**
     * adapts the margins, gaps and slot arrangement to the space that is currently available
     */
    private void mutateSlotProperties() {
        // Nothing to fit without slots.
        if (slots.size() == 0) {
            return;
        }

        if (!isAutoMutatingSubtype()) {                      // precondition check - should never get here with incorrect setting
            Log.d(P_TAG, "!!!PositionManager.mutateSlots called when there is no autoMutating slot arrangement subtype!!!");
            return;
        }

        isAutoMutatingSlots = true;                 // set while the slot properties are being mutated

        boolean needsRecalc = false;
        int parentWidth = getWidth();
        int parentHeight = getHeight();

        SlotsFitResult slotsFitResult;          // used in several places
        int desiredSize;
        ResizeParentRequestInterface.ResizeRequestReturnData resizeReturnDat;

        // The screen size class is passed along with every resize request.
        int contentScreenSizeClass = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Saved so the end of the pass can tell whether the arrangement changed.
        int savedPageRowCount = pageRowCount;
        int savedPageColCount = pageColumnCount;
        SlotArrangementType savedSlotArrangementType = slotArrangementType;

        if (autoMutatingManagementType == AutoMutatingManagementType.AUTO_MUTATING_VERTICAL) {
            // Checks whether the slots fit in one row with the current margins and minimum gaps.
            // Four slots 60 wide with margins 10 and 10 and gap 5 fit into 300, leaving 25.
            slotsFitResult = allSlotsFitHorizontallyAtMinGapSize(parentWidth, false);

            if (slotsFitResult.doesFit) {
                // in this branch, the slotSlotArrangement needs to change to horizontal, and the left and right
                // margins go to their max values
                setCurrentLeftMargin(leftMarginMax);
                setCurrentRightMargin(rightMarginMax);
                slotArrangementType = SlotArrangementType.HORIZONTAL;
                calcCurrentSlotGapXForAvailableSpace(parentWidth);
                needsRecalc = true;
                // The parent is asked to make this view just tall enough for one row.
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
                // This second check uses the minimum margins. The extra space is shared between
                // the margins, and the rest is spread into the gaps.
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
                        // Already a grid: if the column count equals the slot count, the row
                        // arrangement returns; a changed count, at least 1, rebuilds the
                        // locations. The grid is then recalculated without animation and the
                        // height requested from its last slot.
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

            // Vertical counterpart: if the column fits with the current margins, the top and
            // bottom margins go to their maximums and the gaps take the remaining height.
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
                // Fits only with minimum margins: the extra height is shared between the margins
                // and the rest goes into the gaps.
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

                    // In a column, the fit is rechecked with the minimum margins. If it fits, only
                    // the parent's width is adjusted. Otherwise the parent is asked for the
                    // missing height; if refused, a horizontally scrolling grid with as many rows
                    // as fit, at least 1, is used.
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
                        // Already a grid: the column arrangement returns when the row count equals
                        // the slot count, and a changed count rebuilds the rows. The parent's
                        // width is then compared with the last slot's right edge plus the right
                        // margin.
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
            // Marked when rows, columns or the arrangement changed during this pass.
            dropLocatorsNeedRecalcForSlotAutoMutation = true;
        }

        // Only passes that changed a property end with content sizing and an animated
        // recalculation.
        if (needsRecalc) {
            sizeContentViewForCurrentSlotsWithDuration(NO_INDEX, animationDurSlotRecalc);      // sized before the slots are recalculated
            recalcSlots();
        }
    }


    /**
     * checks whether all slots fit horizontally into the given space, given the min gap size
     *
     * @param freeSpace           - space into which the slots should fit
     * @param doesMargins         - use the min margins instead of the current ones
     * @return - whether or not they fit, and the extra or missing space
     */
    private SlotsFitResult allSlotsFitHorizontallyAtMinGapSize(int freeSpace, boolean doesMargins) {
        // Uses the current slot width for every slot and the minimum gap between them; doesMargins
        // swaps the current margins for their minimums. The result holds the leftover or the
        // shortfall, never a negative number.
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

        int availableSpace = freeSpace - margins;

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
        // Three slots 50 high, margins 10 and 10 and gap 5 in 200 leave 200 - 30 - 150 = 20 extra.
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
            Log.d(P_TAG, "!!!PositionManager.calcCurrentSlotGapX called when there is no autoMutating slot arrangement subtype!!!");
            return false;
        }

        boolean didChange = false;

        // Space left between the current margins, shared by slots and gaps.
        int availableSpaceForAddingGap = availableHorizSpace - (currentLeftMargin + currentRightMargin);

        int previousGapSize = currentGapBetweenSlotsX;

        // Only rows and vertically scrolling grids set a horizontal gap. For three or more slots
        // the expression equals (space - n × width) / (n - 1): 300 of space and four 60-wide slots
        // give a gap of 20, before the setter clamps it into the gap range.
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
            // Grids spread the gap over the columns of one row, using the column count instead of
            // the slot count.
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

        // Reports whether the clamped gap actually changed.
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
            Log.d(P_TAG, "!!!PositionManager.calcCurrentSlotGapY called when there is no autoMutating slot arrangement subtype!!!");
            return false;
        }

        boolean didChange = false;

        // Vertical counterpart: three slots 50 high in 200 with margins 10 and 10 give (180 - 150)
        // / 2 = 15.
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
        // Zero extra space resets both margins to their minimums.
        if (horizontalExtraOrMissingSpace == 0) {
            setCurrentLeftMargin(leftMarginMin);
            setCurrentRightMargin(rightMarginMin);
            return;
        }

        // Each margin is offered half the extra space, rounded down.
        int amntEachMarginGetsSpace = horizontalExtraOrMissingSpace / 2;

        boolean leftMarginCanGrowToGoalSize = false;
        boolean rightMarginCanGrowToGoalSize = false;

        leftMarginCanGrowToGoalSize =
                ((leftMarginMin + amntEachMarginGetsSpace) <= leftMarginMax);
        rightMarginCanGrowToGoalSize =
                ((rightMarginMin + amntEachMarginGetsSpace) <= rightMarginMax);

        // If both margins can take their half, each becomes its minimum plus that half.
        if (leftMarginCanGrowToGoalSize && rightMarginCanGrowToGoalSize) {
            setCurrentLeftMargin(leftMarginMin + amntEachMarginGetsSpace);
            setCurrentRightMargin(rightMarginMin + amntEachMarginGetsSpace);
        }
        else if (!leftMarginCanGrowToGoalSize) {
            // If the left margin cannot, it is capped at its maximum and the right gets half plus
            // the overflow. Extra 40, left range 5 to 15 and right range 5 to 50 give left 15 and
            // right 20 + (20 - 10) = 30, which the setter then clamps.
            setCurrentLeftMargin(leftMarginMax);
            setCurrentRightMargin(amntEachMarginGetsSpace +
                    (amntEachMarginGetsSpace - (leftMarginMax - leftMarginMin)));
        }
        else {
            // Mirror case: the right margin is capped and the left takes half plus the right's
            // overflow.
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
        // Same sharing rule for the top and bottom margins.
        if (verticalExtraOrMissingSpace == 0) {
            setCurrentTopMargin(topMarginMin);
            setCurrentBottomMargin(bottomMarginMin);
            return;
        }

        // Halves are rounded down, so an odd extra space loses one pixel.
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

	/* Counts how many columns of the current slot width fit into the available width once the margins are taken off. */
	private int calcColumnCountForAvailableSpace(int availableSpace) {
		// Margins come off the available width first.
		availableSpace = (availableSpace) - (currentLeftMargin + currentRightMargin);
		int maxColumnCount = 1;

		// Returns 0 for a single slot, or when one slot alone fills the width; callers raise 0 to
		// 1.
		if (this.slots.size() == 1 || (this.currentSlotWidth >= availableSpace)) {
			return 0;
		}
		// Minimum gaps: one slot, then one gap plus one slot at a time, never more columns than
		// slots. 300 of width, slots 60 wide and gap 10 fit 4 columns, ending at 60, 130, 200 and
		// 270.
		if (this.gridAutoSlotGapSizingType == GridAutoSlotGapSizingType.MINIMUM_GAPS) {
			availableSpace -= this.currentSlotWidth; /* This will be the same regardless of how many slots the first row/column contains. */
			if (availableSpace < 0) {
				return 0;
			}

			for (int i = this.slots.size() - 2; i >= 0; --i) {
				availableSpace -= this.minGapBetweenSlotsX;
				if (availableSpace < 0) {
					return maxColumnCount;
				}
				availableSpace -= this.currentSlotWidth;
				if (availableSpace < 0) {
					return maxColumnCount;
				}
				++maxColumnCount;
			}
		}
		else if (this.gridAutoSlotGapSizingType == GridAutoSlotGapSizingType.EVEN_SLOT_DISTRIBUTION) {
			// Even distribution keeps the rows as balanced as the slot count allows.
			if (this.slots.size() != 1) {
				if (this.slots.size() == 2) {
					if (availableSpace - (this.currentSlotWidth * 2 + this.minGapBetweenSlotsX) >= 0) {
						return maxColumnCount;
					}
					maxColumnCount = 2;
				}
				else {
					if (this.currentSlotWidth > availableSpace) {
						return maxColumnCount;
					}
					/* A second slot and gap must fit before more columns are considered. */
					if (availableSpace - (this.currentSlotWidth * 2 + this.minGapBetweenSlotsX) < 0) {
						return maxColumnCount;
					}

					/* Add columns while one more gap and slot still fit into the available width. */
					int candidateColumnCount = 2;
					int widthPerExtraColumn = this.currentSlotWidth + this.minGapBetweenSlotsX;
					int widthWithNextCandidateColumnCount = this.currentSlotWidth * 2 + this.minGapBetweenSlotsX;

					while (true) {
						widthWithNextCandidateColumnCount += widthPerExtraColumn;
						if (widthWithNextCandidateColumnCount > availableSpace) {
							break;
						}
						candidateColumnCount++;
					}

					/* Spread the slots evenly over the rows that the candidate column count needs. */
					int rowCount = (int )Math.ceil((double )this.slots.size() / candidateColumnCount);
					// Seven slots with five candidate columns need two rows, so 4 columns are
					// used, giving rows of 4 and 3 instead of 5 and 2.
					maxColumnCount = (int )Math.ceil((double )this.slots.size() / rowCount);
					if (maxColumnCount >= candidateColumnCount) {
						maxColumnCount = candidateColumnCount;
					}
				}
			}
		}
		else {
			// Any other sizing type counts no columns.
			maxColumnCount = 0;
		}
		return maxColumnCount;
	}

	/* Counts how many rows of the current slot height fit into the available height once the margins are taken off. */
	private int calcRowCountForAvailableSpace(int availableSpace) {
		// Same greedy count along the height with the minimum vertical gap, capped by the slot
		// count. 220 of height, margins 10 and 10, slots 50 high and gap 10 fit 3 rows when there
		// are at least four slots.
		availableSpace -= (currentTopMargin + currentBottomMargin);
		availableSpace -= currentSlotHeight; /* This will be the same regardless of how many slots the first row contains. */
		if (availableSpace < 0) {
			return 0;
		}

		int maxRowCount = 1; // Account for the fact that we've already got room for one row.
		for (int i = this.slots.size() - 2; i >= 0; --i) {
			availableSpace -= this.minGapBetweenSlotsY;
			if (availableSpace < 0) {
				return maxRowCount;
			}
			availableSpace -= this.currentSlotHeight;
			if (availableSpace < 0) {
				return maxRowCount;
			}
			++maxRowCount;
		}
		return maxRowCount;
	}

	/* Tells whether an auto-mutating management type is in use. */
	private boolean isAutoMutatingSubtype() {
		return this.autoMutatingManagementType == AutoMutatingManagementType.AUTO_MUTATING_HORIZONTAL
				|| this.autoMutatingManagementType == AutoMutatingManagementType.AUTO_MUTATING_VERTICAL;
	}

	/* This is just in place of clogging functions with range checks on the slotID param. */
	private boolean slotIDIsValid(int slotID) {
		// Checks against views rather than slots; the two lists are kept at the same length.
		return (this.views.size() > slotID) && (slotID >= 0);
	}

	/* Uses the auto-mutating type when one is set, otherwise the slot arrangement type. */
	private boolean scrollsHorizontally() {
		// In auto-mutating mode the configured direction decides, whatever the current arrangement
		// is.
		if (this.isAutoMutatingSubtype()) {
			if (this.autoMutatingManagementType == AutoMutatingManagementType.AUTO_MUTATING_HORIZONTAL) {
				return true;
			}
		}
		else {
			if (slotArrangementType == SlotArrangementType.HORIZONTAL || slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) {
				return true;
			}
		}
		return false;
	}

	private boolean viewsAreLaidOutHorizontally() {
		// Slots sit side by side for HORIZONTAL and for GRID_VERTICAL_SCROLL, whose rows fill left
		// to right. This decides indicator orientation and decoration placement.
		if (this.slotArrangementType == SlotArrangementType.HORIZONTAL || this.slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) {
			return true;
		}
		return false;
	}

	private boolean childLayoutDimensionChanged() {
		// True only when the orientation of rows versus columns flipped since the last recorded
		// arrangement. VALUE_COUNT on either side gives false.
		if (((this.slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) || (this.slotArrangementType == SlotArrangementType.HORIZONTAL))
				&& ((this.lastSlotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) || (this.lastSlotArrangementType == SlotArrangementType.VERTICAL))) {
			return true;
		}
		else if (((this.slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) || (this.slotArrangementType == SlotArrangementType.VERTICAL))
				&& ((this.lastSlotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) || (this.lastSlotArrangementType == SlotArrangementType.HORIZONTAL))) {
			return true;
		}
		return false;
	}

	private Rect rectFromLayoutParams(RelativeLayout.LayoutParams placeholderLayoutParams) {
		// Width and height must be explicit pixel sizes, as layoutParamsForDropLocationView
		// produces.
		return new Rect(placeholderLayoutParams.leftMargin, placeholderLayoutParams.topMargin, placeholderLayoutParams.leftMargin + placeholderLayoutParams.width, placeholderLayoutParams.topMargin + placeholderLayoutParams.height);
	}

	private Point centerPointFromRect(Rect rect) {
		// Integer division rounds the center toward zero.
		return new Point(rect.left + (rect.width() / 2), rect.top + (rect.height() / 2));
	}

	private Point centerPointFromLayoutParams(RelativeLayout.LayoutParams placeholderLayoutParams) {
		Rect rect = this.rectFromLayoutParams(placeholderLayoutParams);
		return this.centerPointFromRect(rect);
	}

	/* This will be used for both dropping and hovering the held child. Returns -2 if no slot is hovered. */
	private int getIndexOfHoveredSlot(Point heldViewCenterPoint, Rect heldViewRect, int originViewIndex) {
        int numberOfSlots = this.slots.size();

        // Swap modes return the first slot that contains the dragged view's center.
        if (this.autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG || this.autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END) {
			for (int slotArrayIndex = 0; slotArrayIndex < numberOfSlots; slotArrayIndex++) {
				Rect slotRect = this.slots.get(slotArrayIndex);
				if (slotRect.contains(heldViewCenterPoint.x, heldViewCenterPoint.y)) {
					return slotArrayIndex;
				}
			}
		}
        else if (this.autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG_DROP_BEFORE_OR_AFTER || this.autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END_BEFORE_OR_AFTER) {
            // Without indicators nothing counts as hovered in the insert modes.
            if (this.dropLocationViews == null || this.dropLocationViews.size() <= 0) return NOT_WITHIN_SLOT;

            // Insert modes take the first visible indicator whose center lies inside the dragged
            // frame. Index 0, or an index before the origin slot, is returned as is; one after the
            // origin maps to the slot before it. Dragging from slot 1 onto indicator 4 returns 3,
            // so the view lands just before the view that followed indicator 4.
            for (int slotArrayIndex = 0; slotArrayIndex <= this.views.size(); ++slotArrayIndex) {
                if (this.dropLocationViews.get(slotArrayIndex).getVisibility() != View.VISIBLE) continue;

                Point dropLocationCenterPoint = this.centerPointFromRect(this.rectFromLayoutParams((RelativeLayout.LayoutParams) this.dropLocationViews.get(slotArrayIndex).getLayoutParams()));

                if (!heldViewRect.contains(dropLocationCenterPoint.x, dropLocationCenterPoint.y)) continue;

                if (slotArrayIndex == 0) return slotArrayIndex;

                if (originViewIndex > slotArrayIndex) return slotArrayIndex;

                return slotArrayIndex - 1;
            }
        }

		return NOT_WITHIN_SLOT;
	}

	private boolean isOneDimensionalManagementType() {
		// Auto-mutating layouts never count as one-dimensional, even while they are in a single
		// row.
		if (!this.isAutoMutatingSubtype()) {
			return ((this.slotArrangementType == SlotArrangementType.HORIZONTAL) || (this.slotArrangementType == SlotArrangementType.VERTICAL));
		}
		return false;
	}

	/* Returns the first slot after the passed in slotID that lies in the first row, i.e. the first slot of the next column. */
	private RectWithSlotIndex firstSlotInNextColumnForSlotID(int slotID) {
		if (!((this.slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) || (this.slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL))) {
			Log.d(P_TAG, "!!!SAMPositionManager.firstSlotInNextColumnForSlotID is only compatible with GridVerticalScroll and GridHorizontalScroll slot arrangement types!!!");
			return new RectWithSlotIndex(null, NO_INDEX);
		}
		if (!(this.slotIDIsValid(slotID))) {
			Log.d(P_TAG, "!!!SAMPositionManager.firstSlotInNextColumnForSlotID was passed an invalid slotID!!!");
			return new RectWithSlotIndex(null, NO_INDEX);
		}
		if (slotID == (this.slots.size() - 1)) {
			return new RectWithSlotIndex(null, NO_INDEX);
		}

		Rect tempSlotRect;
		int candidateSlotID;
		// Scans forward from slotID for the next slot whose top equals the first row's top. Gives
		// NO_INDEX with a null rect when slotID is the last slot or none follows; rowLocations
		// must not be empty.
		while (true) {
			candidateSlotID = ++slotID;
			if (candidateSlotID >= this.slots.size()) {
				break;
			}
			tempSlotRect = this.slots.get(candidateSlotID);
			if (tempSlotRect.top == (this.rowLocations.get(0))) {
				return new RectWithSlotIndex(tempSlotRect, candidateSlotID);
			}
		}
		return new RectWithSlotIndex(null, NO_INDEX);
	}

	/* Returns the first slot after the passed in slotID that lies in the first column, i.e. the first slot of the next row. */
	private RectWithSlotIndex firstSlotInNextRowForSlotID(int slotID) {
		if (!((this.slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) || (this.slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL))) {
			Log.d(P_TAG, "!!!SAMPositionManager.firstSlotInNextRowForSlotID is only compatible with GridVerticalScroll and GridHorizontalScroll slot arrangement types!!!");
			return new RectWithSlotIndex(null, NO_INDEX);
		}
		if (!(this.slotIDIsValid(slotID))) {
			Log.d(P_TAG, "!!!SAMPositionManager.firstSlotInNextRowForSlotID was passed an invalid slotID!!!");
			return new RectWithSlotIndex(null, NO_INDEX);
		}
		if (slotID == (this.slots.size() - 1)) {
			return new RectWithSlotIndex(null, NO_INDEX);
		}

		Rect tempSlotRect;
		int tempSlotID;
		// Same forward scan for the next slot whose left equals the first column's left;
		// columnLocations must not be empty.
		while (true) {
			tempSlotID = ++slotID;
			if (tempSlotID >= this.slots.size()) {
				break;
			}
			tempSlotRect = this.slots.get(tempSlotID);
			if (tempSlotRect.left == (this.columnLocations.get(0))) {
				return new RectWithSlotIndex(tempSlotRect, tempSlotID);
			}
		}
		return new RectWithSlotIndex(null, NO_INDEX);
	}

	/* Brings all managed views, and then their accessory views, to the front so they are drawn on top of neighbors. */
	private void bringDraggableViewsToFront() {
		// Views are raised in slot order, so later slots end up above earlier ones, followed by
		// all accessory views.
		for (int i = 0; i < this.views.size(); i++) {
			this.views.get(i).bringToFront();
		}
		this.bringAllAccessoryViewsToFront();
	}

	private int getMinSizeOfChild(DraggableView childView) {
		int minSizeOfChildView;
		// Along the scroll axis the slot minimum applies. A view's own minimum counts when set and
		// not below it; a negative one means unset. One below the slot minimum is overwritten:
		// slot minimum 40 and view minimum 30 set the view's minimum to 40 and return 40.
		if (this.scrollsHorizontally()) {
			minSizeOfChildView = this.minSlotWidth;
			if (childView.minHeightOrWidth >= 0) {
				if (childView.minHeightOrWidth < minSlotWidth) {
					childView.minHeightOrWidth = this.minSlotWidth;
				}
				else {
					minSizeOfChildView = childView.minHeightOrWidth;
				}
			}
		}
		else /* scrolls vertically */ {
			minSizeOfChildView = this.minSlotHeight;
			if (childView.minHeightOrWidth >= 0) {
				if (childView.minHeightOrWidth < minSlotHeight) {
					childView.minHeightOrWidth = this.minSlotHeight;
				}
				else {
					minSizeOfChildView = childView.minHeightOrWidth;
				}
			}
		}
		return minSizeOfChildView;
	}

	private int getMaxSizeOfChild(DraggableView childView) {
		int maxSizeOfChildView;
		// Mirror rule for maximums: slot maximum 120 and view maximum 150 set the view's maximum
		// to 120 and return 120.
		if (this.scrollsHorizontally()) {
			maxSizeOfChildView = this.maxSlotWidth;
			if (childView.maxHeightOrWidth >= 0) {
				if (childView.maxHeightOrWidth > maxSlotWidth) {
					childView.maxHeightOrWidth = this.maxSlotWidth;
				}
				else {
					maxSizeOfChildView = childView.maxHeightOrWidth;
				}
			}
		}
		else /* scrolls vertically */ {
			maxSizeOfChildView = this.maxSlotHeight;
			if (childView.maxHeightOrWidth >= 0) {
				if (childView.maxHeightOrWidth > maxSlotHeight) {
					childView.maxHeightOrWidth = this.maxSlotHeight;
				}
				else {
					maxSizeOfChildView = childView.maxHeightOrWidth;
				}
			}
		}
		return maxSizeOfChildView;
	}

	private void bringAllAccessoryViewsToFront() {
		for (int i = 0; i < this.views.size(); i++) {
			this.bringChildAccessoryViewsToFront(i);
		}
	}

	private void bringChildAccessoryViewsToFront(int slotID) {
		// Views without an accessory container are skipped.
		DraggableViewAccessoryViewContainer accessoryViewContainer = this.views.get(slotID).getAccessoryViewContainer();
		if (accessoryViewContainer != null) {
			accessoryViewContainer.bringViewsToFront();
		}
	}

	/**
	 * Result of the fit checks. neededOrExtraSpace is never negative; doesFit tells whether it is
	 * a surplus or a shortfall.
	 */
	public class SlotsFitResult {
		public final boolean doesFit;
		/* This is the extra space required if slots won't fit, or the extra space that's there if they will. */
		public final int neededOrExtraSpace;

		public SlotsFitResult(boolean doesFit, int neededOrExtraSpace) {
			this.doesFit = doesFit;
			this.neededOrExtraSpace = neededOrExtraSpace;
		}
	}

	/* A slot rect together with its index in the slots list. */
	public class RectWithSlotIndex {
		public final Rect slotRect;
		public final int slotIndex;

		public RectWithSlotIndex(Rect incomingRect, int incomingSlotIndex) {
			this.slotRect = incomingRect;
			this.slotIndex = incomingSlotIndex;
		}
	}

	private void hideAllDropLocationViews() {
		// Also clears isShowingDropLocationViews, so the next drag move refreshes visibility
		// again.
		this.isShowingDropLocationViews = false;
		if (this.dropLocationViews != null && this.dropLocationViews.size() > 0) {
			for (int i = 0; i < this.dropLocationViews.size(); ++i) {
				this.dropLocationViews.get(i).hide();
			}
		}
	}

	public Map<String, String> getPropertyMapForChildAtIndex(int slotID) {
		// Returns null for an invalid index.
		if (this.slotIDIsValid(slotID)) {
			return this.views.get(slotID).propertyMap;
		}
		return null;
	}

	/**
	 * Returns {@code 0} if {@code ArrayList<Rect> slots} is {@code null}, and the size of {@code ArrayList<Rect> slots} otherwise.
	 */
	public int getSlotCount() {
		return (this.slots != null) ? this.slots.size() : 0;
	}

	/**
	 * Removes all views tracked by this {@code PositionManager} instance, and removes all {@code ArrayList<DropLocationView>} views from the {@code RelativeLayout}, releasing their references.
	 */
	public void removeAllChildren() {
		if (this.views != null && this.views.size() > 0) {
			// Children are removed from the last slot down, so no later view has to be renumbered,
			// and no recalculation runs per removal. During a drag removeChild refuses and the
			// views stay.
			for (int slotArrayIndex = this.views.size() - 1; slotArrayIndex >= 0; --slotArrayIndex) {
				this.removeChild(slotArrayIndex, false);
			}
		}

		// All remaining indicators are removed and the list is emptied.
		if (this.contentView != null && this.dropLocationViews != null && this.dropLocationViews.size() > 0) {
			for (View dropLocationView : this.dropLocationViews) {
				this.contentView.removeView(dropLocationView);
			}
			this.dropLocationViews.clear();
		}
	}

	/**
	 * Returns the managed {@code DraggableView} at the passed in slotID, or {@code null} if the slotID is invalid.
	 *
	 * @param slotID
	 */
	public DraggableView getPositionManagedChildAtIndex(int slotID) {
		return this.slotIDIsValid(slotID) ? this.views.get(slotID) : null;
	}

	/**
	 * Replaces the accessory views of the view at a given slotID with the passed in container.
	 * @param slotID
	 * @param accessoryViewContainer
	 */
	public void setDraggableViewAccessoryViewsForSlotID(int slotID, DraggableViewAccessoryViewContainer accessoryViewContainer) {
		// Old accessory views are detached first. Passing null detaches them but leaves the old
		// container set on the view.
		if (this.slotIDIsValid(slotID)) {
			if (this.views.get(slotID).getAccessoryViewContainer() != null) {
				this.removeChildAccessoryViews(slotID);
			}
			if (accessoryViewContainer != null) {
				this.views.get(slotID).setAccessoryViewContainer(accessoryViewContainer);
				this.addChildAccessoryViewsToHierarchy(slotID);
			}
		}
	}

	/**
	 * Returns the selected child, or {@code null} if no child is selected.
	 */
	public DraggableView getSelectedChild() {
		if (this.selectedChildIndex != NO_SELECTED_CHILD) {
			return this.views.get(this.selectedChildIndex);
		}
		return null;
	}

	/**
	 * Selects the child at the passed in index, or maximizes it again if it is already the selected child.
	 *
	 * @param index
	 */
	public void selectChildProgrammaticallyAtIndex(int index) {
		// Requires auto-grow and a valid index.
		if (!this.autoGrowSelectedSlot || !this.slotIDIsValid(index)) {
			Log.d(P_TAG, "!!!selectChildAtIndex called when this.autoGrowSelectedSlot == false. No action will be taken!!!");
			return;
		}
		// A new index is selected and then handled like a tap, which toggles its size.
		if (index != this.selectedChildIndex) {
			this.selectChildAtIndex(index);
			this.userInteractionEndedOnViewWithID(index);
		}
		else {
			// The already-selected child keeps its previous size as the animation start and is
			// maximized again to pick up a changed maximum. The connector then animates from the
			// old size to the new one.
			this.views.get(index).enableTransitionsWithDuration(this.animationDurSlotRecalc);
			this.views.get(index).lastHeightOrWidth = this.views.get(index).currentHeightOrWidth;
			this.maximizeChild(index);
			this.animateConnectorLineForOneDimensionalManagementSizeChange(index, NO_INDEX, MinMaxState.UPDATING_MAXIMIZED_SIZE, MinMaxState.MINIMIZING, this.animationDurSlotRecalc);
		}
	}

	/**
	 * Looks for a view with a property set that has a key:value pair that matches the passed in key and value. Returns -4 if no match can be found.
	 *
	 * @param key
	 * @param value
	 */
	public int getIndexOfChildWithPropertyValue(String key, String value) {
		// Returns the first match in slot order. Views without a property map are skipped, and a
		// missing key never matches.
		for (int i = 0; i < this.views.size(); ++i) {
			Map<String, String> tempPropertyMap = this.views.get(i).propertyMap;
			if (tempPropertyMap != null) {
				String tempValue = tempPropertyMap.get(key);
				if (tempValue != null && tempValue.equals(value)) {
					return i;
				}
			}
		}
		return -4;
	}

	/**
	 * Scrolls the content view if the slot at the passed in slotID is obscured.
	 *
	 * @param slotID
	 */
	public void ensureChildIsVisible(int slotID) {
		// Scrolls only if the slot is not already on screen.
		this.scrollContentViewIfChildViewObscured(this.slots.get(slotID));
	}

    /**
     * Configuration maps HORIZONTAL to a row and every other value to a column.
     */
    public enum OneDimensionalPositionManagementType {
        HORIZONTAL,
        VERTICAL,
        VALUE_COUNT
    }

    /**
     * Only CENTER and TOP_OR_LEFT draw anything, and TOP_OR_LEFT only for vertically scrolling
     * linear layouts.
     */
    public enum ConnectorLineType {
        CONNECT_THROUGH_CENTER,
        CONNECT_THROUGH_TOP_OR_LEFT,
        CONNECT_THROUGH_BOTTOM_OR_RIGHT,
    }

    /**
     * DURING_DRAG and ON_DRAG_END swap two views; the BEFORE_OR_AFTER variants insert the view and
     * shift the ones in between. Only the DURING_DRAG variants move the view while it is dragged;
     * VALUE_COUNT makes moveSlot do nothing.
     */
    public enum AutoPositionSiblingType {
        DURING_DRAG,
        DURING_DRAG_DROP_BEFORE_OR_AFTER,
        ON_DRAG_END,
        ON_DRAG_END_BEFORE_OR_AFTER,
        VALUE_COUNT
    }

	/**
	 * Reorder listener. viewCanBeDragged gates drags, dropLocationViewForSlotNumber creates
	 * indicators, and dropLocationViewStatesForPropertySet gives their visibility.
	 * alternateIndexForChildWithPropertyMap supplies targets for moveSlotToAlternateLocation,
	 * childWithPropertyMapMoved reports moves, and
	 * dropLocationsDefineDragBoundariesForChildWithPropertyMap chooses whether indicators bound a
	 * drag.
	 */
	public interface ReorderManagementInterface {
		boolean viewCanBeDragged(Map<String,String> propertyMap);
		// Drop Location View Methods
		DropLocationView dropLocationViewForSlotNumber(int identifier, boolean dropViewIsHorizontal);
		ArrayList<Boolean> dropLocationViewStatesForPropertySet(Map<String, String> propertySet, int slotID);
		// Move To Alternate Location Methods
		int alternateIndexForChildWithPropertyMap(Map<String,String> propertyMap);
		// During Drag Rearrangement Methods
		void childWithPropertyMapMoved(Map<String,String> propertyMap, int currentSlotID, int targetSlotID, Map<String,String> siblingWithPropertiesIsBeingDropped);
		// On Drag End Rearrangement Methods
		boolean dropLocationsDefineDragBoundariesForChildWithPropertyMap(Map<String,String> propertyMap);
	}

    /**
     * Scroll axis of an auto-mutating layout. VALUE_COUNT marks fixed layouts and is rejected by
     * configureForAutoMutatingManagement.
     */
    public enum AutoMutatingManagementType {
        AUTO_MUTATING_HORIZONTAL,
        AUTO_MUTATING_VERTICAL,
        VALUE_COUNT
    }

    /**
     * With VALUE_COUNT, calcColumnCountForAvailableSpace counts no columns.
     */
    public enum GridAutoSlotGapSizingType {
        MINIMUM_GAPS,
        EVEN_SLOT_DISTRIBUTION,
        VALUE_COUNT
    }

    /**
     * Package-private arrangement of the slots, set by configuration and changed by auto-mutation.
     */
    enum SlotArrangementType {
        HORIZONTAL,
        VERTICAL,
        GRID_VERTICAL_SCROLL,
        GRID_HORIZONTAL_SCROLL,
        VALUE_COUNT
    }

    /**
     * Used by mutateSlotProperties to ask the parent for more or less room; isVertAdj selects
     * height over width.
     */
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

        /**
         * newSize is read as the available size after either outcome.
         */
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

    /**
     * childInteractionEnded follows each finished interaction and each committed programmatic
     * move. childSelected follows every selection, and the two will-methods run before a size
     * switch.
     */
    public interface ChildStateChangeInterface {
        void childInteractionEnded(int startSlotID, int endSlotID, Map<String, String> moved, Map<String, String> swappedWith);
        void childSelected(int slot);
        void willMaximizeChild(int slot);
        void willMinimizeChild(int slot);
    }

    /**
     * Any value other than GRID_HORIZONTAL_SCROLL configures a vertically scrolling grid.
     */
    public enum GridPositionManagementType {
        GRID_VERITCAL_SCROLL,
        GRID_HORIZONTAL_SCROLL,
        VALUE_COUNT
    }

    enum MinMaxState {
        MINIMIZING, //Running through the list minimizing views from index 0 through stop index
        MAXIMIZING,  //Running through the list maximizing views from index 0 through stop index
        UPDATING_MAXIMIZED_SIZE //This is used when the currently maximized view is moved and its maximized size is updated. Animates both lines.
    }

    public class SlotSize { public final int width; public final int height; public SlotSize(int width, int height) { this.width = width; this.height = height; } } //This class allows a method to return a width and height for a slot

	/**
	 * Immutable connector settings. connectorLineYOffset is only used for vertically scrolling
	 * grids, and the radius margin offset only for the two grid arrangements.
	 */
	public static class ConnectorLineData {
		public final int connectorGraphicLineWidth;
		public final int connectorGraphicLineColor;
		public final int connectorLineRadius;
		public final int connectorLineTopOrRightRadiusMarginOffset;
		public final int connectorLineYOffset;
		public final ConnectorLineType connectorLineType;

		/**
		 * @param connectorGraphicLineWidth The width/stroke size of the connector line.
		 * @param connectorGraphicLineColor The color of the connector line.
		 * @param connectorLineRadius The radius used for the rounded corners of the connector line.
		 * @param connectorLineTopOrRightRadiusMarginOffset The offset between the view edge and where the radius bend starts.
		 * @param connectorLineYOffset The vertical offset of the connector line.
		 * @param connectorLineType How the connector line runs relative to the selected view.
		 */
		public ConnectorLineData(int connectorGraphicLineWidth, int connectorGraphicLineColor, int connectorLineRadius, int connectorLineTopOrRightRadiusMarginOffset, int connectorLineYOffset, ConnectorLineType connectorLineType) {
			this.connectorGraphicLineWidth = connectorGraphicLineWidth;
			this.connectorGraphicLineColor = connectorGraphicLineColor;
			this.connectorLineRadius = connectorLineRadius;
			this.connectorLineTopOrRightRadiusMarginOffset = connectorLineTopOrRightRadiusMarginOffset;
			this.connectorLineYOffset = connectorLineYOffset;
			this.connectorLineType = connectorLineType;
		}
	}
}
