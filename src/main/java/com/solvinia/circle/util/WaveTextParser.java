/*
 * Converts between raw wave text and protobuf body Items, and renders Items and comments as styled
 * spannables. parseText splits text on bracketed tokens found in EmoticonRegistry.emoticonList.
 * toSpannable goes the other way: it turns expression ids back into their bracket text through
 * emoticonMap, then overlays an ImageSpan on each recognised token. buildCommentText combines the
 * sender name, an optional receiver and the body rendered by toSpannable. Names are looked up in
 * the local database; an unknown user starts a UserInfoProcessor fetch and is left out of that
 * build.
 */
package com.solvinia.circle.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.util.Emoticon;
import com.solvinia.chat.util.EmoticonRegistry;
import com.solvinia.circle.bean.db.UserInfoWithAllName;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle.PBWaveBody.Item;
import solvinia.protobuf.circle.Circle.PBWaveBody.Item.Builder;
import solvinia.protobuf.circle.Circle.PBWaveBody.Item.Link;
import solvinia.protobuf.circle.Circle.PBWaveComment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WaveTextParser {

    /**
     * The character class excludes '[', ']', '|' and '^', so in "[a[b]" only "[b]" matches.
     */
    private static Pattern emoticonPattern = Pattern.compile("\\[([^\\[|^\\]]+)\\]");

    /**
     * Splits text into plain-text items and one expression item per known emoticon. For example,
     * "hi[x]!" gives "hi", the expression, then "!". Empty text gives an empty list; null text
     * throws.
     */
    public static List<Item> parseText(String text) {
        List<Item> result = new ArrayList<Item>();

        int offset = 0;

        Matcher m = emoticonPattern.matcher(text);

        while (m.find()) {
            // indexOf looks for a registry entry equal to this probe, which is built only from the
            // matched token.
            Emoticon emoticon = new Emoticon(null, m.group(), -1);
            int index = EmoticonRegistry.emoticonList.indexOf(emoticon);

            // An unrecognised token is no expression: it stays in the surrounding text.
            if (index == -1) {
                continue;
            }
            emoticon = EmoticonRegistry.emoticonList.get(index);
            // Text since the previous recognised token is added only when non-empty, so two
            // adjacent emoticons produce no empty text item between them.
            if (offset < m.start()) {
                Builder builder = Item.newBuilder();
                builder.setText(text.substring(offset, m.start()));
                builder.setType(Item.Type.Type_Text);

                result.add(builder.build());
            }

            Builder builder = Item.newBuilder();

            builder.setType(Item.Type.Type_Expression);
            builder.setExpressionId(Integer.valueOf(emoticon.getId()));

            result.add(builder.build());

            offset = m.end();
        }

        // Adds whatever follows the last recognised token; text with no recognised token becomes
        // one item holding the whole string.
        if (offset < text.length()) {
            Builder builder = Item.newBuilder();
            builder.setText(text.substring(offset, text.length()));

            result.add(builder.build());
        }

        return result;
    }

    public static SpannableStringBuilder toSpannable(List<Item> items) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        for (Item item : items) {
            // Link items and any other types add no text.
            switch (item.getType().getNumber()) {
            case Item.Type.Type_Text_VALUE:
                if (item.hasText()) {
                    ssb.append(item.getText());
                }
                break;
            case Item.Type.Type_Expression_VALUE:
                // An expression id that is not a key in emoticonMap adds no text.
                Emoticon expression = EmoticonRegistry.emoticonMap.get(String.valueOf(item.getExpressionId()));
                if (expression != null) {
                    ssb.append(expression.getText());
                }
                break;
            default:
                break;
            }
        }

        // The second pass scans the assembled string, so a token typed as plain text also gets an
        // image when it matches a known emoticon.
        String content = ssb.toString();
        Matcher m = emoticonPattern.matcher(content);

        while (m.find()) {
            Emoticon emoticon = new Emoticon(null, m.group(), -1);
            int index = EmoticonRegistry.emoticonList.indexOf(emoticon);
            // An unknown token keeps the probe, whose resource id is -1, so the check below gives
            // it no image.
            if (index != -1) {
                emoticon = EmoticonRegistry.emoticonList.get(index);
            }

            Context mContext = AppContextHolder.getContext();
            if (emoticon.getResId() > 0) {
                Drawable d = mContext.getResources().getDrawable(emoticon.getResId());
                if (d != null) {
                    // Every image is scaled to the same in_text_emoticons_small square. The span
                    // covers the token's characters while the underlying text keeps the token.
                    int size = mContext.getResources().getDimensionPixelSize(R.dimen.in_text_emoticons_small);
                    d.setBounds(0, 0, size, size);
                    ssb.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return ssb;
    }

    /**
     * Returns the link of the first Link-typed item that has one, or null when there is none,
     * including for an empty list.
     */
    public static Link findFirstLink(List<Item> items) {
        for (Item item : items) {
            if (item.getType().getNumber() == Item.Type.Type_Link_VALUE) {
                if (item.hasLink()) {
                    return item.getLink();
                }
            }
        }
        return null;
    }

    /**
     * 评论格式为：A@B:ABCXYZ
     */
    public static SpannableStringBuilder buildCommentText(WaveComment item) {
        PBWaveComment comment = item.getComment();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // An id of 0 or less skips the sender part entirely.
        if (comment.getFromPassportId() > 0) {
            UserInfoWithAllName userInfo = DbQueries.getUserInfoWithAllName(comment.getFromPassportId());
            // sender
            if (userInfo != null) {
                SpannableString fromName = new SpannableString(userInfo.getDisplayName());
                fromName.setSpan(new UserNameSpan(), 0, userInfo.getDisplayName().length(), 0);
                ssb.append(fromName);
            } else {
                // Requests the user with a null callback. This build leaves the sender out; the
                // name appears only in a later call that finds the user in DbQueries.
                ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(comment.getFromPassportId(), null);
            }
        }

        if (comment.getToPassportId() > 0) {
            UserInfoWithAllName userInfo = DbQueries.getUserInfoWithAllName(comment.getToPassportId());
            // receiver
            if (userInfo != null) {
                SpannableString toName = new SpannableString(userInfo.getDisplayName());
                toName.setSpan(new UserNameSpan(), 0, userInfo.getDisplayName().length(), 0);
                // " @ " is added only when the receiver resolves, for example "Ann @ Bob: hi".
                // With an unresolved sender this gives " @ Bob: hi".
                ssb.append(" @ ");
                ssb.append(toName);
            } else {
                ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(comment.getToPassportId(), null);
            }
        }

        // content
        SpannableStringBuilder body = toSpannable(comment.getBody().getItemsList());
        // ": " is always added, so a comment with neither name resolved renders as ": hi".
        ssb.append(": ");
        ssb.append(body);

        return ssb;
    }

    /**
     * Draws user names in a fixed colour with no underline. onClick is empty, so taps on a name do
     * nothing.
     */
    public static class UserNameSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#586c93"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }

    }

}
