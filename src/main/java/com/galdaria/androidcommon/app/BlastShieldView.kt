package com.galdaria.androidcommon.app

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.galdaria.androidcommon.interfaces.BlastShieldConfigurationInterface
import com.galdaria.thrremote.R

// The overlay that blocks the UI while the app is busy: a hero shot, the reason, and an endless or a percent progress bar.
class BlastShieldView(context: Context) : FrameLayout(context), BlastShieldConfigurationInterface {
    private var heroShot: ImageView? = null
    private var reasonView: TextView? = null
    private var progressBar: ProgressBar? = null

    fun configure(childViewResourceID: Int) {
        removeAllViews()
        View.inflate(context, childViewResourceID, this)
        heroShot = findViewById(R.id.blast_shield_hero_shot)
        reasonView = findViewById(R.id.blast_shield_reason)
        progressBar = findViewById(R.id.blast_shield_progress)
    }

    // The colours are colour values, not resource IDs (MainContainerInterface.configureBlastShieldGraphics passes resolved colours).
    override fun configure(backgroundColor: Int, reasonTextColor: Int, heroShotResourceID: Int) {
        setBackgroundColor(backgroundColor)
        reasonView?.setTextColor(reasonTextColor)
        heroShot?.setImageResource(heroShotResourceID)
    }

    override fun configureForInfiniteMode(reason: String) {
        reasonView?.text = reason
        progressBar?.isIndeterminate = true
        visibility = View.VISIBLE
    }

    override fun configureForManualProgressMode(reason: String) {
        reasonView?.text = reason
        progressBar?.isIndeterminate = false
        progressBar?.max = 100
        visibility = View.VISIBLE
    }

    override fun setPercentComplete(percentComplete: Int) {
        progressBar?.progress = percentComplete
    }

    override fun cancel() {
        visibility = View.GONE
    }
}
