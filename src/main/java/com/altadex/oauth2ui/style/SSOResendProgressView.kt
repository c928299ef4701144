/*
 * Draws a circular countdown: a ValueAnimator drives progress, onDraw turns progress into a
 * rotation in degrees, then paints a background arc, a progress arc and a radial thumb at that
 * angle, and prints the seconds left in the middle. initialize(), called by start(), builds the
 * animator, stroke width and paints, so it must run before setDuration(), isInProgress or end(),
 * which all read the lateinit animator. onMeasure sizes the view as a centered square and sets the
 * translation that onDraw uses as the circle's origin. When the animator ends or is cancelled, the
 * view hides itself and calls the CallBack.
 */
package com.altadex.oauth2ui.style

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.altadex.oauth2ui.R
import kotlin.math.cos
import kotlin.math.sin

class SSOResendProgressView : View, Animator.AnimatorListener {
    /**
     * 글씨가 다시 찍혀야하는 기준 - 현재 값
     */
    private var mCurrentTextIntValue: Int = 0

    /**
     * 글씨가 다시 찍혀야하는 기준 - 저장 값
     */
    private var mTextIntValue: Int = 0

    /**
     * 타이머 duration
     */
    private var mDuration: Long = 0

    /**
     * Cached text origin. drawText recomputes it only when the shown number changes, and reuses
     * the old position on other frames.
     */
    private var mTextX = 0f
    private var mTextY = 0f

    /**
     * Stays true until initialize(). While true, the progress setter stores values without
     * invalidating, so attribute parsing in the constructors triggers no redraw.
     */
    private var mIsInitializing = true

    private val mCircleBounds = RectF()
    /**
     * Reused for the thumb on every frame, so onDraw allocates no rect.
     */
    private val mSquareRect = RectF()
    /**
     * Shared scratch rect: drawText first fills it with the canvas clip bounds, then overwrites it
     * with the text bounds.
     */
    private val mTextSizeRect: Rect = Rect()
    private var mBackgroundColorPaint: Paint = Paint()
    private var mProgressColorPaint: Paint? = null
    private var mThumbColorPaint: Paint = Paint()

    private val mTextPaint = TextPaint()

    /**
     * Set in initialize() to layoutParams.width / 20, so a 200 px width gives 10. Before
     * initialize() it is 0, and the negative MATCH_PARENT or WRAP_CONTENT constants also truncate
     * to 0.
     */
    private var mCircleStrokeWidth = 0

    private var mProgressBackgroundColor = 0
    private var mTimerColor = 0
    private var mProgressColor = 0
    /**
     * Thumb end point in the rotated frame. onMeasure sets it to (radius, 0), the circle's edge on
     * the positive x axis.
     */
    private var mThumbPosX = 0f
    private var mThumbPosY = 0f
    /**
     * Canvas origin used by onDraw: the square's center plus the gravity inset from onMeasure.
     */
    private var mTranslationOffsetX = 0f
    private var mTranslationOffsetY = 0f
    private var mText: String? = null

    private var mHorizontalInset = 0
    private var mVerticalInset = 0

    /**
     * True when progress exceeds 1. onDraw then skips the background arc and draws the progress
     * arc as a full 360-degree ring.
     */
    private var mOverdraw = false

    private lateinit var mProgressBarAnimator: ValueAnimator

    private var mCallBack: CallBack? = null

    var progress = 0f
        set(value) {
            // Equal values return early, so repeated animator frames with the same value cause no
            // invalidate.
            if (value == field) {
                return;
            }
            mOverdraw = value > 1;
            field = value;
            if (!mIsInitializing) invalidate()
        }

    /**
     * Reads the lateinit animator, so it may only be called after initialize() or start().
     */
    val isInProgress: Boolean
        get() = mProgressBarAnimator.isRunning


    /**
     * @return the amount of rotation, between 0 and 360
     */
    private val currentRotation: Float
        get() = 360 * progress

    /**
     * This constructor skips initAttrs, so progress stays 0.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initAttrs(attrs)
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        initAttrs(attrs)
    }

    @SuppressLint("CustomViewStyleable")
    private fun initAttrs(attrs: AttributeSet?) {
        // Reads the XML progress attribute with a default of 0. The recycle in finally returns the
        // TypedArray even if reading throws.
        val attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ResendView)

        try {
            progress = attributes.getFloat(R.styleable.ResendView_progress, 0f)
        } finally {
            attributes.recycle()
        }
    }


    /**
     * Needs the animator from initialize(). mDuration is also the millisecond total that drawText
     * counts down from.
     */
    fun setDuration(duration: Long) {
        mDuration = duration
        mProgressBarAnimator.duration = duration
    }

    /**
     * Clearing mIsInitializing first lets the later paint updates and progress changes invalidate.
     * Each call replaces the animator with a new 0-to-1 animator and rebuilds both paints from the
     * current stroke width and colors.
     */
    fun initialize() {
        mIsInitializing = false
        mTextPaint.textAlign = Paint.Align.LEFT

        val currentWidth = this.layoutParams.width
        mCircleStrokeWidth = currentWidth / 20
        val textSize = resources.getDimension(R.dimen.content_size).toInt()
        mTextPaint.textSize = textSize.toFloat()

        mProgressBarAnimator = ValueAnimator.ofFloat(0f, 1f)
        mProgressBarAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                progress = animation.getAnimatedValue() as Float
            }
        })
        mProgressBarAnimator.addListener(this)
        // The progress arc is transparent, so only the background arc and thumb show unless a
        // restored state supplies another color.
        mProgressColor = Color.TRANSPARENT
        mTimerColor = ContextCompat.getColor(context, R.color.texts_main)
        mTextPaint.color = mTimerColor
        updateBackgroundColor()
        updateProgressColor()
    }

    fun start(callBack: CallBack) {
        initialize()
        mCallBack = callBack
        // The animator was just created by initialize(), so isRunning is false here and reverse()
        // runs before start() on every call.
        if (!mProgressBarAnimator.isRunning) {
            mProgressBarAnimator.reverse()
        }
        mProgressBarAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        // Moves the origin to the circle center, so that mCircleBounds, centered on (0,0), and the
        // rotation below both work around it.
        canvas.translate(mTranslationOffsetX, mTranslationOffsetY)
        val progressRotation = this.currentRotation
        Log.d("SSO", "Progress rotation $progressRotation")

        // draw the background
        if (!mOverdraw) {
            // Starts at 270 degrees (top) and sweeps negatively, that is counterclockwise, over
            // the part not yet covered. At progress 0.25 the rotation is 90 and the sweep is -270,
            // the remaining three quarters.
            canvas.drawArc(
                mCircleBounds,
                270F,
                -(360 - progressRotation),
                false,
                mBackgroundColorPaint
            )
        }

        // draw the progress or a full circle if overdraw is true
        mProgressColorPaint?.run {
            canvas.drawArc(
                mCircleBounds, 270F,
                if (mOverdraw) 360F else progressRotation,
                false,
                this
            );
        }

        canvas.save()
            // Rotating by rotation - 90 puts the positive x axis at the arc's leading edge, so at
            // rotation 0 the thumb points to the top.
            canvas.rotate(progressRotation - 90)
            // The rect has zero height and spans from two stroke widths inside the radius out to
            // the radius. Drawn with FILL_AND_STROKE at the stroke width, it shows as a short
            // radial bar.
            mSquareRect.left = mThumbPosX - mCircleStrokeWidth * 2
            mSquareRect.right = mThumbPosX
            mSquareRect.top = mThumbPosY
            mSquareRect.bottom = mThumbPosY
            canvas.drawRect(mSquareRect, mThumbColorPaint)
        canvas.restore()

        drawText(canvas, progressRotation)
    }

    private fun drawText(canvas: Canvas, progressRotation: Float) {
        // Elapsed whole seconds: duration in ms times rotation, divided by 360 * 1000. With 60000
        // ms and rotation 90, 60000 * 90 / 360000 = 15, so the text below becomes 60 - 15 = "45".
        mCurrentTextIntValue = ((mDuration * progressRotation) / 360_000).toInt()
        if (mCurrentTextIntValue != mTextIntValue || mText == null ) {
            mTextIntValue = mCurrentTextIntValue
            mText = (mDuration / 1000 - mTextIntValue).toString()

            // The clip bounds come back in the translated frame. Their width and height give the
            // drawable size used for centering.
            canvas.getClipBounds(mTextSizeRect)
            val cHeight: Int = mTextSizeRect.height()
            val cWidth: Int = mTextSizeRect.width()
            mTextPaint.getTextBounds(mText, 0, mText?.length ?: 0, mTextSizeRect)
            // cWidth / 2 - mTranslationOffsetX maps the view's horizontal center into the
            // translated frame. Subtracting half the text width and its left bearing then centers
            // the glyphs. The Y line does the same vertically, putting the text's visual middle on
            // the center.
            mTextX = cWidth / 2f - mTextSizeRect.width() / 2f - mTextSizeRect.left - mTranslationOffsetX
            mTextY = cHeight / 2f + mTextSizeRect.height() / 2f - mTextSizeRect.bottom - mTranslationOffsetY
        }
        canvas.drawText(mText ?: "", mTextX, mTextY, mTextPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height: Int = View.getDefaultSize(
            suggestedMinimumHeight + getPaddingTop() + getPaddingBottom(),

            heightMeasureSpec
        )
        val width: Int = View.getDefaultSize(
            suggestedMinimumWidth + getPaddingLeft() + getPaddingRight(),
            widthMeasureSpec
        )

        val size: Int
        // An unspecified dimension takes the other one. Otherwise the smaller side wins and the
        // leftover goes to computeInsets: width 300 and height 200 give size 200 and dx 100, so
        // the horizontal inset is 50.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width
            computeInsets(0, 0)
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height
            computeInsets(0, 0)
        } else {
            size = Math.min(width, height)
            computeInsets(width - size, height - size)
        }
        setMeasuredDimension(size, size)

        val halfWidth = size * 0.5f
        // Pulls the radius in by one stroke width from half the size. Size 200 with stroke 10
        // gives radius 90 and bounds from -90 to 90.
        val radius = halfWidth - mCircleStrokeWidth
        mCircleBounds.set(-radius, -radius, radius, radius)
        mThumbPosX = (radius * cos(0.0)).toFloat()
        mThumbPosY = (radius * sin(0.0)).toFloat()

        mTranslationOffsetX = halfWidth + mHorizontalInset
        mTranslationOffsetY = halfWidth + mVerticalInset
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Only a Bundle is unpacked. Any other state goes straight to the superclass.
        if (state is Bundle) {
            progress = state.getFloat(INSTANCE_STATE_PROGRESS)

            val progressColor = state.getInt(INSTANCE_STATE_PROGRESS_COLOR)
            // The paints are rebuilt only when the saved color differs from the current field.
            if (progressColor != mProgressColor) {
                mProgressColor = progressColor
                updateProgressColor()
            }

            val progressBackgroundColor =
                state.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR)
            if (progressBackgroundColor != mProgressBackgroundColor) {
                mProgressBackgroundColor = progressBackgroundColor
                updateBackgroundColor()
            }

            // The superclass gets back its own nested state, not the Bundle.
            super.onRestoreInstanceState(state.getParcelable(INSTANCE_STATE_SAVED_STATE))
            return
        }

        super.onRestoreInstanceState(state)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()

        bundle.putParcelable(INSTANCE_STATE_SAVED_STATE, super.onSaveInstanceState())

        bundle.putFloat(INSTANCE_STATE_PROGRESS, progress)
        bundle.putInt(INSTANCE_STATE_PROGRESS_COLOR, mProgressColor)
        bundle.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR, mProgressBackgroundColor)

        return bundle
    }

    @SuppressLint("NewApi")
    private fun computeInsets(dx: Int, dy: Int) {
        // Gravity is fixed to CENTER, so both axes take the center branch and the insets are half
        // the leftover, dx / 2 and dy / 2.
        val absoluteGravity: Int = Gravity.getAbsoluteGravity(Gravity.CENTER, layoutDirection)

        when (absoluteGravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.START -> mHorizontalInset = 0
            Gravity.CENTER_HORIZONTAL -> mHorizontalInset = dx / 2
            Gravity.END -> mHorizontalInset = dx
            else -> mHorizontalInset = dx / 2
        }
        when (absoluteGravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> mVerticalInset = 0
            Gravity.CENTER_VERTICAL -> mVerticalInset = dy / 2
            Gravity.BOTTOM -> mVerticalInset = dy
            else -> mVerticalInset = dy / 2
        }
    }

    private fun updateBackgroundColor() {
        // Builds a new Paint on each call, so the stroke width in effect at that moment is the one
        // kept.
        mBackgroundColorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            mBackgroundColorPaint.color = mProgressBackgroundColor
            mBackgroundColorPaint.style = Paint.Style.STROKE
            mBackgroundColorPaint.strokeWidth = mCircleStrokeWidth.toFloat()
        invalidate()
    }

    private fun updateProgressColor() {
        mProgressColorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = mProgressColor
            style = Paint.Style.STROKE
            strokeWidth = mCircleStrokeWidth.toFloat()
        }
        // The thumb uses the background color, so it matches the unfilled arc.
        mThumbColorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = mProgressBackgroundColor
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = mCircleStrokeWidth.toFloat()
        }
        invalidate()
    }

    override fun onAnimationStart(animation: Animator) {
        this.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        // End and cancel both hide the view with GONE and notify the callback.
        this.visibility = View.GONE
        mCallBack?.finish()
    }

    override fun onAnimationCancel(animation: Animator) {
        this.visibility = View.GONE
        mCallBack?.finish()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onDetachedFromWindow() {
        // The guard avoids reading the lateinit animator when start() never ran. Cancelling a
        // running animator fires the cancel listener, which hides the view and calls finish().
        if (::mProgressBarAnimator.isInitialized) mProgressBarAnimator.cancel()
        super.onDetachedFromWindow()
    }

    interface CallBack {
        fun finish()
    }

    /**
     * Stores the color used by the background arc and thumb, without repainting. The paints pick
     * it up when initialize() rebuilds them.
     */
    fun setProgressColor(@ColorInt color: Int) {
        mProgressBackgroundColor = color
    }

    fun end() {
        // Jumps the animator to its final value and fires onAnimationEnd, which hides the view and
        // calls the callback. The animator must already exist.
        mProgressBarAnimator.end()
        clearAnimation()
    }

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. Changing one stops
         * earlier saved state from restoring.
         */
        private const val INSTANCE_STATE_SAVED_STATE = "saved_state"
        private const val INSTANCE_STATE_PROGRESS = "progress"
        private const val INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color"
        private const val INSTANCE_STATE_PROGRESS_COLOR = "progress_color"
    }
}
