/*
 * Callbacks for the edit dialogs: plain words go to onWordEdited, autocorrector entries to
 * onItemEdited.
 */
package com.alvovan.phatpad_android.preference;

import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

public interface WordEditListener {

    void onWordEdited(CharSequence newWord, int position);

    void onItemEdited(FlaggedEntry itemToEdit, int position);
}
