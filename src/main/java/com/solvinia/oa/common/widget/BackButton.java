/*
 * A compound back button: the attribute-set constructor inflates an icon-and-title layout into
 * this LinearLayout and fills the title from XML, and setIconResource later swaps the icon image.
 */
package com.solvinia.oa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huhoochat.R;

public class BackButton extends LinearLayout {

	private ImageView iconView;
	private TextView titleView;

	public BackButton(Context context) {
		super(context);
	}

	public BackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true the inflated children are added to this view directly, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.oa_view_back_button, this, true);
		iconView = (ImageView) findViewById(R.id.bb_iv);
		titleView = (TextView) findViewById(R.id.bb_tv);

		// The title comes from attribute index 0 of R.styleable.BackButton, and the array is
		// recycled once it has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BackButton);
		titleView.setText(a.getString(0));
		a.recycle();
	}

	public void setIconResource(int resid) {
		iconView.setImageResource(resid);
	}

}
