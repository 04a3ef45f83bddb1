package pl.syvelia.paymentsmobile.dotpay.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import pl.syvelia.paymentsmobile.dotpay.events.OnCreditCardListener;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;

/**
 * Swipe-to-dismiss for the favourite rows of a ListView (positions count the header as 0); a plain
 * tap on a favourite row selects its payment method.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final OnCreditCardListener onCreditCardListener;
    private final int touchSlop;
    private int currentListSize;
    private boolean paused;
    private boolean swiping;
    private float downX, downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks, OnCreditCardListener onCreditCardListener) {
        this.listView = listView;
        this.callbacks = callbacks;
        this.onCreditCardListener = onCreditCardListener;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setCurrentListSize(int currentListSize) {
        this.currentListSize = currentListSize;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    private boolean isFavourite(int position) {
        return position >= 1 && position <= currentListSize;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                downPosition = paused ? ListView.INVALID_POSITION : listView.pointToPosition((int) downX, (int) downY);
                downView = isFavourite(downPosition)
                        ? listView.getChildAt(downPosition - listView.getFirstVisiblePosition()) : null;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) return false;
                float deltaX = event.getX() - downX;
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(event.getY() - downY)
                        && callbacks.canDismiss(downPosition)) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) downView.setTranslationX(deltaX);
                return swiping;
            case MotionEvent.ACTION_UP:
                boolean consumed = swiping;
                if (swiping && Math.abs(event.getX() - downX) > downView.getWidth() / 3f) {
                    callbacks.onDismiss(listView, new int[]{downPosition});
                } else if (!swiping && downView != null && Math.abs(event.getX() - downX) <= touchSlop
                        && Math.abs(event.getY() - downY) <= touchSlop) {
                    onCreditCardListener.selectPaymentMethod((PaymentMethod) listView.getItemAtPosition(downPosition));
                }
                reset();
                return consumed;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
        }
        return false;
    }

    private void reset() {
        if (downView != null) downView.setTranslationX(0);
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }
}
