/*
 * Required-field validator that rejects null or empty input and shows the message passed in.
 */
package com.firebase.ui.auth.util.ui.e;

import androidx.annotation.RestrictTo;

import com.google.android.material.textfield.TextInputLayout;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class e extends a {
    public e(TextInputLayout textInputLayout, String str) {
        super(textInputLayout);
        this.b = str;
    }

    @Override
    protected boolean a(CharSequence charSequence) {
        // c is never set, so empty input is judged here and shows str rather than a separate
        // empty-input message.
        return charSequence != null && charSequence.length() > 0;
    }
}
