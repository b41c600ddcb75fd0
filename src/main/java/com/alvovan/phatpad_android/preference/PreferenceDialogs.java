/*
 * Builds the preference dialogs: a one-field editor for a dictionary word, a multi-field editor
 * for an autocorrector entry, and a language picker. The two editors only construct an
 * AlertDialog.Builder, and their results go back through WordEditListener together with the
 * caller's row position. The language picker shares static state with LanguageSelectListener.
 * languageNames and languageValues are read lazily from two resource arrays in the same order.
 * loadLanguageSettings must run before selectedLanguage is read, because it recomputes the index
 * of the stored language code on each call.
 */
package com.alvovan.phatpad_android.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

public final class PreferenceDialogs {
    // flag icons for language selection dialog
    public static final int[] flagIcons = new int[] {
            R.drawable.flag_da,
            R.drawable.flag_de,
            R.drawable.flag_en_uk,
            R.drawable.flag_en,
            R.drawable.flag_es,
            R.drawable.flag_fr,
            R.drawable.flag_it,
            R.drawable.flag_nl,
            R.drawable.flag_nb,
            R.drawable.flag_pt_br,
            R.drawable.flag_pt_pt,
            R.drawable.flag_sv,
            R.drawable.flag_fi
    };

    // language names for language selection dialog
    public static CharSequence[] languageNames;
    // language codes for language selection dialog
    static CharSequence[] languageValues;

    // selected language index
    public static int selectedLanguage;

    /**
     * Returns a builder that has not been shown; the caller creates and shows it. The keyboard Go
     * action and the OK button both report the field's current text and the given position, and a
     * null listener turns both into no-ops.
     */
    public static AlertDialog.Builder createEditWordDialog(Context context, int titleId,
            CharSequence oldWord, final WordEditListener listener, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle(titleId);
        View v = inflater.inflate(R.layout.edit_dictionary_word_dialog, null);
        final EditText text = (EditText) v.findViewById(R.id.user_dictionary_word);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Go is consumed only when a listener exists; any other action returns false and
                // falls through to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_GO && listener != null) {
                    listener.onWordEdited(text.getText(), position);
                    return true;
                }
                return false;
            }
        });

        text.setText(oldWord);

        d.setView(v);
        d.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.onWordEdited(text.getText(), position);
                }
            }
        });
        // Cancel never reaches the listener, so the word keeps its old value.
        d.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        return d;
    }

    /**
     * Builds an editor for one autocorrector entry. OK hands the listener an edited copy of oldWord,
     * so Cancel, or an edit the listener refuses, leaves the entry untouched.
     */
    public static AlertDialog.Builder createEditAutocorrectorDialog(Context context, int titleId,
            final FlaggedEntry oldWord, final WordEditListener listener, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle(titleId);
        View v = inflater.inflate(R.layout.edit_autcorrector_word_dialog, null);
        final EditText wordFrom = (EditText) v.findViewById(R.id.word_from_edittext);
        final EditText wordTo = (EditText) v.findViewById(R.id.word_to_edittext);
        final CheckBox replaceAlways = (CheckBox) v.findViewById(R.id.check_always_replace_edittext);
        final CheckBox ignoreCase = (CheckBox) v.findViewById(R.id.check_ignore_case_checkbox);
        final CheckBox noSuggest = (CheckBox) v.findViewById(R.id.check_disabled_checkbox);

        // Title and summary are parsed as HTML, so the fields show rendered text; on OK,
        // getText().toString() stores that rendered plain text rather than the original markup.
        wordFrom.setText(Html.fromHtml(oldWord.getTitle()));
        wordTo.setText(Html.fromHtml(oldWord.getSummary()));
        // Checkbox mapping on load: replaceAlways reads flag two, ignoreCase reads flag one and
        // noSuggest reads flag four.
        replaceAlways.setChecked(oldWord.isFlagTwo());
        ignoreCase.setChecked(oldWord.isFlagOne());
        noSuggest.setChecked(oldWord.isFlagFour());

        d.setView(v);

        d.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // update properties
                FlaggedEntry newWord = new FlaggedEntry();
                // newWord starts as a copy of oldWord via copyFrom, and the form then overwrites
                // title, summary and flags, so the listener gets a separate object.
                newWord.copyFrom(oldWord);
                newWord.setTitle(wordFrom.getText().toString());
                newWord.setSummary(wordTo.getText().toString());
                // Flags are passed in the order replaceAlways, ignoreCase, noSuggest, so any
                // change to the load mapping above must be matched here.
                newWord.setFlags(replaceAlways.isChecked(), ignoreCase.isChecked(), noSuggest.isChecked());

                if (listener != null) {
                    listener.onItemEdited(newWord, position);
                }
            }
        });
        d.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        return d;
    }

    // loads language names and codes and finds the index of the current language
    public static void loadLanguageSettings(Context context) {
        // The stored language is read on every call, so a change made elsewhere shows up the next
        // time the picker is built.
        String lang = HandWritingSettings.getLanguage(context);

        // Both arrays are loaded only while null, so later calls reuse the arrays from the first
        // load.
        if (languageNames == null) {
            languageNames = context.getResources().getTextArray(R.array.preference_main_settings_language_list);
        }
        if (languageValues == null) {
            languageValues = context.getResources().getTextArray(
                    R.array.preference_main_settings_language_list_values);
        }

        // Index 3 stays selected when no code matches the stored language, and also when none is
        // stored, because equalsIgnoreCase(null) is false.
        selectedLanguage = 3;

        // The search ignores case and the first match wins, so a stored code that differs from a
        // list entry only in letter case still selects that entry.
        for (int i = 0; i < languageValues.length; i++) {
            if (languageValues[i].toString().equalsIgnoreCase(lang)) {
                selectedLanguage = i;
                break;
            }
        }
    }

    /**
     * Builds but does not show the picker, attached to the window behind windowToken. Tapping an
     * item dismisses the dialog, and LanguageSelectListener looks up the code at that index in
     * languageValues, saves it in the settings and passes it to the SDK.
     */
    public static AlertDialog createLanguageDialog(final Context context, IBinder windowToken) {

        AlertDialog.Builder d = new AlertDialog.Builder(context);

        d.setCancelable(true);
        d.setIcon(R.drawable.sym_keyboard_done);
        // A null listener still lets Cancel close the dialog, because AlertDialog buttons dismiss
        // on click.
        d.setNegativeButton(android.R.string.cancel, null);

        // Must run before the adapter and the index below are used: getCount reads languageNames,
        // and selectedLanguage is passed as the checked item.
        loadLanguageSettings(context);

        // The keyboard bottom padding dimension is reused as the gap between each flag and its
        // label.
        final int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.keyboard_bottom_padding);
        final LayoutInflater inflater = LayoutInflater.from(context);

        d.setSingleChoiceItems(
                new ArrayAdapter(context, R.layout.simple_list_item_checked) {

                    @Override
                    public Object getItem(int position) {
                        return languageName(position);
                    }

                    @Override
                    public int getCount() {
                        return languageNames.length;
                    }

                    private String languageName(int position) {
                        return languageNames[position].toString();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // A recycled row is reused as it is; text, check state and flag are all
                        // reset below, so nothing from an earlier position survives.
                        CheckedTextView v = (CheckedTextView) convertView;
                        if (v == null) {
                            v = (CheckedTextView) inflater.inflate(R.layout.simple_list_item_checked,
                                    null, false);
                        }
                        v.setText(languageName(position));
                        v.setChecked(position == selectedLanguage);
                        v.setCompoundDrawablePadding(bottomPadding);
                        // flagIcons is indexed by the same position as languageNames, so both
                        // arrays must keep the same order and flagIcons needs at least as many
                        // entries.
                        v.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                                flagIcons[position]),
                                null, null, null);
                        return v;
                    }
                },
        selectedLanguage, new LanguageSelectListener(context));

        // Names are passed with the current index as the checked item, and the listener maps the
        // clicked index back to a code through languageValues, so names and codes must share their
        // order.
        d.setSingleChoiceItems(languageNames, selectedLanguage, new LanguageSelectListener(context));
        d.setTitle(R.string.preference_main_settings_language_summary);
        AlertDialog dialog = d.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The token ties the dialog to an existing window, and the attached-dialog type places it
        // over that window; showing it needs a valid token from a window that is on screen.
        lp.token = windowToken;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        // FLAG_ALT_FOCUSABLE_IM flips how the window interacts with the input method compared with
        // its focusable setting.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return dialog;
    }

}
