package com.galdaria.thrremote.editor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.thrremote.R

class THREditorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface {
    internal enum class EditorLayoutType {
        LandscapeNormal, LandscapeNormalAcoustic,
        LandscapeLarge, LandscapeLargeAcoustic,
        PortraitNormal, PortraitNormalAcoustic,
        PortraitLarge, PortraitLargeAcoustic,
        MultiPageNormal, MultiPageNormalAcoustic,
        MultiPageLarge, MultiPageLargeAcoustic,
        MultiPageCompact, MultiPageCompactAcoustic,
        None
    }

    private var currentEditorLayoutType = EditorLayoutType.None
    private var isConnectedToTHRAcoustic = false

    private lateinit var toneLabel: TextView
    private lateinit var toneLabelLeftLine: FrameLayout
    private lateinit var toneLabelRightLine: FrameLayout

    private var horizontalSeparatorLine1: FrameLayout? = null
    private var horizontalSeparatorLine2: FrameLayout? = null
    private var horizontalSeparatorLine3: FrameLayout? = null

    private var verticalSeparatorLine1: FrameLayout? = null
    private var verticalSeparatorLine2: FrameLayout? = null
    private var verticalSeparatorLine3: FrameLayout? = null
    private var verticalSeparatorLine4: FrameLayout? = null

    private lateinit var volumeLabelLeftLine: FrameLayout
    private lateinit var volumeLabelRightLine: FrameLayout
    private lateinit var volumeLabel: TextView

    private var micLabelLeftLine: FrameLayout? = null
    private var micLabelRightLine: FrameLayout? = null
    private var micLabel: TextView? = null

    // Creates, attaches or detaches the separator lines and the tone, mic and volume
    // labels for the current single-page layout.
    private fun prepareDecorationViewsForNonMultipageLayouts() {
        if(isConnectedToTHRAcoustic) {
            toneLabel.text = "GUITAR"
            toneLabel.setTextColor(resources.getColor(R.color.EditorSeparatorLineColor))

            if(indexOfChild(toneLabel) < 0) {
                addView(toneLabel)
            }

            if(indexOfChild(toneLabelLeftLine) < 0) {
                addView(toneLabelLeftLine)
            }
            if(indexOfChild(toneLabelRightLine) < 0) {
                addView(toneLabelRightLine)
            }

            micLabel = micLabel ?: TextView(context).apply { id = View.generateViewId() }
            if(indexOfChild(micLabel!!) < 0) {
                addView(micLabel!!)
            }
            micLabel!!.text = "MIC"
            micLabel!!.setTextColor(resources.getColor(R.color.EditorSeparatorLineColor))

            micLabelLeftLine = micLabelLeftLine ?: FrameLayout(context).apply {
                id = View.generateViewId()
            }
            micLabelLeftLine!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            micLabelRightLine = micLabelRightLine ?: FrameLayout(context).apply {
                id = View.generateViewId()
            }
            micLabelRightLine!!.also {
                if(indexOfChild(it) < 0) {

                    addView(it)
                }
            }

            horizontalSeparatorLine1 = horizontalSeparatorLine1 ?: createHorizontalSeparatorLine().apply {
                id = View.generateViewId()
            }
            horizontalSeparatorLine1!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            when(currentEditorLayoutType) {
                EditorLayoutType.PortraitNormalAcoustic, EditorLayoutType.PortraitLargeAcoustic -> {
                    horizontalSeparatorLine2 = horizontalSeparatorLine2 ?: createHorizontalSeparatorLine().apply {
                        id = View.generateViewId()
                    }
                    horizontalSeparatorLine2!!.also {
                        if(indexOfChild(it) < 0) {
                            addView(it)
                        }
                    }
                }
                else -> {
                    horizontalSeparatorLine2?.also {
                        if(indexOfChild(it) >= 0)removeView(it)
                        horizontalSeparatorLine2 = null
                    }
                    horizontalSeparatorLine3?.also {
                        if(indexOfChild(it) >= 0)removeView(it)
                        horizontalSeparatorLine3 = null
                    }
                }
            }


            verticalSeparatorLine1 = verticalSeparatorLine1 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine1!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine2 = verticalSeparatorLine2 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine2!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine3 = verticalSeparatorLine3 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine3!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine4 = verticalSeparatorLine4 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine4!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            if(isLandscapeAcousticLayout(currentEditorLayoutType)) {
                horizontalSeparatorLine2?.also {
                    if(indexOfChild(it) < 0)removeView(it)
                    horizontalSeparatorLine2 = null
                }
                horizontalSeparatorLine3?.also {
                    if(indexOfChild(it) < 0)removeView(it)
                    horizontalSeparatorLine3 = null
                }
            }
            else if(isPortraitAcousticLayout(currentEditorLayoutType)) {
                horizontalSeparatorLine2 = horizontalSeparatorLine2 ?: createHorizontalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                horizontalSeparatorLine2!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
                horizontalSeparatorLine3 = horizontalSeparatorLine3 ?: createHorizontalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                horizontalSeparatorLine3!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }

            }

        }

        else {
            if (isLandscapeLayout(currentEditorLayoutType)) {
                toneLabel.text = "GUITAR"
                toneLabel.setTextColor(resources.getColor(R.color.EditorSeparatorLineColor))
                if(indexOfChild(toneLabel) < 0) {
                    toneLabel.id = View.generateViewId()
                    addView(toneLabel)
                }
                toneLabelLeftLine.also { line ->
                    if(indexOfChild(line) < 0) {
                        line.id = View.generateViewId()
                        addView(line)
                    }
                }
                toneLabelRightLine.also { line ->
                    if(indexOfChild(line) < 0) {
                        line.id = View.generateViewId()
                        addView(line)
                    }
                }

                volumeLabel.text = "VOLUME"
                volumeLabel.setTextColor(resources.getColor(R.color.EditorSeparatorLineColor))
                if(indexOfChild(volumeLabel) < 0) {
                    volumeLabel.id = View.generateViewId()
                    addView(volumeLabel)
                }

                volumeLabelLeftLine.also { line ->
                    if(indexOfChild(line) < 0) {
                        line.id = View.generateViewId()
                        addView(line)
                    }

                }
                volumeLabelRightLine.also { line ->
                    if(indexOfChild(line) < 0) {
                        line.id = View.generateViewId()
                        addView(line)
                    }

                }
            }
            else {
                if(indexOfChild(volumeLabel) >= 0)removeView(volumeLabel)
                if(indexOfChild(volumeLabelLeftLine) >= 0)removeView(volumeLabelLeftLine)
                if(indexOfChild(volumeLabelRightLine) >= 0)removeView(volumeLabelRightLine)
            }

            horizontalSeparatorLine1 = horizontalSeparatorLine1 ?: createHorizontalSeparatorLine().apply {
                id = View.generateViewId()
            }
            horizontalSeparatorLine1!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            horizontalSeparatorLine2 = horizontalSeparatorLine2 ?: createHorizontalSeparatorLine().apply {
                id = View.generateViewId()
            }
            horizontalSeparatorLine2!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine1 = verticalSeparatorLine1 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine1!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine2 = verticalSeparatorLine2 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine2!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            if(isLandscapeLayout(currentEditorLayoutType)) {
                horizontalSeparatorLine3 = horizontalSeparatorLine3 ?: createHorizontalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                horizontalSeparatorLine3!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
                verticalSeparatorLine3?.also {
                    if(indexOfChild(it) >= 0)removeView(it)
                    verticalSeparatorLine3 = null
                }
                verticalSeparatorLine4?.also {
                    if(indexOfChild(it) >= 0)removeView(it)
                    verticalSeparatorLine4 = null
                }

            }
            else if(isPortraitLayout(currentEditorLayoutType)) {
                horizontalSeparatorLine3 = horizontalSeparatorLine3 ?: createHorizontalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                horizontalSeparatorLine3!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
                verticalSeparatorLine3 = verticalSeparatorLine3 ?: createVerticalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                verticalSeparatorLine3!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
                verticalSeparatorLine4 = verticalSeparatorLine4 ?: createVerticalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                verticalSeparatorLine4!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
            }

        }

    }
}
