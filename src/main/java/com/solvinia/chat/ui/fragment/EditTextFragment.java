/*
 * Shows one text field filled with the given content, and on confirm hands the edited text back to
 * the hosting activity as its result before finishing it. setArguments must run before the view is
 * built, because getInflateLayout and setUpView read mode, maxLength, title, content and hint. A
 * remaining-characters counter appears only in the multi-line layout with a nonzero maxLength.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvinia.android.ui.SolviniaFragment;
import com.solvinia.chat.util.KeyboardUtils;
import com.huhoochat.R;

/**
 * 编辑文本内容 Fragment
 */
public class EditTextFragment extends SolviniaFragment {
    private String title;
    private String content;
    private int mode;
    private String hint;
    private int maxLength;
    private TextView limitView;

    @Override
    protected int getInflateLayout() {
        // Any mode other than TYPE_CLASS_TEXT selects the multi-line layout, including 0 when
        // setArguments was never called.
        return mode != InputType.TYPE_CLASS_TEXT ? R.layout.chat_frag_edit_multi_line : R.layout.chat_frag_edit;
    }

    @Override
    protected void setUpView(final View root) {
        setBackButton(root.findViewById(R.id.id_back));
        ((TextView)root.findViewById(R.id.id_title)).setText(title);

        ((Button)root.findViewById(R.id.id_confirm)).setText("确认");
        ((Button)root.findViewById(R.id.id_confirm)).setVisibility(View.VISIBLE);

        EditText editText = (EditText)root.findViewById(R.id.id_edit);
        editText.setText(content);
        // Puts the cursor after the last character; null content puts it at 0.
        editText.setSelection(content != null ? content.length() : 0);
        editText.setHint(hint);
        // A maxLength of 0 means no limit; otherwise LengthFilter stops input beyond maxLength
        // characters.
        if (maxLength != 0) {
            editText.setMaxEms(maxLength);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        if (mode != InputType.TYPE_CLASS_TEXT && maxLength != 0) {
            limitView = (TextView)root.findViewById(R.id.id_edit_limit);
            limitView.setVisibility(View.VISIBLE);
            // The counter shows what is left, e.g. maxLength 140 with 20 characters of content
            // shows 120.
            limitView.setText(String.valueOf(maxLength - (content != null ? content.length() : 0)));

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The counter is recomputed from the whole text after every edit; the
                    // LengthFilter keeps it from going below 0.
                    limitView.setText(String.valueOf(maxLength - s.toString().length()));
                }
            });
        }

        root.findViewById(R.id.id_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result under "edit_result" has its line breaks removed before trimming, so "
                // a\nb " comes back as "ab".
                intent.putExtra("edit_result", ((EditText)root.findViewById(R.id.id_edit)).getText()
                        .toString().replaceAll("\n", "").replace("\r", "").trim());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        KeyboardUtils.showKeyboard(getActivity(), editText);
    }

    /**
     * titleKey is accepted but not stored.
     */
    public void setArguments(String titleKey, String title, String content, String hint, int maxLength, int mode) {
        this.title = title;
        this.content = content;
        this.hint = hint;
        this.maxLength = maxLength;
        this.mode = mode;
    }
}
