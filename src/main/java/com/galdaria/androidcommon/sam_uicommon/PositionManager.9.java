package com.galdaria.androidcommon.sam_uicommon;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Map;

public class PositionManager extends FrameLayout implements PositionManagementInterface {
	private ArrayList<Rect> slots = null;
	private ArrayList<DraggableView> views = null;
	private ArrayList<DropLocationView> dropLocationViews = null;
	private RelativeLayout contentView = null;
	private long animationDurSlotRecalc = 230L;
	private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL;
	private AutoPositionSiblingType autoPositionSiblingType = AutoPositionSiblingType.DURING_DRAG;
	private AutoMutatingManagementType autoMutatingManagementType = AutoMutatingManagementType.VALUE_COUNT;
	private SlotArrangementType lastSlotArrangementType = SlotArrangementType.VALUE_COUNT;

	/* Decides whether grid slots keep the minimum gaps between them, or are spread evenly over the available width. */
	private GridAutoSlotGapSizingType gridAutoSlotGapSizingType = GridAutoSlotGapSizingType.MINIMUM_GAPS;

	private int currentTopMargin = 0;
	private int currentBottomMargin = 0;
	private int currentLeftMargin = 0;
	private int currentRightMargin = 0;

	private int minGapBetweenSlotsX = 0;
	private int minGapBetweenSlotsY = 0;

	private int minSlotWidth = 0;
	private int maxSlotWidth = 0;
	private int currentSlotWidth = 0;

	private int minSlotHeight = 0;
	private int maxSlotHeight = 0;
	private int currentSlotHeight = 0;

	/* The following vars are used to control auto sizing of selected views. */
	private boolean autoGrowSelectedSlot = false;
	private boolean isShowingDropLocationViews = false;
	private int selectedChildIndex = -4; // -4 means no view selected.
	private ArrayList<Integer> columnLocations = null;
	private ArrayList<Integer> rowLocations = null;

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

	public class SlotSize {
		public final int width;
		public final int height;
		public SlotSize(int iWidth, int iHeight) {
			this.width = iWidth;
			this.height = iHeight;
		}
	}

	enum MinMaxState {
		MINIMIZING,
		MAXIMIZING,
		UPDATING_MAXIMIZED_SIZE
	}

	/* HORIZONTAL, VERTICAL - slots in a single row or column.
	 * GRID_VERTICAL_SCROLL, GRID_HORIZONTAL_SCROLL - slots wrap into a grid that scrolls in the named direction. */
	enum SlotArrangementType {
		HORIZONTAL,
		VERTICAL,
		GRID_VERTICAL_SCROLL,
		GRID_HORIZONTAL_SCROLL,
		VALUE_COUNT
	}

	public enum ConnectorLineType {
		CONNECT_THROUGH_CENTER,
		CONNECT_THROUGH_TOP_OR_LEFT,
		CONNECT_THROUGH_BOTTOM_OR_RIGHT
	}

	/* DURING_DRAG, ON_DRAG_END - a dragged view is placed into the slot under its center point.
	 * DURING_DRAG_DROP_BEFORE_OR_AFTER, ON_DRAG_END_BEFORE_OR_AFTER - a dragged view is placed at the visible drop location view it covers. */
	public enum AutoPositionSiblingType {
		DURING_DRAG,
		DURING_DRAG_DROP_BEFORE_OR_AFTER,
		ON_DRAG_END,
		ON_DRAG_END_BEFORE_OR_AFTER,
		VALUE_COUNT
	}

	/* MINIMUM_GAPS keeps the spaces between grid slots at the minimum value. EVEN_SLOT_DISTRIBUTION spreads the slots evenly over the rows. */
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

	public enum OneDimensionalPositionManagementType {
		HORIZONTAL,
		VERTICAL,
		VALUE_COUNT
	}

	public interface ChildStateChangeInterface {
		void childInteractionEnded(int firstSlotID, int secondSlotID, Map<String, String> firstPropertyMap, Map<String, String> secondPropertyMap);

		void childSelected(int slotID);

		void willMaximizeChild(int slotID);

		void willMinimizeChild(int slotID);
	}

	public interface ReorderManagementInterface {
		int alternateIndexForChildWithPropertyMap(Map<String, String> propertyMap);

		void childWithPropertyMapMoved(Map<String, String> propertyMap, int fromIndex, int toIndex, Map<String, String> otherPropertyMap);

		DropLocationView dropLocationViewForSlotNumber(int slotNumber, boolean afterSlot);

		ArrayList<Boolean> dropLocationViewStatesForPropertySet(Map<String, String> propertyMap, int slotID);

		boolean dropLocationsDefineDragBoundariesForChildWithPropertyMap(Map<String, String> propertyMap);

		boolean viewCanBeDragged(Map<String, String> propertyMap);
	}

	public interface ResizeParentRequestInterface {
		ResizeRequestReturnData resizeViewIfPossible(int requestedSize, boolean isHorizontal, int currentSize);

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

	/* Counts how many columns of the current slot width fit into the available width once the margins are taken off. */
	private int calcColumnCountForAvailableSpace(int availableSpace) {
		availableSpace = (availableSpace) - (currentLeftMargin + currentRightMargin);
		int maxColumnCount = 1;

		if (this.slots.size() == 1 || (this.currentSlotWidth >= availableSpace)) {
			return 0;
		}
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
					maxColumnCount = (int )Math.ceil((double )this.slots.size() / rowCount);
					if (maxColumnCount >= candidateColumnCount) {
						maxColumnCount = candidateColumnCount;
					}
				}
			}
		}
		else {
			maxColumnCount = 0;
		}
		return maxColumnCount;
	}

	/* Counts how many rows of the current slot height fit into the available height once the margins are taken off. */
	private int calcRowCountForAvailableSpace(int availableSpace) {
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
		return (this.views.size() > slotID) && (slotID >= 0);
	}

	/* Uses the auto-mutating type when one is set, otherwise the slot arrangement type. */
	private boolean scrollsHorizontally() {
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
		if (this.slotArrangementType == SlotArrangementType.HORIZONTAL || this.slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL) {
			return true;
		}
		return false;
	}

	private boolean childLayoutDimensionChanged() {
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
		return new Rect(placeholderLayoutParams.leftMargin, placeholderLayoutParams.topMargin, placeholderLayoutParams.leftMargin + placeholderLayoutParams.width, placeholderLayoutParams.topMargin + placeholderLayoutParams.height);
	}

	private Point centerPointFromRect(Rect rect) {
		return new Point(rect.left + (rect.width() / 2), rect.top + (rect.height() / 2));
	}

	private Point centerPointFromLayoutParams(RelativeLayout.LayoutParams placeholderLayoutParams) {
		Rect rect = this.rectFromLayoutParams(placeholderLayoutParams);
		return this.centerPointFromRect(rect);
	}

	/* This will be used for both dropping and hovering the held child. Returns -2 if no slot is hovered. */
	private int getIndexOfHoveredSlot(Point heldViewCenterPoint, Rect heldViewRect, int originViewIndex) {
        int numberOfSlots = this.slots.size();

        if (this.autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG || this.autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END) {
			for (int slotArrayIndex = 0; slotArrayIndex < numberOfSlots; slotArrayIndex++) {
				Rect slotRect = this.slots.get(slotArrayIndex);
				if (slotRect.contains(heldViewCenterPoint.x, heldViewCenterPoint.y)) {
					return slotArrayIndex;
				}
			}
		}
        else if (this.autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG_DROP_BEFORE_OR_AFTER || this.autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END_BEFORE_OR_AFTER) {
            if (this.dropLocationViews == null || this.dropLocationViews.size() <= 0) return -2;

            for (int slotArrayIndex = 0; slotArrayIndex <= this.views.size(); ++slotArrayIndex) {
                if (this.dropLocationViews.get(slotArrayIndex).getVisibility() != View.VISIBLE) continue;

                Point dropLocationCenterPoint = this.centerPointFromRect(this.rectFromLayoutParams((RelativeLayout.LayoutParams) this.dropLocationViews.get(slotArrayIndex).getLayoutParams()));

                if (!heldViewRect.contains(dropLocationCenterPoint.x, dropLocationCenterPoint.y)) continue;

                if (slotArrayIndex == 0) return slotArrayIndex;

                if (originViewIndex > slotArrayIndex) return slotArrayIndex;

                return slotArrayIndex - 1;
            }
        }

		return -2;
	}

	private boolean isOneDimensionalManagementType() {
		if (!this.isAutoMutatingSubtype()) {
			return ((this.slotArrangementType == SlotArrangementType.HORIZONTAL) || (this.slotArrangementType == SlotArrangementType.VERTICAL));
		}
		return false;
	}

	/* Returns the first slot after the passed in slotID that lies in the first row, i.e. the first slot of the next column. */
	private RectWithSlotIndex firstSlotInNextColumnForSlotID(int slotID) {
		if (!((this.slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) || (this.slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL))) {
			Log.d("PositionManager", "!!!SAMPositionManager.firstSlotInNextColumnForSlotID is only compatible with GridVerticalScroll and GridHorizontalScroll slot arrangement types!!!");
			return new RectWithSlotIndex(null, -2);
		}
		if (!(this.slotIDIsValid(slotID))) {
			Log.d("PositionManager", "!!!SAMPositionManager.firstSlotInNextColumnForSlotID was passed an invalid slotID!!!");
			return new RectWithSlotIndex(null, -2);
		}
		if (slotID == (this.slots.size() - 1)) {
			return new RectWithSlotIndex(null, -2);
		}

		Rect tempSlotRect;
		int candidateRowNumber;
		while (true) {
			candidateRowNumber = ++slotID;
			if (candidateRowNumber >= this.slots.size()) {
				break;
			}
			tempSlotRect = this.slots.get(candidateRowNumber);
			if (tempSlotRect.top == (this.rowLocations.get(0))) {
				return new RectWithSlotIndex(tempSlotRect, candidateRowNumber);
			}
		}
		return new RectWithSlotIndex(null, -2);
	}

	/* Returns the first slot after the passed in slotID that lies in the first column, i.e. the first slot of the next row. */
	private RectWithSlotIndex firstSlotInNextRowForSlotID(int slotID) {
		if (!((this.slotArrangementType == SlotArrangementType.GRID_HORIZONTAL_SCROLL) || (this.slotArrangementType == SlotArrangementType.GRID_VERTICAL_SCROLL))) {
			Log.d("PositionManager", "!!!SAMPositionManager.firstSlotInNextRowForSlotID is only compatible with GridVerticalScroll and GridHorizontalScroll slot arrangement types!!!");
			return new RectWithSlotIndex(null, -2);
		}
		if (!(this.slotIDIsValid(slotID))) {
			Log.d("PositionManager", "!!!SAMPositionManager.firstSlotInNextRowForSlotID was passed an invalid slotID!!!");
			return new RectWithSlotIndex(null, -2);
		}
		if (slotID == (this.slots.size() - 1)) {
			return new RectWithSlotIndex(null, -2);
		}

		Rect tempSlotRect;
		int tempSlotID;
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
		return new RectWithSlotIndex(null, -2);
	}

	/* Brings all managed views, and then their accessory views, to the front so they are drawn on top of neighbors. */
	private void bringDraggableViewsToFront() {
		for (int i = 0; i < this.views.size(); i++) {
			this.views.get(i).bringToFront();
		}
		this.bringAllAccessoryViewsToFront();
	}

	private int getMinSizeOfChild(DraggableView childView) {
		int minSizeOfChildView;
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
		DraggableViewAccessoryViewContainer accessoryViewContainer = this.views.get(slotID).getAccessoryViewContainer();
		if (accessoryViewContainer != null) {
			accessoryViewContainer.bringViewsToFront();
		}
	}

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
		this.isShowingDropLocationViews = false;
		if (this.dropLocationViews != null && this.dropLocationViews.size() > 0) {
			for (int i = 0; i < this.dropLocationViews.size(); ++i) {
				this.dropLocationViews.get(i).hide();
			}
		}
	}

	public Map<String, String> getPropertyMapForChildAtIndex(int slotID) {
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
			for (int slotArrayIndex = this.views.size() - 1; slotArrayIndex >= 0; --slotArrayIndex) {
				this.removeChild(slotArrayIndex, false);
			}
		}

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
	 * @param dView
	 */
	public void setDraggableViewAccessoryViewsForSlotID(int slotID, DraggableViewAccessoryViewContainer dView) {
		if (this.slotIDIsValid(slotID)) {
			if (this.views.get(slotID).getAccessoryViewContainer() != null) {
				this.removeChildAccessoryViews(slotID);
			}
			if (dView != null) {
				this.views.get(slotID).setAccessoryViewContainer(dView);
				this.addChildAccessoryViewsToHierarchy(slotID);
			}
		}
	}

	/**
	 * Returns the selected child, or {@code null} if no child is selected.
	 */
	public DraggableView getSelectedChild() {
		if (this.selectedChildIndex != -4) {
			return this.views.get(this.selectedChildIndex);
		}
		return null;
	}

	/**
	 * Selects the child at the passed in index, or maximizes it again if it is already the selected child.
	 *
	 * @param slotIDAtDragStart
	 */
	public void selectChildProgrammaticallyAtIndex(int slotIDAtDragStart) {
		if (!this.autoGrowSelectedSlot || !this.slotIDIsValid(slotIDAtDragStart)) {
			Log.d("PositionManager", "!!!selectChildAtIndex called when this.autoGrowSelectedSlot == false. No action will be taken!!!");
			return;
		}
		if (slotIDAtDragStart != this.selectedChildIndex) {
			this.selectChildAtIndex(slotIDAtDragStart);
			this.userInteractionEndedOnViewWithID(slotIDAtDragStart);
		}
		else {
			this.views.get(slotIDAtDragStart).enableTransitionsWithDuration(this.animationDurSlotRecalc);
			this.views.get(slotIDAtDragStart).lastHeightOrWidth = this.views.get(slotIDAtDragStart).currentHeightOrWidth;
			this.maximizeChild(slotIDAtDragStart);
			this.animateConnectorLineForOneDimensionalManagementSizeChange(slotIDAtDragStart, -2, MinMaxState.UPDATING_MAXIMIZED_SIZE, MinMaxState.MINIMIZING, this.animationDurSlotRecalc);
		}
	}

	/**
	 * Looks for a view with a property set that has a key:value pair that matches the passed in key and value. Returns -4 if no match can be found.
	 *
	 * @param key
	 * @param value
	 */
	public int getIndexOfChildWithPropertyValue(String key, String value) {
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
		this.scrollContentViewIfChildViewObscured(this.slots.get(slotID));
	}
}
