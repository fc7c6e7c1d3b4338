/*
 * Minimum-length validator that rejects input shorter than d characters, with its error text taken
 * from a plural resource built from d.
 */
package com.firebase.ui.auth.util.ui.e;

import android.content.res.Resources;

import androidx.annotation.RestrictTo;

import com.google.android.material.textfield.TextInputLayout;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class d extends a {
    private int d;

    public d(TextInputLayout textInputLayout, int i) {
        super(textInputLayout);
        this.d = i;
        Resources resources = textInputLayout.getResources();
        // d both selects the plural form and fills the format argument.
        this.b = resources.getQuantityString(2131755010, this.d, Integer.valueOf(this.d));
    }

    @Override
    protected boolean a(CharSequence charSequence) {
        // c stays null in this class, so empty input reaches this check; with d 6, "abc" fails
        // because 3 < 6.
        return charSequence.length() >= this.d;
    }
}
