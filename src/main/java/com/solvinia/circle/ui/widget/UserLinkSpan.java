/*
 * A clickable text span that opens the personal home page activity for userId, passed as the
 * "author_id" extra, and draws its text in a fixed blue-grey without an underline.
 */
package com.solvinia.circle.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solvinia.circle.ui.activity.ActSolviniaPersonalHomePage;

public class UserLinkSpan extends ClickableSpan {
	long userId;
	Context context;
	public UserLinkSpan(long userId,Context context) {
		this.userId = userId;
		this.context = context;
	}
	@Override
	public void onClick(View widget) {
		
		Intent intent = new Intent(context, ActSolviniaPersonalHomePage.class);
        intent.putExtra("author_id", userId);
        // The activity starts from the context given at construction.
        context.startActivity(intent);
	}
	
	public void updateDrawState(TextPaint ds) {
	    // The default clickable-span styling is applied first, then its color and underline are
	    // overridden.
	    super.updateDrawState(ds);
	    ds.setColor(Color.parseColor("#586c93"));
	    ds.setUnderlineText(false);
	}

}
