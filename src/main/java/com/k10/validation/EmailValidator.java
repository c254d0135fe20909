package com.k10.validation;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

import java.util.regex.Pattern;

/**
 * Checks e-mail addresses. As an AutoCompleteTextView.Validator it checks recipient text such as
 * "Jane Doe &lt;jane@example.com&gt;, bob@example.org".
 */
public class EmailValidator implements AutoCompleteTextView.Validator {

    /**
     * local-part@domain: the local part is a dot-atom, the domain is one or more labels (a single
     * label such as "localhost" included) or an IPv4 literal in brackets.
     */
    private static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*"
            + "@"
            + "(([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*"
            + "|\\[[0-9]{1,3}(\\.[0-9]{1,3}){3}\\])");

    /**
     * True for a bare address such as "jane@example.com"; surrounding blanks are ignored.
     */
    public static boolean isValidEmail(String email) {
        return email != null && EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True when the text holds at least one address and every address in it is valid.
     */
    @Override
    public boolean isValid(CharSequence text) {
        if (text == null) {
            return false;
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        if (tokens.length == 0) {
            return false;
        }
        for (Rfc822Token token : tokens) {
            if (!isValidEmail(token.getAddress())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Invalid text is left as typed, so the user can correct it; sending checks the addresses
     * again.
     */
    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return invalidText;
    }
}
