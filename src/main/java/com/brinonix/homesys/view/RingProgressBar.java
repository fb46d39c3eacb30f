/*
 * Draws a ring progress indicator: a wide outer ring, a filled inner disc, a thin background ring,
 * and a clockwise arc from twelve o'clock whose length is mProgress as a share of mMax, with the
 * percentage centred. setTarget stores a goal; each onDraw paints the current value, then raises
 * mProgress by one and invalidates until it reaches the goal, so the arc grows one step per frame.
 * Radii, stroke widths and text size are fixed pixel values held in fields.
 */
package com.brinonix.homesys.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinonix.homesys.R;

public class RingProgressBar extends View {

    private int mWidth;
    private int mHeight;

    private float mOutsideWidth = 50;

    private float mStrokeWidth = 20;
    /**
     * Computed once when the object is built, from the starting stroke width: 20 / 2 = 10.
     */
    private float mHalfStrokeWidth = mStrokeWidth / 2;
    /**
     * The outer ring is centred on radius 215 with width 50, covering 190 to 240, and the progress
     * ring on radius 200 with width 20, covering 190 to 210, so the progress ring lies inside the
     * outer band.
     */
    private float mOrtsideRadius = 215;
    private float mRadius = 200;

    private float mTextsize = 100;

    private Paint mOutsidePaint;
    private Paint mInsidePaint;
    private Paint mBackPaint;
    private Paint mFrontPaint;
    private Paint mTextPaint;

    private RectF mRect;
    /**
     * Only counts upward toward mTargetProgress; a target below the current value leaves it
     * unchanged.
     */
    private int mProgress = 0;
    private int mTargetProgress = 0;
    private int mMax = 100;
    Canvas drawCanvas;

    public RingProgressBar(Context context) {
        super(context);
        init();
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //初始化画外圈的画笔
        mOutsidePaint = new Paint();
        mOutsidePaint.setColor(getResources().getColor(R.color.outside_greenblue));
        mOutsidePaint.setAntiAlias(true);
        mOutsidePaint.setStyle(Paint.Style.STROKE);
        mOutsidePaint.setStrokeWidth(mOutsideWidth);

        //初始化画内圈的画笔
        mInsidePaint = new Paint();
        mInsidePaint.setColor(getResources().getColor(R.color.inside_white));
        mInsidePaint.setAntiAlias(true);
        mInsidePaint.setStyle(Paint.Style.FILL);
        mInsidePaint.setStrokeWidth(mOutsideWidth);

        //初始化画后面的画笔
        mBackPaint = new Paint();
        mBackPaint.setColor(getResources().getColor(R.color.light_greenblue));
        mBackPaint.setAntiAlias(true);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(mStrokeWidth);

        mFrontPaint = new Paint();
        mFrontPaint.setColor(getResources().getColor(R.color.dark_greenblue));
        mFrontPaint.setAntiAlias(true);
        mFrontPaint.setStyle(Paint.Style.STROKE);
        mFrontPaint.setStrokeWidth(mStrokeWidth);
        //初始化画文字的画笔
        mTextPaint = new Paint();
        mTextPaint.setColor(getResources().getColor(R.color.black));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextsize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getRealSize(widthMeasureSpec);
        mHeight = getRealSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
        // A new off-screen bitmap of the measured size is made on each measure pass; reDraw paints
        // into it through drawCanvas.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        initRect();

        // The float cast avoids integer division: progress 25 of 100 gives 0.25 × 360 = 90
        // degrees.
        float sweepAngle = (float) mProgress / mMax * 360;

        canvas.drawCircle(mWidth / 2, mHeight / 2, mOrtsideRadius, mOutsidePaint);
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mInsidePaint);

        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mBackPaint);
        // A start angle of -90 is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(mRect, -90, sweepAngle, false, mFrontPaint);
        canvas.drawText(mProgress + "%", mWidth / 2, mHeight / 2 + 40, mTextPaint);

        // Stepping after the draw and invalidating queues another frame, so climbing from 0 to 60
        // takes 60 further draws.
        if(mProgress < mTargetProgress){
            mProgress++;
            invalidate();
        }
    }

    public int getRealSize(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            // Any mode other than EXACTLY returns the ring's own size, 200 × 2 + 20 = 420 px,
            // whatever limit the parent gives.
            result = (int) (mRadius * 2 + mStrokeWidth);
        }
        return result;
    }

    private void initRect() {
        // Built on the first draw and then kept; in a 420 × 420 view r is 400 and the rect spans
        // 10 to 410, matching the radius-200 circles.
        if (mRect == null) {
            mRect = new RectF();
            int r = (int) ( mRadius * 2 );
            int left = (mWidth - r) / 2;
            int top = (mHeight - r) / 2;
            mRect.set(left, top, left + r, top + r);
        }
    }

    public void setTarget(int t){
        // Does not invalidate, so the climb toward the new target begins on the view's next draw.
        mTargetProgress = t;
    }

    public void reDraw(){
        float sweepAngle = (float) mProgress / mMax * 360;
        // Needs onMeasure and onDraw to have run first, since drawCanvas and mRect are created
        // there.
        drawCanvas.drawArc(mRect, -90, sweepAngle, false, mFrontPaint);
        drawCanvas.drawText(mProgress + "%", mWidth / 2 + mHalfStrokeWidth, mHeight / 2 + mHalfStrokeWidth, mTextPaint);
        if(mProgress < mTargetProgress){
            mProgress++;
            invalidate();
        }
    }
}
