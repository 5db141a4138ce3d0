/*
 * Builds a floating call window: a translucent background, a voice icon and an elapsed-time label
 * stacked vertically, with the corners cut round when drawn. Touches are sorted into drags or
 * clicks and passed to an OnScrollListener, which gets incremental raw-screen offsets so it can
 * move the window. A label timer started in the constructor re-posts itself every 100 ms and shows
 * the elapsed time once setBaseTime supplies a start. If a drawable or styled attribute fails to
 * load, construction stops early and isValid returns false, so callers should check it before
 * showing the view.
 */
package com.alipay.mobile.artvc.utils.floating.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.floating.Tool;
import com.alipay.mobile.artvccore.R;

public class RoundAngleFrameLayout extends FrameLayout {

    private final static String TAG = "FloatingManager:RoundAngleFrameLayout";

    /**
     * Driven by onTouchEvent: onTouchDown on each press, onScrolled with per-move deltas only
     * after the slop is exceeded, then on release exactly one of onTouchUp (after a drag) or
     * onClicked (no drag).
     */
    public interface OnScrollListener {
        void onScrolled(int x, int y);
        void onTouchUp();
        void onTouchDown();
        void onClicked();
    }

    /**
     * Corner radii in pixels; dispatchDraw rounds the corners only when all four are positive.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    /**
     * roundPaint erases with DST_OUT, so filled corner shapes punch transparent holes in the
     * offscreen layer; imagePaint has no transfer mode and is used to composite that layer back.
     */
    private Paint roundPaint;
    private Paint imagePaint;

    private OnScrollListener mScrollListener;
    private ImageView imageView;
    private TextView textView;

    /**
     * Last raw screen position seen, updated on every move so onScrolled gets the delta since the
     * previous event rather than since the press.
     */
    private int x;
    private int y;
    /**
     * Press position in view coordinates, used only to decide whether the finger has passed the
     * slop.
     */
    private int downX;
    private int downY;

    /**
     * Cleared when a required drawable or attribute fails to load, leaving the view partly built.
     */
    private boolean winValid = true;
    public boolean isValid(){
        Log.I(TAG,"isValid="+winValid);
        return winValid;
    }

    /**
     * Delegates to the attribute constructor with null attrs, so the radii start at 0 and the
     * paints exist before resources load; an early return on a missing drawable leaves the
     * children unattached, the timer unscheduled and setRadius uncalled.
     */
    public RoundAngleFrameLayout(Context context, float roundRadius) {
        this(context, null);
        Log.I(TAG,"RoundAngleFrameLayout() radius="+roundRadius);
        try {
            setBackgroundResource(R.drawable.floating_window_background);
        }catch (Exception e){
            Log.E(TAG,"R.drawable.floating_window_background not found / getBackground()==null : ");
            Log.E(TAG,e.getMessage());
            e.printStackTrace();
            winValid = false;
            return;
        }
        if(getBackground()!=null) {
            // 244 of 255 makes the background slightly translucent.
            getBackground().setAlpha(244);
        }

        imageView = new ImageView(context);

        Log.I(TAG,"find Picture");

        try {
            imageView.setImageResource(R.drawable.floating_voice);
        }catch (Exception e){
            Log.E(TAG,"R.drawable.floating_voice not found : ");
            Log.E(TAG,e.getMessage());
            e.printStackTrace();
            winValid = false;
            return;
        }

        Log.I(TAG,"find Picture end");

        // The icon is a 74 dp square offset 22 dp from the top and left, with sizes converted from
        // dp through Tool.get_dp.
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(Tool.get_dp(74),Tool.get_dp(74));
        imageViewLayoutParams.leftMargin = Tool.get_dp(22);
        imageViewLayoutParams.topMargin = Tool.get_dp(22);
        imageViewLayoutParams.height = Tool.get_dp(74);
        imageViewLayoutParams.width = Tool.get_dp(74);
        imageView.setLayoutParams(imageViewLayoutParams);

        textView = new TextView(context);
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,Tool.get_dp(36));
        textViewLayoutParams.topMargin = Tool.get_dp(10);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setTextSize(13);
        textView.setText("00:00");
        textView.setGravity(Gravity.CENTER);

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        linearLayout.setLayoutParams(linLayoutParam);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        addView(linearLayout);

        // Refreshes the elapsed-time label every 100 ms once a base time is set
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A baseTime of 0 means the timer has not started; the label keeps 00:00 and the
                // check repeats.
                if (baseTime == 0) {
                    textView.postDelayed(this, 100);
                    return;
                }
                long time = System.currentTimeMillis();
                // Example: 3725 s elapsed gives h=1, m=2, s=5, shown as 01:02:05. Under an hour
                // the hour field is dropped, so 125 s shows 02:05.
                long second = (time - baseTime) / 1000;
                int h = (int) (second / 3600);
                int m = (int) ((second - h * 3600) / 60);
                int s = (int) ((second - h * 3600 - m * 60));
                String timeText = "";
                if (h != 0) {
                    if (h < 10) {
                        timeText += "0";
                    }
                    timeText += h + ":";
                }
                if (m < 10) {
                    timeText += "0";
                }
                timeText += m + ":";
                if (s < 10) {
                    timeText += "0";
                }
                timeText += s;
                textView.setText(timeText);
                // Re-posting keeps the label updating about ten times a second for as long as the
                // loop runs.
                textView.postDelayed(this, 100);
            }
        }, 100);


        // One radius for all four corners, replacing any values the attribute constructor read.
        setRadius(roundRadius);
    }

    /**
     * Start time in System.currentTimeMillis units; the timer subtracts it from the current time.
     */
    private long baseTime = 0;
    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only inflation from XML supplies attrs; the general radius is the default for any corner
        // attribute left unset.
        if (attrs != null) {
            try {
                TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
                float defaultRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_radius, 0);
                topLeftRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_topLeftRadius, defaultRadius);
                topRightRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_topRightRadius, defaultRadius);
                bottomLeftRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_bottomLeftRadius, defaultRadius);
                bottomRightRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_bottomRightRadius, defaultRadius);
                ta.recycle();
            }catch (Exception e){
                Log.E(TAG,e.getMessage());
                e.printStackTrace();
                winValid = false;
            }
        }

        roundPaint = new Paint();
        roundPaint.setColor(0xFFFFFFFF);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        imagePaint = new Paint();
        imagePaint.setXfermode(null);
    }

    public void setRadius(float roundRadius) {
        topLeftRadius = roundRadius;
        topRightRadius = roundRadius;
        bottomLeftRadius = roundRadius;
        bottomRightRadius = roundRadius;
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mScrollListener = listener;
    }

    private boolean isMoved = false;
    private long downTime = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        boolean isIntercepted = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE: {
                isIntercepted = true;
            }
            default:
                break;
        }
        Log.D(TAG, "onInterceptTouchEvent, intercepted=" + isIntercepted);
        return isIntercepted;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x;
        int y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View view = this;
                Log.D(TAG, "ACTION_DOWN, view.width=" + view.getWidth() + ", view.height=" + view.getHeight());

                // Raw coordinates are screen-based and stay steady as the window itself moves,
                // whereas getX/getY are relative to this view.
                this.x = (int) event.getRawX();
                this.y = (int) event.getRawY();
                downX = (int)event.getX();
                downY = (int)event.getY();
                downTime = System.currentTimeMillis();
                isMoved = false;

                Log.D(TAG, "ACTION_DOWN, downX=" + downX + " downY=" + downY);

                if(mScrollListener != null){
                    mScrollListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getRawX();
                y = (int) event.getRawY();

                // The slop is a tenth of the view size, e.g. 10 px on a 100 px-wide view. Once it
                // is passed, isMoved stays true until the next press, so scrolling continues even
                // if the finger returns near the start.
                int touchSlopX = this.getWidth() / 10;
                int touchSlopY = this.getHeight() / 10;
                int disX = (int)event.getX() - downX,disY = (int)event.getY() - downY;

                Log.D(TAG, "ACTION_MOVE, disX=" + disX + ", disY=" + disY + ", touchSlopX=" + touchSlopX + ", touchSlotY=" + touchSlopY);

                if(Math.abs(disX) > touchSlopX || Math.abs(disY) > touchSlopY){
                    Log.D(TAG, "isMoved");
                    isMoved = true;
                }

                // The raw position is stored even before the slop is passed, so motion made before
                // then is consumed without being reported.
                int moveOffestX = x - this.x;
                int moveOffestY = y - this.y;
                this.x = x;
                this.y = y;
                if(mScrollListener != null && isMoved) {
                    mScrollListener.onScrolled(moveOffestX,moveOffestY);
                }
                break;
            case MotionEvent.ACTION_UP:
                long timeSlop = System.currentTimeMillis() - downTime;
                
                Log.D(TAG, "isMoved=" + isMoved);

                Log.D(TAG, "ACTION_UP, timeSlop=" + timeSlop + ", ViewConfiguration.getJumpTapTimeout=" + ViewConfiguration.getJumpTapTimeout() + ", isMoved=" + isMoved);

                // Release decides between drag and click by isMoved alone; the press duration is
                // only logged.
                if ((isMoved == true) ){
                    if( mScrollListener != null)
                        mScrollListener.onTouchUp();
                } else {
                    if( mScrollListener != null){
                        mScrollListener.onClicked();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // If any radius is 0 or less, the children draw normally with square corners.
        if (topLeftRadius <= 0 || topRightRadius <= 0 || bottomLeftRadius<=0 || bottomRightRadius<=0) {
            super.dispatchDraw(canvas);
        } else {
            RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            // Children and corner masks are drawn into an offscreen layer, so DST_OUT erases only
            // this view's pixels and not what lies beneath on the canvas; restoreToCount
            // composites the result.
            int layer = canvas.saveLayer(rectF, imagePaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);

            drawTopLeft(canvas);
            drawTopRight(canvas);
            drawBottomLeft(canvas);
            drawBottomRight(canvas);

            canvas.restoreToCount(layer);
        }
    }

    /**
     * Each mask is the area between the corner point and a quarter arc of a 2r box. For r=20 the
     * path runs (0,20)→(0,0)→(20,0), then arcs in oval 0,0..40,40 from -90° back 90° to (0,20);
     * filling it erases the corner outside the arc.
     */
    private void drawTopLeft(Canvas canvas) {
        if (topLeftRadius > 0) {
            int width = 0;
            Path path = new Path();
            path.moveTo(width, topLeftRadius);
            path.lineTo(width, width);
            path.lineTo(topLeftRadius, width);
            path.arcTo(new RectF(width, width, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * Mirror of the top-left mask: it arcs from 0° (right edge at y=r) back to -90° (top edge at
     * x=width-r).
     */
    private void drawTopRight(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * The arc runs from 90° (bottom edge at x=r) through 180° to the left edge at y=height-r,
     * closing back to the start.
     */
    private void drawBottomLeft(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            path.arcTo(new RectF(0, height-bottomLeftRadius*2, bottomLeftRadius*2, height), 90, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * The arc runs from 0° (right edge at y=height-r) to 90° (bottom edge at x=width-r), enclosing
     * the bottom-right corner.
     */
    private void drawBottomRight(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            path.arcTo(new RectF(width - bottomRightRadius*2, height - bottomRightRadius*2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }
}
