package com.lantelio.aadhaarbridge.util.view.text;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK's input field for the Aadhaar number and the OTP: gives the text without spaces and
 * tells a listener, once, when that text reaches a length.
 */
public class CustomEditText extends EditText {

    private InputCompleteListener listener;
    private int length;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null && getRawText().length() >= length) {
                    InputCompleteListener done = listener;
                    listener = null;
                    done.onInputComplete();
                }
            }
        });
    }

    /**
     * The entered text without spaces; never null.
     */
    public String getRawText() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    /**
     * Arms the listener for one call, made when the raw text reaches the length.
     */
    public void setTextEntered(InputCompleteListener listener, int length) {
        this.listener = listener;
        this.length = length;
    }

    public interface InputCompleteListener {
        void onInputComplete();
    }
}
