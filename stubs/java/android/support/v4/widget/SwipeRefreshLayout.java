// Stand-in for the support library's SwipeRefreshLayout: wraps one scrolling child; pulling down
// while that child is at its top starts a refresh (a spinner dot shows and the OnRefreshListener is
// called) that lasts until setRefreshing(false).
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The spinner's arc is drawn standing still here, unlike the support library, whose arc spins
 * while refreshing.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private int mColor = 0xff33b5e5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int mTouchSlop;
    private float mDownY;
    private float mPull;
    private boolean mDragging;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** The spinner draws in the first colour. */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            mColor = getContext().getColor(colorResIds[0]);
        }
        invalidate();
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mPull = 0;
        invalidate();
    }

    private boolean canPull() {
        return isEnabled() && !mRefreshing
                && (getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                mDragging = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mPull = Math.max(0, ev.getY() - mDownY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                boolean trigger = ev.getY() - mDownY > 64 * mDensity;
                mDragging = false;
                setRefreshing(trigger);
                if (trigger && mListener != null) {
                    mListener.onRefresh();
                }
                break;
            // Any other action, including a second finger going down, ends the pull here; the
            // support library instead switches to tracking the new pointer.
            default:
                mDragging = false;
                setRefreshing(false);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mRefreshing && mPull <= 0) {
            return;
        }
        float radius = 16 * mDensity;
        float cy = mRefreshing ? 40 * mDensity : Math.min(mPull / 2, 40 * mDensity);
        float cx = getWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xfffafafa);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * mDensity);
        mPaint.setColor(mColor);
        float r = radius * 0.6f;
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), 0, 270, false, mPaint);
    }
}
