package com.galdaria.androidcommon.sam_uicommon;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.Map;

/* A view that a PositionManager keeps in a slot and that the user can drag to another slot.
 * The host fills it with its content and gives it a property map that identifies it to the host's interfaces. */
public class DraggableView extends FrameLayout {
    public int slotID = -1; //set by the PositionManager
    public Map<String, String> propertyMap = null;
    /* sizes along the drag direction; values below 0 mean the slot limits of the PositionManager */
    public int currentHeightOrWidth = -1;
    public int minHeightOrWidth = -1;
    public int maxHeightOrWidth = -1;
    public int lastHeightOrWidth = -1;
    public boolean isMaximized = false;

    private DraggableViewAccessoryViewContainer accessoryViewContainer = null;
    /**
     * Starts with every type disabled. Only CHANGING is ever switched on, so adding or removing
     * children never animates.
     */
    private LayoutTransition layoutTransition = new LayoutTransition();

    private PositionManagementInterface positionManager = null; //the PositionManager of the current touch sequence
    private int currentPointerID = -1;
    private int touchSlop = 0;
    private boolean canBeDragged = false;
    private boolean hasExceededTouchSlop = false;
    private float initialTouchX = 0;
    private float initialTouchY = 0;
    private float lastTouchX = 0;
    private float lastTouchY = 0;

    public DraggableView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        setLayoutTransition(layoutTransition);
    }

    public DraggableViewAccessoryViewContainer getAccessoryViewContainer() {
        return accessoryViewContainer;
    }

    public void setAccessoryViewContainer(DraggableViewAccessoryViewContainer accessoryViewContainer) {
        this.accessoryViewContainer = accessoryViewContainer;
    }

    public void setSelectedState(boolean selectedState) {
        setSelected(selectedState);
    }

    public boolean getSelectedState() {
        return isSelected();
    }

    /* The next change of this view's layout (and of its accessory views) animates over the given duration. */
    public void enableTransitionsWithDuration(long duration) {
        layoutTransition.setDuration(duration);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        if (accessoryViewContainer != null) {
            accessoryViewContainer.enableTransitionsWithDuration(duration);
        }
    }

    public void disableTransitions() {
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        if (accessoryViewContainer != null) {
            accessoryViewContainer.disableTransitions();
        }
    }

    /* The PositionManager sits above this view's content and scroll views. */
    private PositionManagementInterface findPositionManager() {
        ViewParent parent = getParent();
        // Walks past the content and scroll views. With no manager above, ACTION_DOWN returns
        // false and this view gets no more of the touch.
        while (parent != null && !(parent instanceof PositionManagementInterface)) {
            parent = parent.getParent();
        }
        return (PositionManagementInterface) parent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                positionManager = findPositionManager();
                // slotID stays -1 until a PositionManager places the view.
                if (positionManager == null || slotID < 0) {
                    return false;
                }
                currentPointerID = event.getPointerId(0);
                initialTouchX = lastTouchX = event.getRawX();
                initialTouchY = lastTouchY = event.getRawY();
                hasExceededTouchSlop = false;

                //Ask before selecting: the manager refuses once a drag is under way
                canBeDragged = positionManager.childCanBeDragged(propertyMap, slotID);
                positionManager.selectChild(slotID);
                if (canBeDragged) {
                    positionManager.childTouchesStarted(slotID);
                    positionManager.disableScrolling(); //the scroll view must not take the drag over
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move counts only while the pointer that went down is the event's first
                // pointer.
                if (positionManager == null || !canBeDragged || event.getPointerId(0) != currentPointerID) {
                    break;
                }
                if (!hasExceededTouchSlop) {
                    // Until the finger leaves the slop square, nothing moves. The first reported
                    // offset then covers the whole distance from the touch-down point.
                    if (Math.abs(event.getRawX() - initialTouchX) < touchSlop && Math.abs(event.getRawY() - initialTouchY) < touchSlop) {
                        break;
                    }
                    hasExceededTouchSlop = true;
                }
                // Offsets are truncated and lastTouch advances by the same whole pixels, so
                // fractions carry into the next move. For example, a 2.6 px move reports 2 and
                // keeps 0.6.
                int xOffset = (int) (event.getRawX() - lastTouchX);
                int yOffset = (int) (event.getRawY() - lastTouchY);
                lastTouchX += xOffset;
                lastTouchY += yOffset;
                positionManager.childTouchesMoved(slotID, xOffset, yOffset); //slotID changes when the view passes a neighbour
                break;
            case MotionEvent.ACTION_UP:
                if (positionManager != null) { //the last finger up ends the touch, whichever went down first
                    if (canBeDragged) {
                        // Scrolling is enabled again only where ACTION_DOWN disabled it.
                        positionManager.enableScrolling();
                    }
                    positionManager.childTouchesEnded(slotID);
                    endTouches();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (positionManager != null) {
                    if (canBeDragged) {
                        positionManager.enableScrolling();
                    }
                    positionManager.childTouchesCancelled(slotID);
                    endTouches();
                }
                break;
        }
        // Claiming every other event keeps the rest of the sequence coming to this view.
        return true;
    }

    /**
     * slotID is kept; the slop flag is reset at the next ACTION_DOWN.
     */
    private void endTouches() {
        positionManager = null;
        currentPointerID = -1;
        canBeDragged = false;
    }
}
