/*
 * Draws up to three concentric rings, each a full background-coloured track with a coloured arc on
 * top whose sweep is a percentage of 360 degrees. onMeasure derives the stroke width and ring
 * spacing from the measured width. onDraw lays each ring inside a square built from getWidth().
 * setCircleData swaps in new values and schedules a redraw; with no data, only the three tracks
 * appear.
 */
package com.raldeto.ufs.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AbilityRoundView extends View {

    /**
     * Starting values only; onMeasure overwrites both from the width before the first draw.
     */
    private int CIRCLE_WIDTH = 40;
    private int CIRCLE_DISTANCE = CIRCLE_WIDTH + 20;

    private Paint circlePaint;

    private int COLOR_FIRST = -13643620;
    private int COLOR_SECOND = -682827;
    private int COLOR_THIRD = -11156492;
    private int COLOR_BACKGROUND = -855310;

    private int width;
    private int height;
    private List<Float> circleData = new ArrayList<>();
    private RectF rect;

    public AbilityRoundView(Context context) {
        this(context, null);
    }

    public AbilityRoundView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbilityRoundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(COLOR_FIRST);

        rect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = measureWidth(widthMeasureSpec, 100);//获取宽的模式和尺寸
        height = measureWidth(widthMeasureSpec, 150);//高也按宽的模式和尺寸计算

        setMeasuredDimension(width, height);

        // The stroke is a tenth of the width, and each ring steps one and a half strokes inward:
        // width 400 gives a stroke of 40 and a step of 60.
        CIRCLE_WIDTH = width / 10;
        CIRCLE_DISTANCE = CIRCLE_WIDTH + CIRCLE_WIDTH / 2;

        circlePaint.setStrokeWidth(CIRCLE_WIDTH);
    }

    /**
     * needWidth is the size in pixels used when the parent sets no exact size; under AT_MOST it is
     * capped by the parent's limit.
     */
    private int measureWidth(int defaultWidth, int needWidth) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(defaultWidth);//获取宽的模式
        int widthSize = MeasureSpec.getSize(defaultWidth);//获取宽的尺寸
        switch (widthMode) {
            /**
             * mode SpecMode 根据widthMeasureSpec创建宽度大小
             * match_parent : 精确值宽度
             * wrap_content : 获取内容宽度
             * EXACTLY：已经指定明确的大小
             * AT_MOST：测量结果为“需要的大小“，一般是wrap_content
             * UNSPECIFIED：父容器不对View有任何限制，即需要多大给多大
             */
            case MeasureSpec.EXACTLY://精确值模式
                result = widthSize;//测量尺寸=手机屏幕中用户限制的最大尺寸
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(widthSize, needWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = needWidth;//测量尺寸=内容决定的尺寸
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();

        // A null or empty list still draws the three tracks, with each arc given a zero sweep.
        if (circleData == null || circleData.size() == 0) {
            drawArcAndCircle(canvas, width, 1, COLOR_FIRST, -90, 0);
            drawArcAndCircle(canvas, width, 2, COLOR_SECOND, 90, 0);
            drawArcAndCircle(canvas, width, 3, COLOR_THIRD, -90, 0);
        } else {
            int count = circleData.size();
            // Entry 0 fills the outer ring from the top (-90) and entry 1 fills the middle ring
            // from the bottom (90). Every later entry goes to the inner ring, so a fourth value
            // draws over the third. Values are percentages: 25 gives a 90 degree sweep.
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    drawArcAndCircle(canvas, width, 1, COLOR_FIRST, -90, (circleData.get(i) / 100) * 360);
                } else if (i == 1) {
                    drawArcAndCircle(canvas, width, 2, COLOR_SECOND, 90, (circleData.get(i) / 100) * 360);
                } else {
                    drawArcAndCircle(canvas, width, 3, COLOR_THIRD, -90, (circleData.get(i) / 100) * 360);
                }

            }
        }

    }

    private void drawArcAndCircle(Canvas canvas, int mwidth, int level, int color, float percentStart, float needDrawStep) {

        getRectF(level, mwidth);

        // 画底圆环
        circlePaint.setColor(COLOR_BACKGROUND);
        // The track is drawn first so that the coloured arc paints over it.
        canvas.drawArc(rect, -90, 360, false, circlePaint);

        // 画色弧
        circlePaint.setColor(color);
        canvas.drawArc(rect, percentStart, needDrawStep, false, circlePaint);

    }

    private void getRectF(int level, int mwidth) {

        // The stroke is centred on the oval's edge, so the half-stroke inset keeps the outer ring
        // inside the view. With stroke 40, step 60 and width 400, level 1 spans 20..380, level 2
        // spans 80..320 and level 3 spans 140..260. Only the width is used, so the rings stay
        // circles even when the height differs.
        rect.left = (CIRCLE_WIDTH >> 1) + (level - 1) * CIRCLE_DISTANCE;
        rect.top = (CIRCLE_WIDTH >> 1) + (level - 1) * CIRCLE_DISTANCE;
        rect.right = mwidth - (CIRCLE_WIDTH >> 1) - (level - 1) * CIRCLE_DISTANCE;
        rect.bottom = mwidth - (CIRCLE_WIDTH >> 1) - (level - 1) * CIRCLE_DISTANCE;

    }

    /**
     * Keeps the caller's list reference itself. postInvalidate lets this be called off the UI
     * thread.
     */
    public void setCircleData(List<Float> data) {
        circleData = data;
        postInvalidate();
    }


}
