package com.obmevan.simpleaccountbook.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an amount field: keeps at most integerDigits digits before the point and decimalDigits
 * after it, and shows the whole part with grouping commas ("1,234.50"). After each change the
 * listeners hear whether the field is empty and get its text, commas included.
 */
public class EditTextUtil implements TextWatcher {

    private final int integerDigits, decimalDigits;
    private OnEmptyListener onEmptyListener;
    private OnBeforeAfterChangedListener onBeforeAfterChangedListener;
    /**
     * True while afterTextChanged rewrites the text, so the rewrite is not handled again.
     */
    private boolean formatting;

    public EditTextUtil(EditText editText, int integerDigits, int decimalDigits) {
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
        editText.addTextChangedListener(this);
    }

    public void setOnEmptyListener(OnEmptyListener onEmptyListener) {
        this.onEmptyListener = onEmptyListener;
    }

    public void setOnBeforeAfterChangedListener(OnBeforeAfterChangedListener listener) {
        this.onBeforeAfterChangedListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        String formatted = format(text.replace(",", ""));
        if (!formatted.equals(text)) {
            // The cursor stays after the same number of non-comma characters.
            int cursor = Selection.getSelectionEnd(s);
            int kept = 0;
            for (int i = 0; i < cursor && i < text.length(); i++) {
                if (text.charAt(i) != ',') kept++;
            }
            int pos = 0;
            while (pos < formatted.length() && kept > 0) {
                if (formatted.charAt(pos) != ',') kept--;
                pos++;
            }
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            Selection.setSelection(s, pos);
        }
        if (onEmptyListener != null) {
            if (s.length() == 0) {
                onEmptyListener.onEmpty();
            } else {
                onEmptyListener.onNoEmpty();
            }
        }
        if (onBeforeAfterChangedListener != null) {
            onBeforeAfterChangedListener.onBeforeAfterChanged(s.toString());
        }
    }

    /**
     * Cuts the digits to the limits and puts a comma before every third digit of the whole part,
     * counted from the point.
     */
    private String format(String raw) {
        int point = raw.indexOf('.');
        String integer = point >= 0 ? raw.substring(0, point) : raw;
        if (integer.length() > integerDigits) {
            integer = integer.substring(0, integerDigits);
        }
        StringBuilder sb = new StringBuilder(integer);
        for (int i = integer.length() - 3; i > 0; i -= 3) {
            sb.insert(i, ',');
        }
        if (point >= 0) {
            String decimal = raw.substring(point + 1).replace(".", "");
            if (decimal.length() > decimalDigits) {
                decimal = decimal.substring(0, decimalDigits);
            }
            sb.append('.').append(decimal);
        }
        return sb.toString();
    }

    public interface OnEmptyListener {
        void onEmpty();

        void onNoEmpty();
    }

    public interface OnBeforeAfterChangedListener {
        /**
         * @param editable the field's text after the change
         */
        void onBeforeAfterChanged(String editable);
    }
}
