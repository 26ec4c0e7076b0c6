/*
 * Draws a bar chart with one filled bar per value in dataChartList, a left column of six labels
 * from 0 to 10, and a vertical and a horizontal axis line. Bar heights are scaled against
 * maxScore, which starts at 10 and is raised to the largest value passed to setColumnChartData.
 * The default size from initValue is the wanted size in onMeasure. The bar width unit averageWidth
 * comes from the screen width, not the measured width.
 */
package com.raldeto.ufs.lib.widget.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.raldeto.ufs.lib.R;
import com.raldeto.ufs.lib.tools.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomChartView extends View {

    private int width;
    private int height;
    private int startPointY;
    private int averageWidth;
    private List<Float> dataChartList = new ArrayList<>();

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    private int mRectangleColor1 = ContextCompat.getColor(getContext(), R.color.color_FF2FD09C);
    private int mRectangleColor2 = ContextCompat.getColor(getContext(), R.color.color_FFA993D4);
    private int mRectangleColor3 = ContextCompat.getColor(getContext(), R.color.color_FFF594B5);
    private int mRectangleColor4 = ContextCompat.getColor(getContext(), R.color.color_FF55C3F4);
    private float maxScore;
    private Paint mRectanglePaint;
    private Paint mLinePaint;
    private Path mLinePath;

    private List<String> textNumberList = new ArrayList<>();
    private Rect textRect = new Rect();
    float startDistance;

    public CustomChartView(Context context) {
        this(context, null);
    }

    public CustomChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValue(context);
        initPaint();
        // Builds the axis labels "0", "2", ..., "10".
        for (int i = 0; i < 6; i++) {
            textNumberList.add(i * 2 + "");
        }
    }

    /**
     * The default wanted size is the full screen width and a height of 50dp. startPointY is a 30
     * px margin at the top and bottom of the plot. On a screen 1080 px wide, averageWidth is 27.
     */
    protected void initValue(Context context) {
        width = DisplayUtil.INSTANCE.getScreenWidthPx(context);
        height = DisplayUtil.INSTANCE.dip2px(context, 50);
        startPointY = 30;
        maxScore = 10;
        averageWidth = width / 40;
    }

    protected void initPaint() {
        mRectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectanglePaint.setStyle(Paint.Style.FILL);
        mRectanglePaint.setColor(mRectangleColor1);
        mRectanglePaint.setStrokeWidth(1f);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_FFE6E6E6));
        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.SQUARE);
        mLinePaint.setStrokeWidth(3f);
        mLinePath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureLength(widthMeasureSpec, width);
        height = measureLength(heightMeasureSpec, height);
        float extraWidthTotal = (dataChartList.size() + 4) * 2 * averageWidth;
        startDistance = (width >> 1) - extraWidthTotal / 2f;
        setMeasuredDimension(width, height);
    }

    private int measureLength(int measureSpec, int needMeasureLength) {
        int originLength = 0;
        int measureMode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        switch (measureMode) {
            case MeasureSpec.EXACTLY:
                originLength = measureSize;
                break;
            case MeasureSpec.AT_MOST:
                originLength = Math.min(measureSize, needMeasureLength);
                break;
            case MeasureSpec.UNSPECIFIED:
                originLength = needMeasureLength;
                break;
            default:
                break;
        }
        return originLength;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        showSingleChart(canvas);
    }

    private void showSingleChart(Canvas canvas) {
        // The x axis sits startPointY above the bottom, and the bars stop one pixel above it.
        int bottomCenterHeight = height - startPointY;
        int rectangleBottomPoint = bottomCenterHeight - 1;
        // Each bar is two units wide, and bar i starts at 1.95 units times (4i + 2). With
        // averageWidth 27, bar 0 spans 105.3..159.3 and bar 1 starts at 315.9.
        float everyRectangleWidth = averageWidth * 2f;
        float extraWidth = averageWidth * 1.95f;
        int size = dataChartList.size();
        for (int i = 0; i < size; i++) {
            float percent = dataChartList.get(i);
            float topPoint;
            // The first four bars each get their own colour, and any bar from index 4 on reuses
            // the first colour; every bar uses the same height rule.
            if (i == 0) {
                mRectanglePaint.setColor(mRectangleColor1);
                topPoint = calculationHeight(percent, maxScore);
            } else if (i == 1) {
                mRectanglePaint.setColor(mRectangleColor2);
                topPoint = calculationHeight(percent, maxScore);
            }else if (i == 2) {
                mRectanglePaint.setColor(mRectangleColor3);
                topPoint = calculationHeight(percent, maxScore);
            }else if (i == 3) {
                mRectanglePaint.setColor(mRectangleColor4);
                topPoint = calculationHeight(percent, maxScore);
            } else {
                mRectanglePaint.setColor(mRectangleColor1);
                topPoint = calculationHeight(percent, maxScore);
            }
            float leftPoint = extraWidth * (i * 4 + 2);
            // The path is only scratch space. It is reset after each bar so the next drawPath does
            // not repaint earlier rectangles.
            mLinePath.addRect(leftPoint, topPoint, leftPoint + everyRectangleWidth, rectangleBottomPoint, Path.Direction.CW);
            canvas.drawPath(mLinePath, mRectanglePaint);
            mLinePath.reset();
        }
        // The same paint serves both the labels and the axis lines. These settings replace the
        // ones from initPaint and stay in force for later draws.
        mLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.color_FFCCCCCC));
        mLinePaint.setTextSize(DisplayUtil.INSTANCE.sp2px(getContext(), 12));
        mLinePaint.setStrokeWidth(.5f);
        int size1 = textNumberList.size();
        for (int i = 0; i < size1; i++) {
            mLinePaint.getTextBounds(textNumberList.get(i), 0, textNumberList.get(i).length(), textRect);
            if (i == 0) {
                // Label 0 is vertically centred on the bars' baseline.
                canvas.drawText(textNumberList.get(i), 0, textNumberList.get(i).length(), 0, rectangleBottomPoint + (textRect.height() >> 1), mLinePaint);
            } else {
                // The labels are spread from the top margin to the axis, as the bars are scaled,
                // each centred on its step.
                canvas.drawText(textNumberList.get(i), 0, textNumberList.get(i).length(), 0, startPointY + (rectangleBottomPoint - startPointY) / (size1 - 1f) * (size1 - 1 - i) + (textRect.height() >> 1), mLinePaint);
            }
        }
        float startX;
        // After the loop, textRect holds the bounds of the last label, "10", so the y axis stands
        // 15 px to the right of that label's width.
        startX = textRect.width() + 15;
        // Draws two segments: the y axis from the top down to the axis row, then the x axis from
        // there to the right edge.
        canvas.drawLines(new float[] { startX, 0, startX, height - startPointY,
                startX, height - startPointY, width,height - startPointY}, mLinePaint);
    }


    /**
     * Stores the caller's list itself, and a null list throws NullPointerException in the loop.
     * maxScore only ever grows, so a smaller data set keeps the old scale. requestLayout reruns
     * onMeasure, which recomputes startDistance from the new size.
     */
    public void setColumnChartData(List<Float> columnChartData) {
        this.dataChartList = columnChartData;
        for (float aFloat : dataChartList) {
            if (aFloat > maxScore) {
                maxScore = aFloat;
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * Maps a value to a y coordinate between the bottom margin and the top margin. With height
     * 150, startPointY 30 and max 10, the value 5 gives 120 - 0.5 * 90 = 75, the value 10 gives 30
     * and the value 0 gives 120.
     */
    private float calculationHeight(float percent, float maxPercent) {
        return (float) ((height - startPointY) - ((double) percent / maxPercent) * (double) (height - (startPointY * 2)));
    }
}
