package com.galdaria.androidcommon.sam_uicommon;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class PositionManager extends FrameLayout implements PositionManagementInterface {
	private ArrayList<Rect> slots = null;
	private ArrayList<Rect> animationHelperSlots = null;
	private ArrayList<DraggableView> views = null;
	private ArrayList<DropLocationView> dropLocationViews = null;
	private ScrollView verticalScrollView = null;
	private HorizontalScrollView horizontalScrollView = null;
	private RelativeLayout contentView = null;
	private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL;
	private AutoPositionSiblingType autoPositionSiblingType = AutoPositionSiblingType.DURING_DRAG;
	enum SlotArrangementType
		{
		HORIZONTAL,
		VERTICAL,
		GRID_VERTICAL_SCROLL,
		GRID_HORIZONTAL_SCROLL,
		VALUE_COUNT
		}
	public enum AutoPositionSiblingType
		{
		DURING_DRAG,
		DURING_DRAG_DROP_BEFORE_OR_AFTER,
		ON_DRAG_END,
		ON_DRAG_END_BEFORE_OR_AFTER,
		VALUE_COUNT
		}
	private ReorderManagementInterface reorderManagementInterface = null;
	private int currentTopMargin = 0;
	private int currentBottomMargin = 0;
	private int currentLeftMargin = 0;
	private int currentRightMargin = 0;
	private boolean autoSizeToNonDragDimension = false;
	private int currentGapBetweenSlotsX = 0;
	private int currentGapBetweenSlotsY = 0;
	private int currentSlotWidth = 0;
	private int currentSlotHeight = 0;
	private boolean childChangedPositionDuringDrag = false;
	private int startingDropLocationViewID = -1;
	private int pageColumnCount = 0;
	private int pageRowCount = 0;
	private ArrayList<Integer> columnLocations = null;
	private ArrayList<Integer> rowLocations = null;
	private ConnectorLineView connectorView = null;
	private ConnectorLineData connectorLineData = null;

	public void moveSlotToAlternateLocation(int slotID, boolean duringDrag) {
		if (slotIDIsValid(slotID)) {
			childChangedPositionDuringDrag = true;
			if (reorderManagementInterface != null) {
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

	private boolean createDropLocationView(int slotNumber) {
		if (reorderManagementInterface != null) {
			DropLocationView dropLocationView = null;
			RelativeLayout.LayoutParams dropLocationViewLayoutParams = null;
			dropLocationView = reorderManagementInterface.dropLocationViewForSlotNumber(startingDropLocationViewID, viewsAreLaidOutHorizontally());
			if (scrollsHorizontally()) {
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
			if (dropLocationViewLayoutParams != null) {
				dropLocationView.hide();
				contentView.addView(dropLocationView, dropLocationViewLayoutParams);
			}
		}
		return true;
	}

	private RelativeLayout.LayoutParams layoutParamsForDropLocationView(DropLocationView dropLocationView, int slotNumber) {
		RelativeLayout.LayoutParams layoutParams = null;
		int left, top, width, height;
		Rect slotRect;
		if (slotNumber > slots.size()) {
			Log.d(PositionManager.class.getSimpleName(), "!!!Invalid childID passed to PositionManager.layoutParamsForDropIndicatorView!!!");
			return layoutParams;
		}
		if (slots.size() == slotNumber) {
			slotRect = slots.get(slotNumber - 1);
		} else {
			slotRect = slots.get(slotNumber);
		}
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
		if (slotNumber == 0) {
			if (viewsAreLaidOutHorizontally()) {
				left = slotRect.left - dropLocationView.firstSlotGap - dropLocationView.widthOrHeight / 2;
				top = slotRect.top - dropLocationView.topOrLeftExtension;
			} else {
				left = slotRect.left - dropLocationView.topOrLeftExtension;
				top = slotRect.top - dropLocationView.firstSlotGap - dropLocationView.widthOrHeight / 2;
			}
		} else if (slots.size() == slotNumber) {
			if (viewsAreLaidOutHorizontally()) {
				left = slotRect.right + dropLocationView.lastSlotGap;
				top = slotRect.top - dropLocationView.topOrLeftExtension;
			} else {
				left = slotRect.left - dropLocationView.topOrLeftExtension;
				top = slotRect.bottom + dropLocationView.lastSlotGap;
			}
		} else {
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
			if ((autoPositionSiblingType == AutoPositionSiblingType.DURING_DRAG_DROP_BEFORE_OR_AFTER) || (autoPositionSiblingType == AutoPositionSiblingType.ON_DRAG_END_BEFORE_OR_AFTER)) {
				Log.d(PositionManager.class.getSimpleName(), "!!!PositionManager.updateDropLocationViewVisibilityStatesForSlotID: self.dropLocationViews and child propertyDicts should not be nil when AutoPositionSiblingType is set to DuringDragDropBeforeOrAfter or OnDragEndDropBeforeOrAfter!!!");
			}
		}
		views.get(originalSlotID).bringToFront();
		bringChildAccessoryViewsToFront(originalSlotID);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Begin Grid Arrangement Type Methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	public class RectWithSlotIndex
		{
		public final Rect slotRect;
		public final int slotIndex;

		public RectWithSlotIndex(Rect slotRect, int slotIndex) {
			this.slotRect = slotRect;
			this.slotIndex = slotIndex;
		}
		}

	void calcColumnLocations() {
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
	public enum ConnectorLineType
	{
		CONNECT_THROUGH_CENTER,
		CONNECT_THROUGH_TOP_OR_LEFT,
		CONNECT_THROUGH_BOTTOM_OR_RIGHT
	}

	private void drawConnectorLine() {
		 drawConnectorLine(false);
	}

	private void drawConnectorLine(boolean onAnimationMove) {
		Rect currentSlot, nextSlot, lastSlot;
		Point startPoint, endPoint;
		boolean finished;
		int slots_index, radius;
		if (slots.size() == 0) {
			return;
		}
		if ((connectorLineData == null) || (connectorLineData == null)) {
			return;
		}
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
					if ((slots_index == -2) || (rectWithSlotIndex.slotRect == null)) {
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
					if ((slots_index == -2) || (rectWithSlotIndex.slotRect == null)) {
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
			if (scrollsHorizontally()) {
				Log.d(PositionManager.class.getSimpleName(), "!!!SAMPositionManager.drawConnectorLine: ConnectThroughTopOrLeft not yet implemented for horizontal one-dimensional arrangement type!!!");
				return;
			}
			radius = connectorLineData.connectorLineRadius;
			if (onAnimationMove) {
				startPoint = new Point(0, animationHelperSlots.get(0).top + (int)(animationHelperSlots.get(0).height() * 0.25f));
			} else {
				startPoint = new Point(0, slots.get(0).top + (int)(slots.get(0).height() * 0.25f));
			}
			connectorView.moveToPoint(startPoint);
			for (slots_index = 0; slots_index < slots.size(); slots_index++) {
				if (onAnimationMove) {
					currentSlot = animationHelperSlots.get(slots_index);
				} else {
					currentSlot = slots.get(slots_index);
				}
				int targetTop = (int)(currentSlot.top + currentSlot.height() * 0.25f) - radius;
				int targetBottom = (int)(currentSlot.top + currentSlot.height() * 0.75f);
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
				connectorView.moveToPoint(startPoint);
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
			Log.d(PositionManager.class.getSimpleName(), "!!!SAMPositionManager.drawConnectorLine: ConnectThroughBottomOrRight not yet implemented!!!");
			return;
		}
		bringDraggableViewsToFront();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// End ConnectorLine Type Methods
	////////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Begin ReorderManagementInterface
	////////////////////////////////////////////////////////////////////////////////////////////////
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
	////////////////////////////////////////////////////////////////////////////////////////////////
	// End ReorderManagementInterface
	////////////////////////////////////////////////////////////////////////////////////////////////
}
