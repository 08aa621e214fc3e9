/*
 * A text block that can be collapsed to a fixed number of lines, with a toggle button that appears
 * only when the content runs longer. A pre-draw listener checks the text's line count before each
 * draw and shows or hides the button. Clicking the button switches maxLines between collapsedLines
 * and unlimited and swaps the button label.
 */
package com.solvinia.circle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huhoochat.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	/**
	 * Static and public, so a change applies to every instance at once, including the pre-draw
	 * check.
	 */
	public static int collapsedLines = 2;

	private LayoutInflater inflater;

	private TextView openButton, contentView;

	private boolean expanded = false;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ExpandableTextView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		this.inflater = LayoutInflater.from(context);

		View body = inflater.inflate(R.layout.cirlce_redenvelope_expandable_text,
				this);

		openButton = (TextView) body.findViewById(R.id.tv_redlope_detail_open);
		contentView = (TextView) body.findViewById(R.id.tv_redlope_detail);
		
		openButton.setOnClickListener(this);
		contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

			@Override
			public boolean onPreDraw() {
				// The check runs before every draw, so the button follows content changes;
				// returning true lets the draw proceed.
				if(contentView.getLineCount() > collapsedLines)
					openButton.setVisibility(View.VISIBLE);
				else
					openButton.setVisibility(View.GONE);
				
				return true;
			}
			
		});
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	@Override
	public void onClick(View v) {
		// setExpanded changes only this flag and not the line limit or label, so the next click
		// acts on whatever the flag says.
		if ( this.expanded) {
			contentView.setMaxLines(collapsedLines);
			openButton.setText("全文");
			expanded = false;
		} else {
			contentView.setMaxLines(Integer.MAX_VALUE);
			openButton.setText("收起");
			expanded = true;
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
