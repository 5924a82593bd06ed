package com.selnelor.applock.pro.ui.lock

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.selnelor.applock.pro.ui.lock.type.LockView

/**
 * A 3x3 dot grid. Dots are numbered 0 to 8 row by row; a finished drawing is handed on as the list
 * of dots in the order they were touched, e.g. [0, 1, 2, 5].
 */
class PatternView(context: Context, private val onPattern: (List<Int>, PatternView) -> Unit) : View(context) {
    constructor(context: Context, lockView: LockView) : this(context, { pattern, view -> lockView.setPattern(pattern, view) })

    private val pattern = mutableListOf<Int>()
    private var wrong = false
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 8 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    /** Shows the current drawing as wrong until the next touch. */
    fun setWrong() {
        wrong = true
        invalidate()
    }

    fun clear() {
        pattern.clear()
        wrong = false
        invalidate()
    }

    private fun cellCenter(cell: Int, size: Int) = (cell + 0.5f) * size / 3

    /** The dot under (x, y), when the point is within a third of a cell of its centre. */
    private fun dotAt(x: Float, y: Float): Int? {
        val col = (x * 3 / width).toInt()
        val row = (y * 3 / height).toInt()
        if (col !in 0..2 || row !in 0..2) return null
        val dx = x - cellCenter(col, width)
        val dy = y - cellCenter(row, height)
        val radius = minOf(width, height) / 9f
        return if (dx * dx + dy * dy <= radius * radius) row * 3 + col else null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                clear()
                addDot(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> addDot(event.x, event.y)
            MotionEvent.ACTION_UP -> if (pattern.isNotEmpty()) onPattern(pattern.toList(), this)
        }
        return true
    }

    private fun addDot(x: Float, y: Float) {
        val dot = dotAt(x, y) ?: return
        if (dot !in pattern) {
            pattern.add(dot)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        linePaint.color = if (wrong) Color.RED else Color.CYAN
        for (i in 1 until pattern.size) {
            canvas.drawLine(cellCenter(pattern[i - 1] % 3, width), cellCenter(pattern[i - 1] / 3, height),
                cellCenter(pattern[i] % 3, width), cellCenter(pattern[i] / 3, height), linePaint)
        }
        val radius = minOf(width, height) / 24f
        for (dot in 0..8) {
            dotPaint.color = if (dot !in pattern) Color.LTGRAY else if (wrong) Color.RED else Color.CYAN
            canvas.drawCircle(cellCenter(dot % 3, width), cellCenter(dot / 3, height), radius, dotPaint)
        }
    }
}
