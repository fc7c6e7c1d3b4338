package com.firebase.ui.auth.util.ui.e;

import androidx.annotation.RestrictTo;

import com.google.android.material.textfield.TextInputLayout;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class a {
    /** Message shown when the input is rejected by {@link #a(CharSequence)}. */
    protected String b = "";
    protected TextInputLayout a;
    /** Message shown when the input is empty; if null, empty input is not treated specially. */
    protected String c;

    public a(TextInputLayout textInputLayout) {
        this.a = textInputLayout;
    }

    /**
     * Returns true only when a() accepts the input. With c set, null or empty input is rejected
     * with c before a() runs; with c null, a() receives it unchanged.
     */
    public boolean b(CharSequence charSequence) {
        if (this.c != null && (charSequence == null || charSequence.length() == 0)) {
            this.a.Q(this.c);
            return false;
        } else if (a(charSequence)) {
            this.a.Q("");
            return true;
        } else {
            this.a.Q(this.b);
            return false;
        }
    }

    // Implemented by the subclasses.
    protected boolean a(CharSequence charSequence) {
        throw null;
    }
}
