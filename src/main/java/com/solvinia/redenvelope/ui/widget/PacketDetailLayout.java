/*
 * Provides a text block that can collapse to collapsedLines and expand to full length through a
 * toggle label. Only the (Context, String) constructor inflates the layout, sets the view fields
 * and adds a pre-draw listener that shows the toggle when the text is longer than collapsedLines.
 * The two attribute constructors leave those fields null, so setContent and onClick need the
 * content constructor. Clicks switch the text's line limit according to the toggle's current
 * label. ExpandOnPreDrawListener and toggleIfOverflow provide a height-based check, guarded by the
 * shared initialized flag.
 */
package com.solvinia.redenvelope.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huhoochat.R;

public class PacketDetailLayout extends LinearLayout implements View.OnClickListener {

    TextView toggleView;
    TextView contentView;
    LinearLayout detailContainer;

    LayoutInflater inflater;

    /**
     * Shared by every ExpandOnPreDrawListener of this layout, so only the first pre-draw pass of
     * whichever listener runs first compares the heights.
     */
    boolean initialized;

    /**
     * Default of 2 lines. It is read on each pre-draw and when collapsing, so changing it affects
     * the next draw or click.
     */
    public int collapsedLines = 2;


    public PacketDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PacketDetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PacketDetailLayout(Context context, String content){
        super(context);
        inflater = LayoutInflater.from(context);
        // Inflating with this layout as root attaches the views, so the returned root is this
        // layout and the lookups search its new children.
        View root = inflater.inflate(R.layout.textview_can_open_close, this);
        toggleView = (TextView)root.findViewById(R.id.tv_redlope_detail_open);
        contentView = (TextView)root.findViewById(R.id.tv_redlope_detail);
        detailContainer = (LinearLayout)root.findViewById(R.id.packet_detail_linearlayout);
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before every draw, not once. For example, text laid out on 3 lines with
                // collapsedLines 2 shows the toggle. Returning true lets the draw continue.
                if (contentView.getLineCount() > collapsedLines) {
                    toggleView.setVisibility(View.VISIBLE);
                }
                else {
                    toggleView.setVisibility(View.GONE);
                }
                return true;
            }
        });
        toggleView.setOnClickListener(this);
        // The text is set after the listener is added, so the first draw already decides whether
        // the toggle is shown.
        contentView.setText(content);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Pre-draw listener that compares the heights of two text views once and shows the toggle only
     * if the second view is taller.
     */
    class ExpandOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        TextView firstView;
        TextView secondView;
        TextView toggleView;

        public ExpandOnPreDrawListener(TextView firstView, TextView secondView, TextView toggleView) {
            this.firstView = firstView;
            this.secondView = secondView;
            this.toggleView = toggleView;
        }

        @Override
        public boolean onPreDraw() {
            if (!initialized) { // ensure a layout is processed exactly once
                if (toggleIfOverflow(firstView, secondView)) {
                    toggleView.setVisibility(View.VISIBLE);
                }
                else {
                    toggleView.setVisibility(View.GONE);
                }
                initialized = true;
            }
            return true;
        }
    }

    /**
     * Shows the initial view when the expanded view is taller, otherwise the expanded view.
     * @return true if the expanded view is taller than the initial view
     */
    public boolean toggleIfOverflow(TextView initialView, TextView expandedView) {
        // The heights are only meaningful after layout, which is why this is called from a
        // pre-draw pass. For example, 40 px initial against 120 px expanded shows the initial view
        // and returns true.
        int initialHeight = initialView.getHeight();
        int expandedHeight = expandedView.getHeight();
        if (expandedHeight > initialHeight) {
            initialView.setVisibility(View.VISIBLE);
            expandedView.setVisibility(View.GONE);
            return true;
        }
        else {
            initialView.setVisibility(View.GONE);
            expandedView.setVisibility(View.VISIBLE);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The branch is chosen by the exact label text. A label matching neither string makes the
        // click do nothing. Integer.MAX_VALUE removes the line limit when expanding.
        if (toggleView.getText().toString().equals("全文")){
            contentView.setMaxLines(Integer.MAX_VALUE);
            toggleView.setText("收起");
        } else if (toggleView.getText().toString().equals("收起")) {
            toggleView.setText("全文");
            contentView.setMaxLines(collapsedLines);
        }
    }
}
