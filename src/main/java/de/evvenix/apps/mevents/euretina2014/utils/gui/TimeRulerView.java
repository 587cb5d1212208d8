/*
 * Draws a vertical time ruler with one row per hour from mStartHour up to mEndHour, each
 * mHourHeight pixels tall. Each row has a divider line at its top, a filled header cell and a
 * right-aligned "H:00" label. Sizes, colours and the hour range come from XML styled attributes,
 * and the field initial values serve as fallbacks. getTimeVerticalOffset maps a timestamp in the
 * conference time zone onto the same pixel scale, so other views can place items level with the
 * ruler rows. onMeasure and onDraw are synchronized on the view.
 */
package de.evvenix.apps.mevents.euretina2014.utils.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;

public class TimeRulerView extends View {

    private int mHeaderWidth = 100;
    private int mHourHeight = 100;
    private boolean mHorizontalDivider = true;

    private int mLabelTextSize = 20;
    private int mLabelPaddingLeft = 8;
    private int mLabelColor = Color.BLACK;
    private int mDividerColor = Color.LTGRAY;

    private int mStartHour = 7;
    private int mEndHour = 21;

    private Paint mDividerPaint = new Paint();
    private Paint mLabelPaint = new Paint();

    public TimeRulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each read passes the current field value as its default, so an attribute missing from
        // XML keeps the initial value; recycle must come after the last read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeRulerView, defStyle, 0);

        mHeaderWidth = a.getDimensionPixelSize(R.styleable.TimeRulerView_headerWidth, mHeaderWidth);
        mHourHeight = a.getDimensionPixelSize(R.styleable.TimeRulerView_hourHeight, mHourHeight);
        mHorizontalDivider = a.getBoolean(R.styleable.TimeRulerView_horizontalDivider, mHorizontalDivider);
        mLabelPaddingLeft = a.getDimensionPixelSize(R.styleable.TimeRulerView_labelPaddingLeft, mLabelPaddingLeft);
        mLabelColor = a.getColor(R.styleable.TimeRulerView_labelColor, mLabelColor);
        mDividerColor = a.getColor(R.styleable.TimeRulerView_dividerColor, mDividerColor);
        mStartHour = a.getInt(R.styleable.TimeRulerView_startHour, mStartHour);
        mEndHour = a.getInt(R.styleable.TimeRulerView_endHour, mEndHour);
        a.recycle();
    }

    public TimeRulerView(Context context) {
        this(context, null);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the hour and minute in the conference zone count, and seconds and date are ignored.
     * With start 7 and hourHeight 100, 9:30 gives hours 2, minutes 150 and 100*150/60 = 250; times
     * before the start hour give negative offsets.
     */
    public int getTimeVerticalOffset(long timeInMillis) {
        Time time = new Time(Constant.CONFERENCE_TIME_ZONE.getID());
        time.set(timeInMillis);
        int hours = time.hour - mStartHour;
        int minutes = hours * 60 + time.minute;
        return mHourHeight * minutes / 60;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = mHeaderWidth;
        // With the defaults this is 100 * (21 - 7) = 1400; if mEndHour is not above mStartHour it
        // is zero or negative and onDraw draws no rows.
        int desiredHeight = mHourHeight * (mEndHour - mStartHour);

        int finalWidth;
        int finalHeight;

        // resolveSize keeps the desired size unless the spec is EXACTLY, or AT_MOST with a smaller
        // limit, in which case the spec size wins.
        finalWidth = resolveSize(desiredWidth, widthMeasureSpec);
        finalHeight =  resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shared Paint objects are set up again on every draw, so any change to the colour
        // fields shows on the next invalidate.
        int hourHeight = mHourHeight;
        Paint dividerPaint = mDividerPaint;
        dividerPaint.setColor(mDividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);

        Paint labelPaint = mLabelPaint;
        labelPaint.setColor(mLabelColor);
        labelPaint.setTextSize(mLabelTextSize);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setAntiAlias(true);

        Paint.FontMetricsInt metrics = labelPaint.getFontMetricsInt();
        // Ascent is negative above the baseline, so its absolute value is the text height, and the
        // baseline lands that height plus the padding below the row top.
        int labelHeight = Math.abs(metrics.ascent);
        int labelOffset = labelHeight + mLabelPaddingLeft;

        float labelWidth;
        String label;

        // Lines run to getRight(), the view's right edge in its parent's coordinates.
        int width = this.getRight();
        for (int i = 0; i < mEndHour - mStartHour; i++) {

            // Row i covers y1 to y2; for example i = 2 with hourHeight 100 spans 200 to 300 and is
            // labelled with hour mStartHour + 2.
            int y1 = hourHeight * i;
            int y2 = hourHeight * (i + 1);

            // Draw the horizontal line first
            canvas.drawLine(0, y1, width, y1, dividerPaint);

            // Fill the header cell and draw the time label
            canvas.drawRect(0, y1, mHeaderWidth, y2, dividerPaint);
            // Hour 0 and hour 12 both give "12:00", and every other hour prints as is, so 9 gives
            // "9:00" and 15 gives "15:00".
            int hour = i + mStartHour;
            if (hour == 0)
            {
                label = "12:00";
            }
            else if(hour <= 11)
            {
                label = hour+":00";
            }
            else if(hour == 12)
            {
                label = "12:00";
            }
            else
            {
                label = hour+":00";
            }
            labelWidth = labelPaint.measureText(label);
            // Subtracting the measured width right-aligns the label; with header 100, text width
            // 40 and padding 8 it starts at x 52.
            canvas.drawText(label, 0, label.length(), mHeaderWidth - labelWidth - mLabelPaddingLeft, y1 + labelOffset, labelPaint);
        }
    }

    public int getHeaderWidth()
    {
        return mHeaderWidth;
    }
}
