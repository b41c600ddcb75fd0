/*
 * Input filter for text fields that rejects inserted text containing anything other than letters,
 * digits or '-'.
 */
package com.alvovan.phatpad_android.paper;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts only letters, digits and '-'.
 */
public final class NameInputFilter implements InputFilter
{
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        CharSequence result = source;
        for (int i = start; i < end; i++)
        {
            final char c = source.charAt(i);
            if (!(c == '-' || Character.isLetterOrDigit(c)))
            {
                // An empty result drops the whole inserted chunk, not just the bad character; for
                // example, pasting "a b" inserts nothing.
                result = "";
                break;
            }
        }

        return result;
    }
}
