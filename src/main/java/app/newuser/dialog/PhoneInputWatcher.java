package app.newuser.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the number typed in the phone field as the fragment's phoneNumber, which the send and
 * submit clicks read.
 */
public class PhoneInputWatcher implements TextWatcher {
    public final BindMobileFragment fragment;

    public PhoneInputWatcher(BindMobileFragment fragment) {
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
        fragment.phoneNumber = s.toString();
    }
}
