/*
 * A FrameLayout that inflates a child layout on request and turns taps on it into index-change
 * reports. configure stores an index, a child ID and an IndexInterface, then inflates the given
 * layout resource. It finds a title TextView and an ImageView by view tag, and installs click
 * listeners on the title, the inflated group and the button itself. Each of these listeners calls
 * indexChanged with the stored index and child ID. setActiveState restyles the image and title
 * only after a configure call that found both children, and enable/disable toggle the enabled
 * state with a dimming alpha.
 */
package com.galdaria.androidcommon.uicontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaria.androidcommon.interfaces.IndexInterface;

public class PositionIndicatorButton extends FrameLayout
{

    private static final String TAG = PositionIndicatorButton.class.getSimpleName();

    /**
     * Matched against android:tag values in the inflated layout; the ImageView must carry tag "0"
     * and the title TextView tag "1", or configure fails.
     */
    private static final String IMAGE_VIEW_TAG ="0";
    private static final String TITLE_LABEL_TAG = "1";

    /**
     * Stays -1 until configure stores the caller's index.
     */
    private int index = -1;
    private String childID = TAG;

    ImageView imageView = null;
    TextView titleLabel = null;

    /**
     * Set true only at the end of a configure call that inflated the layout and found both tagged
     * children; setActiveState does nothing while it is false.
     */
    boolean isConfigured = false;

    IndexInterface indexInterface = null;

    public PositionIndicatorButton(Context context)
    {
        super( context );
    }

    public PositionIndicatorButton( Context context, AttributeSet attrs )
    {
        super( context, attrs );

    }

    public PositionIndicatorButton( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
    }

    public int getIndex() { return index; }
    public String getChildID() { return childID; }

    /**
     * The fields are stored before inflation, so getIndex and getChildID return the new values
     * even if this call then fails. Calling configure again replaces the previous layout.
     */
    public void configure(int childResourceId, String title, final IndexInterface indexInterface, final int index, final String childID )
    {
        this.indexInterface = indexInterface;
        this.index = index;
        this.childID = childID;

        removeAllViews();
        // The resource's root view must be a RelativeLayout for this cast. Because the root
        // argument is null, layout params declared on that root are not applied.
        RelativeLayout childViewGroup = (RelativeLayout) inflate( getContext(), childResourceId, null );
        if ( childViewGroup != null )
        {
            titleLabel = (TextView) childViewGroup.findViewWithTag( TITLE_LABEL_TAG );
            imageView = (ImageView) childViewGroup.findViewWithTag( IMAGE_VIEW_TAG );

            // removeAllViews has already run, so on this path the button is left with no children.
            if ( ( titleLabel == null ) || ( imageView == null ) )
            {
                Log.d( TAG, "!!!PositionIndicatorButton.configure: could not find one or more children in resource for received resource ID.!!!" );
                isConfigured = false;
                return;
            }

            titleLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    indexInterface.indexChanged(index, childID);
                }
            });
            titleLabel.setText( title );

            imageView.setOnClickListener( null );

            // Focusable in touch mode lets the requestFocus in processClick take focus on a touch,
            // not only through key navigation.
            setFocusable( true );
            setFocusableInTouchMode( true );
            this.setOnClickListener( new OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    processClick();
                }
            } );

            this.addView( childViewGroup );

            // Reports the same index and child ID as the title listener but, unlike processClick,
            // does not request focus.
            childViewGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    indexInterface.indexChanged(index, childID);
                }
            });
        }
        else
        {
            Log.d( TAG, "!!!PositionIndicatorButton.configure: could not inflate childViewGroup. Check childResourceID param!!!" );
            isConfigured = false;
            return;
        }
        isConfigured = true;
    }

    /**
     * Each change is optional: a null image or color ID leaves that part unchanged, and the
     * typeface is touched only when bUpdateTypeface is true (bold for active, normal otherwise).
     */
    public void setActiveState(boolean isActive, boolean bUpdateTypeface, Integer imageResourceId,
                               Integer titleColorResourceId)
    {
        if ( ! isConfigured )
            return;

        if ( imageResourceId != null )
        {
            imageView.setImageResource( imageResourceId.intValue() );
        }

        if ( bUpdateTypeface )
        {
            if ( isActive )
                titleLabel.setTypeface( null, Typeface.BOLD );
            else
                titleLabel.setTypeface( null, Typeface.NORMAL );
        }

        if ( titleColorResourceId != null )
        {
            // The argument is a color resource ID, resolved here to a color value, not a raw ARGB
            // value.
            titleLabel.setTextColor( getContext().getResources().getColor( titleColorResourceId.intValue() ) );
        }
    }

    /**
     * Requires a prior configure that found the title label.
     */
    public void setTitle( String newTitle )
    {
        titleLabel.setText( newTitle );
    }

    public void enable()
    {
        setEnabled( true );
        setAlpha( 1.0f );
    }

    public void disable()
    {
        setEnabled( false );
        // An alpha of 0.4 dims the whole button, children included; enable restores full opacity.
        setAlpha( 0.4f );
    }

    private void processClick()
    {
        indexInterface.indexChanged(index, childID);
        requestFocus();
    }

}
