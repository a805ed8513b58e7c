/*
 * Draws a row or column of dots for a ViewPager's pages, with the current page in the active color
 * and a pill that stretches toward the next dot while the pager scrolls. onMeasure works out the
 * dot radius, start offset and spacing from the measured size, the dot count and the attributes,
 * and onDraw places each dot from those fields. setViewPager keeps the dot count in step with
 * adapter changes and feeds the scroll position and fraction into selectedDot and
 * additionalDotMovement. A change in dot count must go through requestLayout, because spacing is
 * recomputed only while measuring.
 */
package com.welnerio.pharmacy.customeview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welnerio.pharmacy.R

class DotIndicator : View {

    private var dotPaint = Paint()
    private var drawRectPaint = Paint()
    private var dotIndicatorPaint = Paint()
    /**
     * How far in pixels the active indicator has moved past the selected dot toward the next one:
     * positionOffset times spaceBetweenDot, so half-way with 60 px spacing gives 30.
     */
    var additionalDotMovement = 0f
    private var spaceBetweenDot = 0f
    private var noOfDots = 0
    private var selectedDot = 0
    /**
     * Used as the circle radius, not the diameter.
     */
    private var dotSize = 0
    private var startPosition = 0f
    private var indicationArea = 0f
    /**
     * 0 draws a horizontal row; any other value draws a vertical column.
     */
    private var orientation = 0
    // Each view's own; the attribute constructor and onMeasure overwrite them.
    private var indicationAreaDivisor = 3f
    private var heightSpacing = 3f
    private var dotSpacing = 0f

    /**
     * Shared by every instance.
     */
    companion object{
        var DEFAULT_ACTIVE_COLOR = Color.parseColor("#ffffff")
        var DEFAULT_DOT_COLOR = Color.parseColor("#33ffffff")
        var DEFAULT_DOT_SIZE = 15
    }

    constructor(context: Context):super(context){

    }
    /**
     * The one-argument constructor skips this body, so it leaves dotSize and dotSpacing at 0.
     */
    constructor(context: Context, attrs:AttributeSet):super(context, attrs){
        drawRectPaint.color = Color.parseColor("#33000000")
        val a = context.obtainStyledAttributes(attrs, R.styleable.DotIndicator)
        dotIndicatorPaint.color = a.getColor(R.styleable.DotIndicator_activeColor, DEFAULT_ACTIVE_COLOR)
        dotPaint.color = a.getColor(R.styleable.DotIndicator_dotColor, DEFAULT_DOT_COLOR)
        indicationAreaDivisor = a.getFloat(R.styleable.DotIndicator_indicationArea, indicationAreaDivisor)
        dotSize = a.getDimensionPixelSize(R.styleable.DotIndicator_dotSize, DEFAULT_DOT_SIZE)
        heightSpacing = a.getFloat(R.styleable.DotIndicator_heightSpacing, heightSpacing)
        // Read as pixels; 0 means onMeasure derives spacing from indicationAreaDivisor instead.
        dotSpacing = a.getDimensionPixelSize(R.styleable.DotIndicator_dotSpacing, dotSpacing.toInt()).toFloat()
        orientation = a.getInt(R.styleable.DotIndicator_dotOrientation, 0)
        dotIndicatorPaint.isAntiAlias = true
        dotPaint.isAntiAlias = true
        drawRectPaint.isAntiAlias = true
        a.recycle()
    }

    override fun onDraw(canvas:Canvas){
        super.onDraw(canvas)
        if(orientation == 0){
            drawDots(canvas)
        }
        else{
            drawDotsVertical(canvas)
        }
    }

    private fun drawDots(canvas: Canvas){
        if(noOfDots<=0) return

        // Centers the first dot in its slot: start 300 with 60 px spacing puts it at 330.
        var startDrawingFrom = startPosition + spaceBetweenDot / 2
        for(i in 0 until noOfDots){
            // Neighbours of the selected dot are skipped here and drawn in the selected dot's
            // pass, before the indicator, so a later pass cannot paint a plain dot over the
            // stretched pill.
            if((selectedDot + 1) != i && (selectedDot - 1) != i){
                canvas.drawCircle(startDrawingFrom,(height / 2).toFloat() ,dotSize.toFloat(), dotPaint)
            }
            if(selectedDot == i){
                if(selectedDot + 1 < noOfDots)
                    canvas.drawCircle(startDrawingFrom + spaceBetweenDot ,(height / 2).toFloat() ,dotSize.toFloat(), dotPaint)
                if(selectedDot - 1 >= 0)
                    canvas.drawCircle(startDrawingFrom - spaceBetweenDot ,(height / 2).toFloat() ,dotSize.toFloat(), dotPaint)
                // At rest the indicator is a plain circle on the selected dot.
                if(additionalDotMovement == 0f)
                    canvas.drawCircle(startDrawingFrom + additionalDotMovement, height / 2f, dotSize.toFloat(), dotIndicatorPaint)
                else  {
                    // First half of the scroll: the left edge moves by the offset and the right
                    // edge by twice the offset, so the pill stretches. With radius 15, spacing 60
                    // and offset 20 it spans x+5 to x+55.
                    if(spaceBetweenDot/2 > additionalDotMovement){
                        val rectF = RectF(startDrawingFrom - dotSize + additionalDotMovement, (height / 2 - dotSize).toFloat(), startDrawingFrom +dotSize + 2 * additionalDotMovement, (height/2 + dotSize).toFloat())
                        canvas.drawRoundRect(rectF, dotSize.toFloat(), dotSize.toFloat(), dotIndicatorPaint)
                    }
                    else{
                        // Second half: the right edge is pinned to the next dot's far side,
                        // x+spacing+radius, while the left edge keeps moving. At offset 30 both
                        // branches give x+75 on the right, so the shape does not jump.
                        val rectF = RectF(startDrawingFrom - dotSize + additionalDotMovement, (height / 2 - dotSize).toFloat(), startDrawingFrom +dotSize + spaceBetweenDot, (height/2 + dotSize).toFloat())
                        canvas.drawRoundRect(rectF, dotSize.toFloat(), dotSize.toFloat(), dotIndicatorPaint)
                    }

                }

            }
            startDrawingFrom += spaceBetweenDot
        }
    }

    /**
     * Mirrors drawDots with x fixed at the view's center and y stepping down by spaceBetweenDot.
     */
    private fun drawDotsVertical(canvas: Canvas){
        if(noOfDots<=0) return

        var startDrawingFrom = startPosition + spaceBetweenDot / 2
        for(i in 0 until noOfDots){
            if((selectedDot + 1) != i && (selectedDot - 1) != i){
                canvas.drawCircle((width / 2).toFloat(), startDrawingFrom ,dotSize.toFloat(), dotPaint)
            }
            if(selectedDot == i){
                if(selectedDot + 1 < noOfDots)
                    canvas.drawCircle((width / 2).toFloat(), startDrawingFrom + spaceBetweenDot  ,dotSize.toFloat(), dotPaint)
                if(selectedDot - 1 >= 0)
                    canvas.drawCircle((width / 2).toFloat(),startDrawingFrom - spaceBetweenDot,dotSize.toFloat(), dotPaint)
                if(additionalDotMovement == 0f)
                    canvas.drawCircle(width / 2f, additionalDotMovement + startDrawingFrom, dotSize.toFloat(), dotIndicatorPaint)
                else  {
                    if(spaceBetweenDot/2 > additionalDotMovement){
                        val rectF = RectF(((width / 2) - dotSize).toFloat(), startDrawingFrom - dotSize + additionalDotMovement, (width / 2 + dotSize).toFloat(), startDrawingFrom + dotSize + 2*additionalDotMovement)
                        canvas.drawRoundRect(rectF, dotSize.toFloat(), dotSize.toFloat(), dotIndicatorPaint)
                    }
                    else{
                        val rectF = RectF(((width / 2) - dotSize).toFloat(), startDrawingFrom - dotSize + additionalDotMovement, (width / 2 + dotSize).toFloat(), startDrawingFrom + dotSize + spaceBetweenDot)
                        canvas.drawRoundRect(rectF,dotSize.toFloat(), dotSize.toFloat(), dotIndicatorPaint)
                    }
                }
            }
            startDrawingFrom += spaceBetweenDot
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        if(orientation == 0){
            // A radius larger than half the height drops to a quarter of it: height 20 with radius
            // 15 gives 5. dotSize keeps the smaller value on later passes.
            if(dotSize > height/2){
                dotSize = height/4
            }
            // When the fixed spacing does not fit, dotSpacing is cleared so the else branch
            // spreads the dots over the whole width. This also holds on later passes.
            if(width.toFloat() < (dotSpacing * noOfDots)){
                indicationAreaDivisor = 1f
                dotSpacing = 0f
                indicationArea = width.toFloat()/indicationAreaDivisor
            }
            // With width 900, 5 dots and 40 px spacing, the area is 200 and starts at 350.
            if(dotSpacing > 0){
                //if no of dots & space is known to me an indication area is calculated then we adjust start position with that
                indicationArea = noOfDots*dotSpacing
                startPosition = width/2 - indicationArea/2
                spaceBetweenDot = dotSpacing
            }
            else {
                // Width 900 with indicationAreaDivisor 3 gives a 300 px area starting at 300.
                // With 5 dots, that is 60 px each.
                indicationArea = width.toFloat()/indicationAreaDivisor
                startPosition = width / 2 - indicationArea / 2
                // Set on every pass, so a change in dot count or width takes the new spacing.
                if (noOfDots != 0)
                    spaceBetweenDot = indicationArea / noOfDots
            }
            // The wanted height is diameter times heightSpacing: radius 15 gives 15 × 2 × 3 = 90
            // px.
            setMeasuredDimension(widthMeasureSpec, View.resolveSizeAndState((dotSize * 2 * heightSpacing).toInt(), heightMeasureSpec, 0))
        }
        else{
            // Same as the horizontal case, with the radius checked against width and the dots laid
            // out along height.
            if(dotSize > width/2){
                dotSize = width/4
            }
            if(height.toFloat() < (dotSpacing * noOfDots)){
                indicationAreaDivisor = 1f
                dotSpacing = 0f
                indicationArea = height.toFloat()/indicationAreaDivisor
                // Spacing is cleared here; the else branch recomputes it.
                spaceBetweenDot = 0f
            }
            if(dotSpacing > 0){
                //if no of dots & space is known to me an indication area is calculated then we adjust start position with that
                indicationArea = noOfDots*dotSpacing
                startPosition = height/2 - indicationArea/2
                spaceBetweenDot = dotSpacing
            }
            else {
                indicationArea = height.toFloat()/indicationAreaDivisor
                startPosition = height / 2 - indicationArea / 2
                if (noOfDots != 0)
                    spaceBetweenDot = indicationArea / noOfDots
            }
            // The wanted width is diameter times heightSpacing, as height is in the horizontal
            // case.
            setMeasuredDimension(View.resolveSizeAndState((dotSize * 2 * heightSpacing).toInt(), widthMeasureSpec, 0), heightMeasureSpec)
        }
    }

    /**
     * Runs before either constructor body, so colors read from attributes replace these defaults.
     */
    init {
        dotPaint.color = DEFAULT_DOT_COLOR
        drawRectPaint.color = Color.parseColor("#33000000")
        dotIndicatorPaint.color = DEFAULT_ACTIVE_COLOR
    }

    /**
     * requestLayout is needed because spaceBetweenDot depends on the count and is set only in
     * onMeasure.
     */
    fun setNoOfDots(noOfDots:Int){
        this.noOfDots = noOfDots
        requestLayout()
        invalidate()
    }

    /**
     * Leaves additionalDotMovement as it is, so a pill from a scroll still in progress stays until
     * the next scroll callback.
     */
    fun setSelectedDotPosition(position:Int){
        this.selectedDot = position
        invalidate()
    }

    /**
     * A null pager is ignored. Each call adds new listeners without removing older ones.
     */
    fun setViewPager(viewPager:ViewPager?){
        if(viewPager!=null) {
            if(viewPager.adapter != null){
                noOfDots = viewPager.adapter!!.count
                requestLayout()
            }
            viewPager.addOnAdapterChangeListener(object:ViewPager.OnAdapterChangeListener{
                override fun onAdapterChanged(pager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
                    // A null new adapter keeps the previous dot count.
                    if(newAdapter!=null){
                        noOfDots = newAdapter.count
                        requestLayout()
                    }
                }
            })
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                // position is the page on the left or top, and positionOffset runs from 0 toward 1
                // as the next page comes in.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    selectedDot = position
                    additionalDotMovement = positionOffset * spaceBetweenDot
                    invalidate()
                }

                // Selection is tracked only through onPageScrolled.
                override fun onPageSelected(position: Int) {
                }
            })
        }
    }
}
