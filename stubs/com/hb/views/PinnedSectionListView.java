/*
 * Keeps the section header at or above the first visible row drawn over the list's top. Scrolling
 * and layout rebuild or shift that header, and a new adapter or a data change drops it until the
 * next update. dispatchDraw paints it, with an optional shadow, after the rows.
 */
package com.hb.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the pinned-section list view library: a ListView that keeps the header row of the
 * section being scrolled through drawn at its top, pushed up by the next section's header.
 * Rows are section headers when the adapter says their view type is pinned.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter of a PinnedSectionListView: tells which view types are section headers.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private static final int SHADOW_HEIGHT_DP = 8;

    private OnScrollListener outerScrollListener;
    private boolean shadowVisible = true;
    private GradientDrawable shadowDrawable;
    private int shadowHeight;

    /** The pinned header view, its adapter position and how far the next header pushes it up. */
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;

    private ListAdapter observedAdapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The header's content may have changed, so it is built again on the next layout.
            pinnedView = null;
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedView = null;
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                updatePinnedView();
            }
        });
        shadowHeight = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0x55000000, 0x00000000 });
    }

    /**
     * Whether a shadow is drawn under the pinned header.
     */
    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The list keeps its own scroll listener to move the pinned header, and passes the events
        // on to this one.
        outerScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updatePinnedView();
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinnedPosition(ListAdapter adapter, PinnedSectionListAdapter pinnedAdapter, int position) {
        return pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView() {
        ListAdapter adapter = getAdapter();
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        int childCount = getChildCount();
        if (adapter == null || pinnedAdapter == null || childCount == 0 || getWidth() == 0) {
            clearPinnedView();
            return;
        }
        int first = getFirstVisiblePosition();
        int section = -1;
        for (int position = Math.min(first, adapter.getCount() - 1); position >= 0; position--) {
            if (isPinnedPosition(adapter, pinnedAdapter, position)) {
                section = position;
                break;
            }
        }
        if (section < 0) {
            clearPinnedView();
            return;
        }
        if (pinnedView == null || section != pinnedPosition) {
            // The old header view is handed back for reuse when it has the same view type.
            View convertView = pinnedView != null && pinnedPosition >= 0 && pinnedPosition < adapter.getCount()
                    && adapter.getItemViewType(pinnedPosition) == adapter.getItemViewType(section) ? pinnedView : null;
            pinnedView = adapter.getView(section, convertView, this);
            pinnedPosition = section;
            measurePinnedView();
        }
        // The next visible header pushes the pinned one up as it reaches it.
        pinnedOffset = 0;
        int top = getPaddingTop();
        for (int i = 1; i < childCount; i++) {
            int position = first + i;
            if (position >= adapter.getCount()) {
                break;
            }
            if (position > section && isPinnedPosition(adapter, pinnedAdapter, position)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + pinnedView.getHeight()) {
                    pinnedOffset = nextTop - top - pinnedView.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void measurePinnedView() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams params = pinnedView.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
    }

    private void clearPinnedView() {
        if (pinnedView != null) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
        }
    }

    /**
     * The pinned header is only drawn here, so touches on it reach the row underneath. The
     * library's list differs: there, a tap on the pinned header becomes a click on that section's
     * header item.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop() + pinnedOffset;
            canvas.save();
            canvas.clipRect(left, getPaddingTop(), left + pinnedView.getWidth(),
                    getPaddingTop() + pinnedView.getHeight() + (shadowVisible ? shadowHeight : 0));
            canvas.translate(left, top);
            pinnedView.draw(canvas);
            if (shadowVisible) {
                shadowDrawable.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(),
                        pinnedView.getHeight() + shadowHeight);
                shadowDrawable.draw(canvas);
            }
            canvas.restore();
        }
    }
}
