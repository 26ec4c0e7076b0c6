/*
 * Draws a radar chart that compares two data sets on the same axes: grey concentric rings, one
 * spoke per label, a filled polygon in the green colour for the current values and one in the red
 * colour for the previous values. setRadarData or setTeamData fill the shared texts, ability and
 * values lists, set LINE_COUNT to the label count, raise BENCHMARK to the largest value and
 * request a redraw. onDraw then moves the origin to the centre recorded by onLayout and paints
 * rings, spokes, labels and polygons in that order. Whenever labels are drawn, every list must
 * hold at least LINE_COUNT entries.
 */
package com.raldeto.ufs.ui.ability;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.raldeto.ufs.lib.tools.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RadarChartView extends View {
    private Paint bgPaint, textPaint, contentPaint;

    /**
     * ARGB colours; the alpha bytes 0x47 and 0x80 make both polygons translucent, so where they
     * overlap both stay visible.
     */
    private final int red = 0x47ff7733;
    private final int green = 0x805cd6af;
    private final int black = 0xff666666;

    /**
     * side and distance start in dp and init turns them into whole pixels. The label and polygon
     * radius is side + (BG_CIRCLE_COUNT - 1) * distance, which with the defaults equals the outer
     * ring radius of 4 * distance.
     */
    private float side = 25; //长度
    private float distance = 25;  //每一个圆圈之间的距离
    private int BG_CIRCLE_COUNT = 4;    //背景圆圈的个数

    private List<String> texts = new ArrayList<String>(); //文字数组
    private List<Float> values = new ArrayList<Float>(); //上一次数据展示
    private List<Float> ability = new ArrayList<Float>(); //本次展示

    private PaintFlagsDrawFilter drawFilter;
    private Context context;

    //测量布局使用的宽和高
    private int mWidth, mHeight;

    public RadarChartView(Context context) {
        this(context, null);
    }

    public RadarChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * textDistance is the pixel gap between a spoke end, its label and its value text; textSize
     * starts as 12 sp and init converts it to pixels.
     */
    private int textDistance = 5;
    private int textSize = 12;

    /**
     * Runs once from the constructor; the conversions overwrite the dp and sp fields in place, so
     * running it again would convert values that are already in pixels.
     */
    private void init() {
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(1);
        textPaint = new Paint();
        contentPaint = new Paint();
        side = DisplayUtil.INSTANCE.dip2px(context, side);
        distance = DisplayUtil.INSTANCE.dip2px(context, distance);
        textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        // Turns on anti-aliasing and bitmap filtering for every draw made on the canvas in onDraw,
        // without changing each Paint.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        textDistance = DisplayUtil.INSTANCE.dip2px(context, textDistance);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wS = MeasureSpec.getMode(widthMeasureSpec);
        int wV = MeasureSpec.getSize(widthMeasureSpec);
        int hS = MeasureSpec.getMode(heightMeasureSpec);
        int hV = MeasureSpec.getSize(heightMeasureSpec);

        // An AT_MOST side takes the full size offered by the parent. With no AT_MOST side, the
        // size set by super stands.
        if (wS == MeasureSpec.AT_MOST && hS == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wV, hV);
        } else if (wS == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wV, hV);
        } else if (hS == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wV, hV);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is kept only when the bounds change. onDraw halves these values to find the centre,
        // so before the first layout they are 0 and the chart is drawn around the top-left corner.
        if (changed) {
            mWidth = right - left;
            mHeight = bottom - top;
        }
    }

    /**
     * 绘制步骤：
     * 1.画背景圆圈
     * 2.画射线，根据条数画射线
     * 3.填写文字
     * 4.写入具体数值
     */

    @Override
    protected void onDraw(Canvas canvas) {
        // Without labels nothing is drawn, not even the background; an empty list passed to
        // setRadarData ends here.
        if (texts == null || texts.size() <= 0) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        // All later coordinates are relative to the view centre; >> 1 halves the width and height.
        canvas.translate(mWidth >> 1, mHeight >> 1);
        drawBackgroundCircle(canvas);
        drawBackGroundPic(canvas);
        // In the placeholder state only rings and spokes appear. The previous-values polygon is
        // drawn after the current one, so it is painted over it.
        if (isNotNull) {
            drawMyText(canvas);
            drawContent(canvas, green, ability);
            drawContent(canvas, red, values);

        }


    }

    /**
     * Fills a light disc out to the outer ring, then strokes one ring every distance pixels. It
     * leaves bgPaint in STROKE style with the ring colour, which drawBackGroundPic reuses for the
     * spokes, so the two calls must keep this order.
     */
    private void drawBackgroundCircle(Canvas canvas) {
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor("#f2f2f2"));
        canvas.drawCircle(0, 0, distance * BG_CIRCLE_COUNT, bgPaint);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(Color.parseColor("#dddddd"));
        for (int i = 0; i < BG_CIRCLE_COUNT; i++) {
            canvas.drawCircle(0, 0, distance * (i + 1), bgPaint);
        }
    }

    /**
     * 绘图-绘制背景射线，如果要绘制n条射线，则每条射线旋转的角度为360/n。
     */
    private int LINE_COUNT = 10;

    /**
     * The angle step uses integer division, so with 7 labels it is 51 degrees and the last spoke
     * sits at 306 - 90. Odd counts are turned back 90 degrees so the first spoke points straight
     * up, because the canvas y axis grows downward. Spokes are distance * 4 long, the outer ring
     * with the default four circles. save/restore makes each rotation start from the centred
     * origin.
     */
    private void drawBackGroundPic(Canvas canvas) {
        //每条射线旋转的角度
        int roate = 360 / LINE_COUNT;
        //如果是奇数
        int jisuroate = LINE_COUNT % 2 != 0 ? 90 : 0;
        for (int i = 0; i < LINE_COUNT; i++) {
            canvas.save();

            canvas.rotate(i * roate - jisuroate, 0, 0);
            canvas.drawLine(0, 0, distance * 4, 0, bgPaint);

            canvas.restore();
        }

    }

    private void drawMyText(Canvas canvas) {
        textPaint.setColor(black);
        textPaint.setTextSize(textSize);
        // Labels are anchored at the polygon's full radius, e.g. 25 + 3 * 25 = 100 dp with the
        // defaults.
        float distance = side + (BG_CIRCLE_COUNT - 1) * this.distance;
        drawText(canvas, distance);

    }

    /**
     * 绘制文字数组到正多边形角上
     *
     * @param canvas
     */

    private void drawText(Canvas canvas, float textDistance) {
        // The parameter textDistance is the anchor radius and shadows the field, while
        // this.textDistance is the small pixel gap. Each spoke reads texts.get(i) and
        // ability.get(i), so both lists must reach LINE_COUNT.
        int roate = 360 / LINE_COUNT;

        Rect rect = new Rect();
        Rect r2 = new Rect();
        for (int i = 0; i < LINE_COUNT; i++) {
            //文字 bound
            String s = String.valueOf(texts.get(i));
            textPaint.getTextBounds(texts.get(i), 0, texts.get(i).length(), rect);
            //数值 bound
            String s2 = String.valueOf(ability.get(i));
            textPaint.getTextBounds(s2, 0, s2.length(), r2);
            float x, y;
            float y2, x2;
            if (LINE_COUNT % 2 == 0) {

                // Coordinates are rounded to six decimals so axis points compare exactly: cos(90°)
                // is about 6e-17 and rounds to 0, which sends the top and bottom labels into the x
                // == 0 branch. The radius is a whole number of pixels, so on the horizontal axis x
                // equals ±radius exactly.
                x = (float) decimalFormat(textDistance * Math.cos(Math.toRadians(i * roate)), 6);
                y = (float) decimalFormat(textDistance * Math.sin(Math.toRadians(i * roate)), 6);
            } else {
                x = (float) decimalFormat(textDistance * Math.cos(Math.toRadians(i * roate - 90)),
                        6);
                y = (float) decimalFormat(textDistance * Math.sin(Math.toRadians(i * roate - 90)),
                        6);
            }
            // Angles are whole degrees, so this branch is taken only at 0 and 180 degrees, where
            // sin also rounds to 0 and only the last inner case runs.
            if (x == textDistance || x == -textDistance) {
                //x为textDistance
                if (y > 0) {
                    y2 = (y + (rect.height() >> 1) + this.textDistance);
                    y += (rect.height() >> 1) + this.textDistance + r2.height() + (this
                            .textDistance >> 1);
                } else if (y < 0) {
                    y2 = y - (rect.height() >> 1) - this.textDistance;
                    y = y - (rect.height() >> 1) - this.textDistance - r2.height() - (this
                            .textDistance >> 1);
                } else {
                    // + binds before >>, so y2 is (label height + gap) / 2: the label sits half a
                    // gap above the spoke and its value just below it.
                    y = -(this.textDistance >> 1);
                    y2 = rect.height() + this.textDistance >> 1;
                }
                // Right-hand labels start a gap past the point, and left-hand ones end a gap
                // before it, so the text stays clear of the spoke.
                if (x > 0) {
                    x += this.textDistance;
                } else {
                    x = x - this.textDistance - rect.width();
                }
                // Centres the value under the label: label start + half label width - half value
                // width, e.g. 40 + 30 - 10 = 60.
                x2 = x + (rect.width() >> 1) - (r2.width() >> 1);
            } else if (x == 0) {
                //x为0
                if (y > 0) {
                    // Bottom label: its baseline is one label height plus a gap below the point,
                    // and the value is one value height and half a gap further down.
                    y2 = y + rect.height() + this.textDistance + r2.height() + (this
                            .textDistance >> 1);
                    y += rect.height() + this.textDistance;
                } else if (y < 0) {
                    // Top label: the value sits a gap above the point and the label sits above the
                    // value.
                    y2 = y - this.textDistance;
                    y = y - this.textDistance - r2.height() - (this.textDistance >> 1);
                } else {
                    y = rect.height() >> 1;
                    y2 = rect.height() >> 1;
                }
                // Labels on the vertical axis are centred on the spoke.
                x -= rect.width() >> 1;
                x2 = x + (rect.width() >> 1) - (r2.width() >> 1);
            } else if (x > 0) {
                //x为正
                if (y > 0) {
                    // Lower half: y moves down first and y2 is computed from the moved y, so the
                    // value lands below the label.
                    y += (rect.height() >> 1) + this.textDistance + r2.height() + (this
                            .textDistance >> 1);
                    y2 = (y + (rect.height() >> 1) + this.textDistance);
                } else if (y < 0) {
                    // Upper half: the value baseline is half a label height above the point, and
                    // the label sits one value height and half a gap above that.
                    y2 = y - (rect.height() >> 1);
                    y = y - (rect.height() >> 1) - r2.height() - (this.textDistance >> 1);
                } else {
                    y2 = y;
                    y = rect.height() >> 1;
                }
                x += this.textDistance;
                x2 = x + (rect.width() >> 1) - (r2.width() >> 1);

            } else if (x < 0) {
                //x为负
                if (y > 0) {
                    y += (rect.height() >> 1) + this.textDistance + r2.height() + (this
                            .textDistance >> 1);
                    y2 = (y + (rect.height() >> 1) + this.textDistance);
                } else if (y < 0) {
                    y2 = y - (rect.height() >> 1);
                    y = y - (rect.height() >> 1) - r2.height() - (this.textDistance >> 1);
                } else {
                    y2 = y;
                    y = rect.height() >> 1;
                }
                x = x - this.textDistance - rect.width();
                x2 = x + (rect.width() >> 1) - (r2.width() >> 1);
            } else {
                y2 = y;
                x2 = x;
            }

            // Draws the label first, then its value text, both in textPaint's grey at the
            // converted size.
            canvas.drawText(s, x, y, textPaint);

            canvas.drawText(s2, x2, y2, textPaint);

        }

    }


    /**
     * 绘制内容区域
     *
     * @param canvas
     */
    private void drawContent(Canvas canvas, int color, List<Float> input) {
        contentPaint.setColor(color);
        float distance = side + (BG_CIRCLE_COUNT - 1) * this.distance;
        // The arrays are sized by input but filled up to LINE_COUNT, so input needs at least
        // LINE_COUNT entries.
        float[] xUnits = new float[input.size()];
        float[] yUnits = new float[input.size()];
        int rosate = 360 / LINE_COUNT;
        for (int i = 0; i < LINE_COUNT; i++) {
            float xUnit, yUnit;
            if (LINE_COUNT % 2 == 0) {
                xUnit = (float) decimalFormat(Math.cos(Math.toRadians(i * rosate)), 6);
                yUnit = (float) decimalFormat(Math.sin(Math.toRadians(i * rosate)), 6);
            } else {
                xUnit = (float) decimalFormat(Math.cos(Math.toRadians(i * rosate - 90)), 6);
                yUnit = (float) decimalFormat(Math.sin(Math.toRadians(i * rosate - 90)), 6);
            }

            // A value v lands at radius (v % R) * R / BENCHMARK along its spoke, where R is the
            // label radius. For example, with R = 300 px and BENCHMARK 5, v = 2.5 lands at 150 px,
            // half way out. The modulo leaves any v below R unchanged.
            xUnits[i] = input.get(i) % distance * xUnit;
            yUnits[i] = input.get(i) % distance * yUnit;
        }
        Path path = new Path();
        // The path starts on the first spoke, joins the points in spoke order and closes back to
        // the start; contentPaint keeps the default FILL style, so the polygon is filled.
        path.moveTo(xUnits[0] * distance / BENCHMARK, yUnits[0] * distance / BENCHMARK);
        for (int i = 1; i < LINE_COUNT; i++) {
            path.lineTo(xUnits[i] * distance / BENCHMARK, yUnits[i] * distance / BENCHMARK);
        }
        path.close();
        canvas.drawPath(path, contentPaint);
        //下一次绘图
        contentPaint.setColor(black);
    }

    /**
     * Ignores null or empty input. The caller's list itself is kept, so later setRadarData or
     * setTeamData calls clear and refill that same list; LINE_COUNT follows its size.
     */
    public void setTextContent(List<String> text) {
        if (text == null || text.size() == 0) {
            return;
        }
        this.texts = text;
        LINE_COUNT = texts.size();
    }

    /**
     * Stored by reference and not redrawn; call show afterwards. drawText reads this list for the
     * value texts.
     */
    public void setCurrentAbility(List<Float> cet) {
        this.ability = cet;

    }


    /**
     * Stored by reference for the red-colour polygon; no redraw until show is called.
     */
    public void setPreAbility(List<Float> pre) {
        this.values = pre;
    }


    private void setCircleCount(int count) {
        this.BG_CIRCLE_COUNT = count;
    }


    /**
     * postInvalidate queues onDraw on the UI thread, so this may be called from a background
     * thread.
     */
    public void show() {
        postInvalidate();

    }


    /**
     * new BigDecimal(double) takes the exact binary value, then HALF_UP rounds it to count
     * decimals, e.g. 3.14159 with count 1 gives 3.1.
     */
    private double decimalFormat(double value, int count) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(count, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Parses decimal text; text that is not a number makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private float decimalFormat(String value, int count) {

        BigDecimal bigDecimal = new BigDecimal(value);

        return bigDecimal.setScale(count, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * The data value that maps to the full label radius. It starts at 3 and only grows, to the
     * largest current or previous value seen in any call; nothing lowers it.
     */
    private float BENCHMARK = 3;

    /**
     * 设置雷达图数据 输入当前页面雷达图数据
     */
    private boolean isNotNull = true;

    public void setRadarData(List<RadarData> data) {

        // Null or a single entry counts as no data: one placeholder label over five background
        // spokes, with values left as it was. An empty list is not caught here; it clears the
        // lists, and onDraw then returns early.
        if (data == null || data.size() == 1) {
            isNotNull = false;
            texts.clear();
            ability.clear();
            LINE_COUNT = 5;
            texts.add("暂无数据");
            show();
            return;
        }
        isNotNull = true;
        // The current lists are cleared first, so each call replaces the chart data.
        texts.clear();
        ability.clear();
        values.clear();
        for (RadarData r : data) {

            texts.add(r.getSkillName());

            // Values are rounded to one decimal before use, e.g. 4.56 becomes 4.6, and BENCHMARK
            // follows the rounded figure.
            float cet = (float) (decimalFormat(r.getValue(), 1));
            ability.add(cet);
            if (cet > BENCHMARK) {
                BENCHMARK = cet;
            }
            float pre = (float) (decimalFormat(r.getOldValue(), 1));

            values.add(pre);
            if (pre > BENCHMARK) {
                BENCHMARK = pre;
            }

        }

        // LINE_COUNT becomes the entry count, so spokes, labels and polygons all use it; with an
        // empty list the old count stays.
        if (texts != null && texts.size() != 0) {
            LINE_COUNT = texts.size();
        }
        show();
    }

    /**
     * 设置雷达图数据
     *
     * @param data
     */
    public void setTeamData(List<RadarTeamDataDto> data) {
        // Unlike setRadarData, all three lists are cleared before the null check, so the
        // placeholder state also drops the previous values. Team values become the current polygon
        // and averages become the previous one.
        texts.clear();
        ability.clear();
        values.clear();
        if (data == null || data.size() == 1) {
            isNotNull = false;
            LINE_COUNT = 5;
            texts.add("暂无数据");
            show();
            return;
        }
        isNotNull = true;

        for (RadarTeamDataDto r : data) {

            texts.add(r.getSkillName());

            float cet = (float) (decimalFormat(r.getTeamValue(), 1));
            ability.add(cet);
            if (cet > BENCHMARK) {
                BENCHMARK = cet;
            }
            float pre = (float) (decimalFormat(r.getAvgValue(), 1));

            values.add(pre);
            if (pre > BENCHMARK) {
                BENCHMARK = pre;
            }

        }

        if (texts != null && texts.size() != 0) {
            LINE_COUNT = texts.size();
        }
        show();
    }
}
