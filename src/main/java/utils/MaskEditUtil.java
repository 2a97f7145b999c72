package utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks such as "###.###.###-##", where each "#" stands for one typed character and every
 * other character is put in by the mask.
 */
public class MaskEditUtil {

    /**
     * Formats the field as it is typed. Deleting leaves the text as it is, so mask characters can
     * be erased too.
     */
    public static TextWatcher mask(final EditText editText, final String mask) {
        return new TextWatcher() {
            boolean isUpdating;
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }
                String str = unmask(s.toString());
                if (str.length() <= old.length()) {
                    old = str;
                    return;
                }
                String masked = mask(str, mask);
                // What the field holds: keys beyond the mask are dropped, so the next key is new.
                old = unmask(masked);
                isUpdating = true;
                editText.setText(masked);
                editText.setSelection(editText.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * mask("11987654321", "(##)#####-#####") gives "(11)98765-4321". Characters beyond the mask
     * are dropped.
     */
    public static String mask(String value, String mask) {
        String str = unmask(value);
        StringBuilder masked = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i >= str.length()) {
                break;
            }
            if (m == '#') {
                masked.append(str.charAt(i));
                i++;
            } else {
                masked.append(m);
            }
        }
        return masked.toString();
    }

    /**
     * The value without the mask characters: "123.456.789-09" gives "12345678909".
     */
    public static String unmask(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("[.\\-/():\\s]", "");
    }
}
