/*
 * Email field validator: non-empty input must match Android's EMAIL_ADDRESS pattern, with separate
 * resource messages for empty and malformed input.
 */
package com.firebase.ui.auth.util.ui.e;

import android.util.Patterns;

import androidx.annotation.RestrictTo;

import com.google.android.material.textfield.TextInputLayout;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class b extends a {
    public b(TextInputLayout textInputLayout) {
        super(textInputLayout);
        this.b = textInputLayout.getResources().getString(2131886393);
        // Setting c makes the base check catch null or empty input first, so the matcher below
        // never receives null.
        this.c = this.a.getResources().getString(2131886395);
    }

    @Override
    protected boolean a(CharSequence charSequence) {
        return Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
    }
}
