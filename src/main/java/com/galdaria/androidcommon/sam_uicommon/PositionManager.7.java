package com.galdaria.androidcommon.sam_uicommon;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.widget.FrameLayout;

import java.util.ArrayList;

//  ***** Position Manager *****

public class PositionManager extends FrameLayout implements PositionManagementInterface {

    enum MinMaxState {
        MINIMIZING,
        MAXIMIZING,
        UPDATING_MAXIMIZED_SIZE
    }

    enum SlotArrangementType {
        HORIZONTAL,
        VERTICAL,
        GRID_VERTICAL_SCROLL,
        GRID_HORIZONTAL_SCROLL,
        VALUE_COUNT
    }

    private ArrayList<Rect> slots = null;
    private ArrayList<Rect> animationHelperSlots = null;

    private ArrayList<DraggableView> views = null;
    private SlotArrangementType slotArrangementType = SlotArrangementType.HORIZONTAL;

    private int currentGapBetweenSlotsX = 0;
    private int currentGapBetweenSlotsY = 0;

    private ConnectorLineView connectorView = null;
    private ValueAnimator valueAnimator = null;

    private void animateConnectorLineForOneDimensionalManagementSizeChange(int iDOfFirstSlot, int iDOfSecondSlot,
                                                                           MinMaxState firstSlotState, MinMaxState secondSlotState,
                                                                           long duration) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }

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

        // -2 marks that only the first slot changes its size
        if (-2 != iDOfSecondSlot) {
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

                    if (connectorView != null) {
                        drawConnectorLine(true);
                        connectorView.requestLayout();
                    }
                }
            });

            valueAnimator.start();
        }
    }
}
