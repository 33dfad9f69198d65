package com.galdaria.androidcommon.sam_uicommon;

import java.util.Map;

/* The touch and approval callbacks a DraggableView sends to the PositionManager that holds it. */
public interface PositionManagementInterface {
    boolean childCanBeDragged(Map<String, String> propertySet, int slotID);
    void selectChild(int slotID);
    void childTouchesStarted(int childID);
    void childTouchesMoved(int slotIndex, int xOffset, int yOffset);
    void childTouchesEnded(int slotID);
    void childTouchesCancelled(int slotID);
    void enableScrolling();
    void disableScrolling();
}
