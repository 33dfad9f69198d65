package com.galdaria.androidcommon.interfaces;

// Receives the touches on a child view (DraggableImageView), named by the child's ID.

public interface ChildTouchProcessorInterface {
    void touchStartedOnChildWithID(String childID);

    void touchDraggedOnChildWithID(String childID, int distanceDraggedX, int distanceDraggedY);

    void touchEndedOnChildWithID(String childID);

    void didDoubleTouchChildWithID(String childID);
}
