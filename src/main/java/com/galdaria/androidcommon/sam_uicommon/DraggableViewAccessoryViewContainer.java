/*
 * Keeps an ordered set of accessory view groups, each with its layout properties, a top-left point
 * used while dragging, and its own LayoutTransition. The four lists are parallel:
 * addAccessoryViewAndLayoutProperties appends to all of them together, so index i names the same
 * accessory in each list. During a drag, a caller can seed the points from the views' current
 * positions, shift them by offsets and read them back. The views themselves are changed only by
 * translation resets, front ordering and transitions. Layout animation starts off for every
 * accessory, and only the CHANGING type can be switched on and off, for all of them at once.
 */
package com.galdaria.androidcommon.sam_uicommon;

import android.animation.LayoutTransition;
import android.graphics.Point;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DraggableViewAccessoryViewContainer
{
    /**
     * Created on the first add and null until then; the count and index getters treat null as
     * empty.
     */
    private ArrayList<ViewGroup> slotAccessoryViews;
    private ArrayList<SlotAccessoryLayoutProperties> slotAccessoryLayoutProperties;
    private ArrayList<Point> slotAccessoryTopLeftPointDuringDrag;
    private ArrayList<LayoutTransition> layoutTransitions;

    /**
     * Describes how one accessory is placed: a list of layout rule codes, two margins and a size.
     * Two of these are compared by value in equals.
     */
    public static class SlotAccessoryLayoutProperties
    {
        private ArrayList<Integer> layoutRules;
        private int leftMargin = 0;
        private int topMargin = 0;
        private int width = 0;
        private int height = 0;

        public SlotAccessoryLayoutProperties(
                ArrayList<Integer> layoutRules,
                int leftMargin,
                int topMargin,
                int width,
                int height
            )
                {
                    this.layoutRules = layoutRules;
                    this.leftMargin = leftMargin;
                    this.topMargin = topMargin;
                    this.width = width;
                    this.height = height;
                }

        public ArrayList<Integer> getLayoutRules() { return layoutRules; }
        public int getLeftMargin() { return leftMargin; }
        public int getTopMargin() { return topMargin; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }

        /**
         * Two property sets are equal when their rule lists hold equal values in the same order
         * and all four ints match. The same rules in another order make them unequal. Both rule
         * lists must be non-null, since their sizes are read.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }
            else
            {
                SlotAccessoryLayoutProperties slotAccessoryLayoutProperties = (SlotAccessoryLayoutProperties)o;
                boolean result = true;

                ArrayList<Integer> rules = slotAccessoryLayoutProperties.getLayoutRules();
                if (layoutRules.size() == rules.size())
                {
                    for (int i = 0; i< layoutRules.size(); i++)
                    {
                        // Integer.equals compares the values, which == does not do reliably for
                        // boxed numbers outside the small cached range.
                        if (!layoutRules.get(i).equals(rules.get(i)))
                        {
                            result = false;
                        }
                    }
                }
                else
                {
                    result = false;
                }

                if (result)
                {
                    if (    leftMargin != slotAccessoryLayoutProperties.getLeftMargin() ||
                            topMargin != slotAccessoryLayoutProperties.getTopMargin() ||
                            width != slotAccessoryLayoutProperties.getWidth() ||
                            height != slotAccessoryLayoutProperties.getHeight()
                    )
                    {
                        result = false;
                    }
                }

                return result;
            }
        }
    }

    /**
     * Returns 0 before the first add, because the lists are only created then.
     */
    public int getAccessoryViewCount()
    {
        return slotAccessoryViews == null ? 0 : slotAccessoryViews.size();
    }

    /**
     * A negative or out-of-range index, or an empty container, gives null rather than an
     * exception.
     */
    public ViewGroup getAccessoryViewAtIndex(int index)
    {
        if (slotAccessoryViews != null && slotAccessoryViews.size() > index && index >= 0)
        {
            return slotAccessoryViews.get(index);
        }

        return null;
    }

    /**
     * Package-private helper for equals below. It follows the same null-on-bad-index rule as the
     * view getter.
     */
    SlotAccessoryLayoutProperties getLayoutPropertiesAtIndex(int index)
    {
        if (slotAccessoryLayoutProperties != null && slotAccessoryLayoutProperties.size() > index && index >= 0)
        {
            return slotAccessoryLayoutProperties.get(index);
        }

        return null;
    }

    /**
     * Appends one accessory. The view and its properties are stored by reference, and a (0, 0)
     * point holds its drag position until setTopLeftPointsFromPositions fills it.
     */
    public void addAccessoryViewAndLayoutProperties(ViewGroup viewGroup, DraggableViewAccessoryViewContainer.SlotAccessoryLayoutProperties slotAccessoryLayoutProperties)
    {
        if (slotAccessoryViews == null)
        {
            slotAccessoryViews = new ArrayList<ViewGroup>();
        }

        if (this.slotAccessoryLayoutProperties == null)
        {
            this.slotAccessoryLayoutProperties = new ArrayList<SlotAccessoryLayoutProperties>();
        }

        if (slotAccessoryTopLeftPointDuringDrag == null)
        {
            slotAccessoryTopLeftPointDuringDrag = new ArrayList<Point>();
        }

        if (layoutTransitions == null)
        {
            layoutTransitions = new ArrayList<LayoutTransition>();
        }

        slotAccessoryViews.add(viewGroup);
        this.slotAccessoryLayoutProperties.add(slotAccessoryLayoutProperties);
        slotAccessoryTopLeftPointDuringDrag.add(new Point(0,0));

        // Each view gets its own transition with every type disabled, so layout changes do not
        // animate until enableTransitionsWithDuration turns CHANGING back on. The transition is
        // also kept in the list so the enable and disable methods can reach it later.
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.APPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGING);
        transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        viewGroup.setLayoutTransition(transition);
        layoutTransitions.add(transition);
    }

    /**
     * Calls bringToFront in list order, so the accessory added last ends up topmost among them.
     */
    public void bringViewsToFront()
    {
        if (slotAccessoryViews != null)
        {
            for (int i = 0; i<slotAccessoryViews.size(); i++)
            {
                slotAccessoryViews.get(i).bringToFront();
            }
        }
    }

    /**
     * Copies each view's current x and y, meaning its layout position plus translation, into its
     * point and drops the fraction: a getX of 12.7 stores 12. The views list and the points list
     * always have the same length.
     */
    public void setTopLeftPointsFromPositions()
    {
        if (slotAccessoryViews != null && slotAccessoryTopLeftPointDuringDrag != null)
        {
            for (int i = 0; i< slotAccessoryTopLeftPointDuringDrag.size(); i++)
            {
                slotAccessoryTopLeftPointDuringDrag.get(i).set((int)slotAccessoryViews.get(i).getX(),(int) slotAccessoryViews.get(i).getY());
            }
        }
    }

    /**
     * Shifts the stored point in place: a point at (40, 10) plus (5, -3) becomes (45, 7). A bad
     * index changes nothing. The points list exists only after the first add.
     */
    public void addPointValuesToTopLeftAccessoryViewPosition(int index, Point pointValuesToAdd)
    {
        if (index >= 0 && index < slotAccessoryTopLeftPointDuringDrag.size())
        {
            Point p = slotAccessoryTopLeftPointDuringDrag.get(index);
            p.set(p.x += pointValuesToAdd.x,p.y += pointValuesToAdd.y);
            slotAccessoryTopLeftPointDuringDrag.set(index, p);
        }
    }

    /**
     * Returns the stored Point object itself, so any change the caller makes to it alters the
     * stored drag position.
     */
    public Point getAccessoryViewTopLeftPointAtIndex(int index)
    {
        if (index >= 0 && index < slotAccessoryTopLeftPointDuringDrag.size())
        {
            return slotAccessoryTopLeftPointDuringDrag.get(index);
        }

        return null;
    }

    /**
     * Setting both translations to 0 puts each view back at its laid-out position, undoing any
     * drag offset that was applied through translation.
     */
    public void zeroAllTranslations()
    {
        for (int i = 0; i< getAccessoryViewCount(); i++)
        {
            slotAccessoryViews.get(i).setTranslationX(0);
            slotAccessoryViews.get(i).setTranslationY(0);
        }
    }

    /**
     * Re-enables only the CHANGING type, with the same duration for every accessory; the other
     * four types stay off.
     */
    public void enableTransitionsWithDuration(long duration)
    {

        if (layoutTransitions != null)
        {
            for (int i = 0; i< layoutTransitions.size(); i++)
            {
                layoutTransitions.get(i).setDuration(duration);
                layoutTransitions.get(i).enableTransitionType(LayoutTransition.CHANGING);
            }
        }
    }

    public void disableTransitions()
    {
        if (layoutTransitions != null)
        {
            for (int i = 0; i< layoutTransitions.size(); i++)
            {
                layoutTransitions.get(i).disableTransitionType(LayoutTransition.CHANGING);
            }
        }
    }

    /**
     * Two containers are equal when they hold the same number of accessories and, at each index,
     * the very same view object and layout properties that are equal by value. Drag points and
     * transitions are not compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        else
        {
            DraggableViewAccessoryViewContainer draggableViewAccessoryViewContainer = (DraggableViewAccessoryViewContainer) o;
            boolean result = true;

            if (getAccessoryViewCount() == draggableViewAccessoryViewContainer.getAccessoryViewCount())
            {
                for (int i = 0; i<getAccessoryViewCount(); i++)
                {
                    if (    getAccessoryViewAtIndex(i) != draggableViewAccessoryViewContainer.getAccessoryViewAtIndex(i) ||
                            !getLayoutPropertiesAtIndex(i).equals(draggableViewAccessoryViewContainer.getLayoutPropertiesAtIndex(i)))
                    {
                        result = false;
                        break;
                    }
                }
            }
            else
            {
                result = false;
            }

            return result;
        }
    }
}
