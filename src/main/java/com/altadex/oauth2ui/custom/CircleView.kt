/*
 * Draws one filled circle of circleRadius pixels in circleColor and always measures itself as a 2
 * * circleRadius square. Both setters re-run initValues() so the paint follows the current colour,
 * and the XML constructors read both values from the CircleView styleable first.
 */
package com.altadex.oauth2ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.altadex.oauth2ui.R

class CircleView : View {
    var circleRadius = 30
        set(circleRadius) {
            field = circleRadius
            initValues()
        }
    var circleColor = 0
        set(circleColor) {
            field = circleColor
            initValues()
        }

    /**
     * Created by the property initializers before any constructor body runs, so the setters called
     * from the constructors find it ready.
     */
    private val paint = Paint()

    private fun initAttributes(attrs: AttributeSet) {
        // Missing attributes fall back to 30 px and colour 0, which is fully transparent.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleView, 0, 0)
        circleRadius =
            attributes.getDimensionPixelSize(R.styleable.CircleView_circleRadius, 30)
        circleColor = attributes.getColor(R.styleable.CircleView_circleColor, 0)
        attributes.recycle()
    }

    protected override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ignores the measure specs: a radius of 30 gives a 60 x 60 view.
        val widthAndHeight = 2 * circleRadius
        setMeasuredDimension(widthAndHeight, widthAndHeight)
    }

    private fun initValues() {
        paint.style = Paint.Style.FILL
        paint.color = circleColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centred at (radius, radius) so that the circle touches all four edges of the measured
        // square.
        canvas.drawCircle(
            circleRadius.toFloat(),
            circleRadius.toFloat(),
            circleRadius.toFloat(),
            paint
        )
    }

    constructor(
        context: Context,
        circleRadius: Int,
        circleColor: Int
    ) : super(context) {
        this.circleRadius = circleRadius
        this.circleColor = circleColor
    }
    /**
     * No setter runs here, so the defaults of 30 and colour 0 stay and only the paint style and
     * colour are set.
     */
    constructor(context: Context) : super(context) {

        initValues()
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        initAttributes(attrs)
        initValues()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
        initValues()
    }

}
