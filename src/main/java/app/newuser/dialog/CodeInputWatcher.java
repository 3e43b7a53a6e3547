package app.newuser.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the code typed in the code field as the fragment's verificationCode, which the submit
 * click reads.
 */
public class CodeInputWatcher implements TextWatcher {
    public final BindMobileFragment fragment;

    public CodeInputWatcher(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.verificationCode = s.toString();
    }
}
