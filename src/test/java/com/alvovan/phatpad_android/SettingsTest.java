/*
 * Drives the settings screens from the drawing screen's options item down to the word-list
 * screens. Robolectric does not start activities, so each step reads the intent recorded on the
 * shadow and builds that activity from it with setup. Entries are tapped through their position in
 * the preference list, as a user tap would reach them, and dialogs are answered with the Screen
 * helpers. Results are read back from the places the screens write to: shared preferences, system
 * properties, static PhatPadSDKManager calls, the open document's attributes and files in
 * AppPaths.storageDir. List screens are reopened after each change, so what they show is read
 * fresh each time.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.preference.AboutActivity;
import com.alvovan.phatpad_android.preference.AutocorrectorDeleteListActivity;
import com.alvovan.phatpad_android.preference.AutocorrectorListActivity;
import com.alvovan.phatpad_android.preference.EmailSettingsActivity;
import com.alvovan.phatpad_android.preference.HandWritingSettings;
import com.alvovan.phatpad_android.preference.ImportFileDictionary;
import com.alvovan.phatpad_android.preference.ImportFileWordList;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.preference.SynchronizationSettings;
import com.alvovan.phatpad_android.preference.UserDataSettings;
import com.alvovan.phatpad_android.preference.UserDictionaryActivity;
import com.alvovan.phatpad_android.preference.UserDictionaryDeleteActivity;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The settings screens, from the drawing screen's options item down to the word lists. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /** The settings screen as the options item of the drawing screen starts it. */
    private static ActivityController<MainSettings> openSettings() {
        // The drawing screen must exist first, because the settings are reached through its menu.
        DrawingFragment fragment = Screen.freshInstall();
        Screen.menu(fragment, R.id.options);
        // The shadow records each started intent, and getNextStartedActivity takes it off that
        // record.
        Intent intent = shadowOf(fragment.getSherlockActivity()).getNextStartedActivity();
        assertEquals(MainSettings.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the preference hierarchy and its list exist.
        return Robolectric.buildActivity(MainSettings.class, intent).setup();
    }

    /** The user-data screen as the settings' entry opens it. */
    @SuppressWarnings("deprecation")
    private static UserDataSettings openUserData() {
        MainSettings settings = openSettings().get();
        // findPreference with the key string directly, not a resource.
        return follow(settings, settings.findPreference("user_data_settings"), UserDataSettings.class);
    }

    /** Taps the entry in the settings list, as PreferenceScreen passes a tap on to it. */
    @SuppressWarnings("deprecation")
    private static void tap(PreferenceActivity screen, Preference preference) {
        // The list adapter flattens the hierarchy, categories included, so a nested entry still
        // has one position here.
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity: the position belongs to this exact preference object.
            if (adapter.getItem(i) == preference) {
                // No view and id 0 are enough, since PreferenceScreen passes the click on by
                // position.
                list.performItemClick(null, i, 0);
                Screen.idle();
                return;
            }
        }
        // An entry that was removed or is hidden has no row, so tapping it fails the test here.
        throw new AssertionError("not listed: " + preference.getTitle());
    }

    /** Taps the entry and returns the activity it starts, set up. */
    @SuppressWarnings("deprecation")
    private static <T extends Activity> T follow(PreferenceActivity screen, Preference preference, Class<T> type) {
        // The tap must come first, since the started intent only exists after it.
        tap(screen, preference);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("deprecation")
    private static Preference titled(PreferenceActivity screen, int title) {
        // Looks the entry up by its shown title from a string resource, for entries found more
        // easily by title than by key.
        return find(screen.getPreferenceScreen(), screen.getString(title));
    }

    @SuppressWarnings("deprecation")
    private static Preference find(android.preference.PreferenceGroup group, String title) {
        // Depth first: a match at this level wins before any group below it is searched, and the
        // first match found is returned.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // String.valueOf turns a missing title into text, so equals never runs on null.
            if (title.equals(String.valueOf(preference.getTitle()))) {
                return preference;
            }
            if (preference instanceof android.preference.PreferenceGroup) {
                Preference found = find((android.preference.PreferenceGroup) preference, title);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no entry in the group or its subgroups has the title.
        return null;
    }

    /** The words the dictionary screen of the user-data screen lists. */
    private static List<String> userWords(UserDataSettings userData) {
        // Opens a new dictionary screen on each call, so the list shows the dictionary as it is
        // now.
        UserDictionaryActivity dictionary = follow(userData, titled(userData, R.string.pref_user_dictionary_edit), UserDictionaryActivity.class);
        ListAdapter adapter = ((ListView) dictionary.findViewById(R.id.user_dictionary_listview)).getAdapter();
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each word is taken from the item's toString.
            words.add(adapter.getItem(i).toString());
        }
        return words;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsOpenFromTheMenuWithoutTheEntriesTheCodeTakesOut() {
        MainSettings settings = openSettings().get();
        // A null lookup means the entry was taken out of the hierarchy, not just disabled.
        assertNull(settings.findPreference(settings.getString(R.string.preference_register_key)));
        assertNull(settings.findPreference("handwriting_preference"));
        assertNull(settings.findPreference(settings.getString(R.string.preference_erase_recognized_strokes_key)));
        // the grid belongs to each document and is switched from the drawing screen's menu
        assertNull(settings.findPreference(settings.getString(R.string.preference_horizontal_grid_key)));
        assertNull(settings.findPreference(settings.getString(R.string.preference_vertical_grid_key)));
        // The sync entry is still listed and starts its own screen.
        follow(settings, settings.findPreference("sync_settings"), SynchronizationSettings.class);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aboutShowsTheVersion() {
        MainSettings settings = openSettings().get();
        AboutActivity about = follow(settings, settings.findPreference("about_pref"), AboutActivity.class);
        // Only the end of the version line is checked, so any leading label text may change.
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().endsWith("1.0.0 build #1"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void emailSettingsAreKeptForTheNextVisit() {
        MainSettings settings = openSettings().get();
        tap(settings, settings.findPreference("email_settings"));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<EmailSettingsActivity> email = Robolectric.buildActivity(EmailSettingsActivity.class, intent).setup();
        ((EditText) email.get().findViewById(R.id.default_email_to_address)).setText("team@example.org");
        ((android.widget.CheckBox) email.get().findViewById(R.id.email_as_pdf)).setChecked(true);
        // Runs the activity's lifecycle to its end, after which the values must already be stored.
        email.pause().stop().destroy();

        // The file name and keys are the ones the email screen writes.
        SharedPreferences stored = settings.getSharedPreferences("EMAIL_SETTINGS", 0);
        assertEquals("team@example.org", stored.getString("DEFAULT_EMAIL_TO_ADDRESS", null));
        // The checkbox is stored as the string "true", not as a boolean.
        assertEquals("true", stored.getString("EMAIL_AS_PDF", null));
        // A new instance from the same intent must read the stored address back into its field.
        EmailSettingsActivity again = Robolectric.buildActivity(EmailSettingsActivity.class, intent).setup().get();
        assertEquals("team@example.org", ((EditText) again.findViewById(R.id.default_email_to_address)).getText().toString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void paperSizeChosenInTheSettingsResizesTheOpenDocument() {
        MainSettings settings = openSettings().get();
        ListPreference paper = (ListPreference) settings.findPreference(settings.getString(R.string.preference_paper_size_list_key));
        // setValue stores the id string without calling the preference's change listener, so the
        // summary and the resize must come from what reacts to the stored value.
        paper.setValue(String.valueOf(PaperSize.fromId(6).getId()));
        Screen.idle();
        assertEquals(PaperSize.fromId(6).getLabel(), paper.getSummary().toString());
        // The open document's size is read from the shared PadState's SDK manager, for width and
        // height both.
        assertEquals(PaperSize.fromId(6).getWidth(), PadState.getInstance().sdkManager.getFileAttributes().getPaperSize().getWidth());
        assertEquals(PaperSize.fromId(6).getHeight(), PadState.getInstance().sdkManager.getFileAttributes().getPaperSize().getHeight());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void sharingUserDataSetsItsFolderForTheRecognizer() {
        UserDataSettings userData = openUserData();
        CheckBoxPreference share = (CheckBoxPreference) userData.findPreference(userData.getString(R.string.preference_share_user_data_key));
        // Each tap toggles the checkbox: first on, then off.
        tap(userData, share);
        assertTrue(share.isChecked());
        // The default "" makes a property that was never set count as empty.
        assertFalse(System.getProperty("APP_USER_DATA", "").isEmpty());
        tap(userData, share);
        // Turning sharing off leaves the property as an empty string and does not clear it.
        assertEquals("", System.getProperty("APP_USER_DATA"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aWordAddedToTheUserDictionaryIsKeptAndExported() throws IOException {
        UserDataSettings userData = openUserData();
        UserDictionaryActivity dictionary = follow(userData, titled(userData, R.string.pref_user_dictionary_edit), UserDictionaryActivity.class);
        // Fires the options item as if chosen from the menu, which shows the add-word dialog.
        shadowOf(dictionary).clickMenuItem(R.id.add);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_dictionary_word)).setText("Quokka");
        Screen.confirm();

        // A freshly opened list shows the word, so it was stored and not only displayed.
        assertTrue(userWords(userData).contains("Quokka"));

        tap(userData, titled(userData, R.string.pref_user_dictionary_export));
        Screen.confirm();
        // Only .txt files count, and there must be exactly one, so the export is the only text
        // file in the folder.
        File[] exported = new File(AppPaths.storageDir).listFiles((dir, name) -> name.endsWith(".txt"));
        assertEquals(1, exported.length);
        assertTrue(new String(Files.readAllBytes(exported[0].toPath()), StandardCharsets.UTF_8).contains("Quokka"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void resettingTheUserDictionaryEmptiesIt() {
        UserDataSettings userData = openUserData();
        // The word is added straight through the SDK, so the reset is checked without the add
        // dialog.
        PhatPadSDKManager.addWordToUserDict("Wombat");
        tap(userData, titled(userData, R.string.pref_user_dictionary_reset));
        Screen.confirm();
        assertTrue(userWords(userData).isEmpty());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aWordPairAddedToTheAutocorrectorIsLearnedAndListed() {
        UserDataSettings userData = openUserData();
        AutocorrectorListActivity pairs = follow(userData, titled(userData, R.string.pref_autocorrector_edit), AutocorrectorListActivity.class);
        shadowOf(pairs).clickMenuItem(R.id.add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.word_from_edittext)).setText("teh");
        ((EditText) dialog.findViewById(R.id.word_to_edittext)).setText("the");
        Screen.confirm();

        AutocorrectorListActivity reopened = follow(userData, titled(userData, R.string.pref_autocorrector_edit), AutocorrectorListActivity.class);
        ListView list = (ListView) reopened.findViewById(R.id.autocorrector_listview);
        // -1 stays when no row holds the pair. Otherwise the last matching row is kept.
        int listed = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FlaggedEntry pair = (FlaggedEntry) list.getAdapter().getItem(i);
            listed = "teh".equals(pair.getTitle()) && "the".equals(pair.getSummary()) ? i : listed;
        }
        assertTrue(listed >= 0);

        // an edit that clears the source is refused and leaves the pair as it was
        list.performItemClick(null, listed, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.word_from_edittext)).setText("");
        Screen.confirm();
        // The same row still holds the old source, so the refused edit changed nothing.
        assertEquals("teh", ((FlaggedEntry) list.getAdapter().getItem(listed)).getTitle());
    }

    /** The distance from the top of the drawn page to its first horizontal grid line. */
    private static int firstGridLine(DrawingFragment fragment) {
        // The page as drawn, read pixel by pixel.
        Bitmap page = Screen.page(fragment);
        // Scans down column 1 and takes the pixel at (1, 1) as the background, which assumes no
        // grid line lies on row 1.
        for (int y = 2; y < page.getHeight(); y++) {
            // The first row whose colour differs gives the line's distance from the top. With a
            // spacing of 40 px that is row 40.
            if (page.getPixel(1, y) != page.getPixel(1, 1)) {
                return y;
            }
        }
        throw new AssertionError("no grid line drawn");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings("deprecation")
    public void gridLineSpacingSetInTheSettingsRedrawsThePageGrid() {
        MainSettings settings = openSettings().get();
        // The drawing fragment stays alive while settings are open, so its page can be measured
        // before and after.
        int before = firstGridLine(DrawingFragment.instance);
        tap(settings, settings.findPreference(settings.getString(R.string.preference_grid_line_spacing_key)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 60 on the bar is 80 px, twice the default spacing.
        ((SeekBar) dialog.findViewById(R.id.seek)).setProgress(60);
        Screen.confirm();
        // A 1 px tolerance for rounding in where the line is drawn.
        assertEquals(before * 2, firstGridLine(DrawingFragment.instance), 1);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void recognizerOptionsTickedInTheHandwritingScreenSetTheirFlags() {
        UserDataSettings userData = openUserData();
        HandWritingSettings handwriting = follow(userData, titled(userData, R.string.pref_handwriting), HandWritingSettings.class);
        // The separate-letters checkbox starts unticked, so this tap ticks it.
        tap(handwriting, handwriting.findPreference(handwriting.getString(R.string.preference_recognizer_separate_letters_key)));
        // Masking keeps only that bit, so flags set by other options do not affect the check.
        assertEquals(1, PhatPadSDKManager.getRecognizerFlags() & 1);
        // The add-space option is on by default, and its flag means no space.
        tap(handwriting, handwriting.findPreference(handwriting.getString(R.string.preference_recognizer_add_space_key)));
        assertEquals(16384, PhatPadSDKManager.getRecognizerFlags() & 16384);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aLanguageChosenInTheHandwritingScreenIsKeptAndShown() throws ReflectiveOperationException {
        UserDataSettings userData = openUserData();
        HandWritingSettings handwriting = follow(userData, titled(userData, R.string.pref_handwriting), HandWritingSettings.class);
        Preference language = handwriting.findPreference(handwriting.getString(R.string.preference_main_settings_language_key));
        // The list holds the focus the dialog attaches to; Robolectric reports focus only as set.
        shadowOf(handwriting).setCurrentFocus(handwriting.getListView());
        // The tap opens the language dialog, and Screen.choose then picks its second entry.
        tap(handwriting, language);
        Screen.choose(1);
        // Names and codes are parallel arrays: index 1 in one matches index 1 in the other.
        String[] names = handwriting.getResources().getStringArray(R.array.preference_main_settings_language_list);
        String[] codes = handwriting.getResources().getStringArray(R.array.preference_main_settings_language_list_values);
        assertEquals(names[1], language.getSummary().toString());
        // The chosen code is what the screen reports as stored.
        assertEquals(codes[1], HandWritingSettings.getLanguage(handwriting));
        // The SDK's language sits in a private static field, so it is read by reflection, with
        // get(null) because it is static.
        java.lang.reflect.Field sdkLanguage = PhatPadSDKManager.class.getDeclaredField("language");
        sdkLanguage.setAccessible(true);
        assertEquals(codes[1], sdkLanguage.get(null));
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(Activity screen, int listId, String text) {
        // Lets pending work fill the list before its rows are searched.
        Screen.idle();
        ListView list = (ListView) screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by their text through toString.
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                // Passes the row's own view, found by subtracting the first visible position, with
                // the position as id. A handler that works on the clicked view gets the row.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no row " + text);
    }

    /** The sources of the pairs the autocorrector screen lists. */
    private static List<String> pairSources(UserDataSettings userData) {
        AutocorrectorListActivity pairs = follow(userData, titled(userData, R.string.pref_autocorrector_edit), AutocorrectorListActivity.class);
        ListAdapter adapter = ((ListView) pairs.findViewById(R.id.autocorrector_listview)).getAdapter();
        List<String> sources = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only each pair's source word, its title, is collected.
            sources.add(((FlaggedEntry) adapter.getItem(i)).getTitle());
        }
        return sources;
    }

    @Test
    public void checkedUserWordsAreDeletedTogether() {
        // Makes AsyncTask work run at once on the calling thread, so loading and deleting finish
        // before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UserDataSettings userData = openUserData();
        PhatPadSDKManager.addWordToUserDict("Dingo");
        PhatPadSDKManager.addWordToUserDict("Koala");
        PhatPadSDKManager.addWordToUserDict("Emu");
        UserDictionaryDeleteActivity delete = follow(userData, titled(userData, R.string.pref_user_dictionary_delete), UserDictionaryDeleteActivity.class);
        tapRow(delete, R.id.user_dictionary_listview, "Dingo");
        tapRow(delete, R.id.user_dictionary_listview, "Koala");
        // Deletes the rows ticked so far, here Dingo and Koala.
        delete.findViewById(R.id.ok_btn).performClick();
        Screen.idle();
        // The delete screen closes itself once done.
        assertTrue(delete.isFinishing());
        List<String> kept = userWords(userData);
        assertFalse(kept.contains("Dingo"));
        assertFalse(kept.contains("Koala"));
        // A row left unticked survives.
        assertTrue(kept.contains("Emu"));
    }

    @Test
    public void onlyThePairsLeftCheckedAreDeleted() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UserDataSettings userData = openUserData();
        // Pairs are learned through the SDK directly, each with flag 0.
        PhatPadSDKManager.autocorrectorLearnWord("recieve", "receive", 0, false);
        PhatPadSDKManager.autocorrectorLearnWord("wierd", "weird", 0, false);
        AutocorrectorDeleteListActivity delete = follow(userData, titled(userData, R.string.pref_autocorrector_delete), AutocorrectorDeleteListActivity.class);
        // The row text is built the way the screen builds it, through FlaggedEntry's toString.
        String recieve = new FlaggedEntry("recieve", "receive", 0).toString();
        String wierd = new FlaggedEntry("wierd", "weird", 0).toString();
        tapRow(delete, R.id.autocorrector_listview, recieve);
        tapRow(delete, R.id.autocorrector_listview, wierd);
        // A second tap unticks wierd again, so only recieve is left ticked.
        tapRow(delete, R.id.autocorrector_listview, wierd);
        delete.findViewById(R.id.ok_btn).performClick();
        Screen.idle();
        assertTrue(delete.isFinishing());
        List<String> kept = pairSources(userData);
        assertFalse(kept.contains("recieve"));
        // The pair whose tick was taken back is kept.
        assertTrue(kept.contains("wierd"));
    }

    /** Writes the file into the app's storage, where the import screens look. */
    private static void store(String name, String text) throws IOException {
        // Makes the folder in case it does not exist yet. The write replaces any earlier file of
        // that name.
        new File(AppPaths.storageDir).mkdirs();
        Files.write(new File(AppPaths.storageDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Taps the file in the import screen and returns the title of the answer it shows. */
    private static String importFile(android.app.ListActivity explorer, String name) {
        ListAdapter files = explorer.getListAdapter();
        for (int i = 0; i < files.getCount(); i++) {
            // The import list's items are file names, compared as strings.
            if (name.equals(files.getItem(i))) {
                explorer.getListView().performItemClick(null, i, i);
                // Picking a file shows a dialog whose title gives the result.
                AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
                // The title is read before the dialog is answered.
                String title = shadowOf(answer).getTitle().toString();
                Screen.confirm();
                // Either way the file screen closes after the answer.
                assertTrue(explorer.isFinishing());
                return title;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    @Test
    public void aTextFileImportedFromTheStorageAddsItsWordsToTheUserDictionary() throws IOException {
        UserDataSettings userData = openUserData();
        // An upper-case ending must still be listed. The csv file is there to be left out.
        store("animals.TXT", "Platypus\nEchidna\n");
        store("list.csv", "a,b\n");
        ImportFileDictionary explorer = follow(userData, titled(userData, R.string.pref_user_dictionary_import), ImportFileDictionary.class);
        // only text files are listed, whatever the case of their ending
        ListAdapter files = explorer.getListAdapter();
        for (int i = 0; i < files.getCount(); i++) {
            String name = String.valueOf(files.getItem(i));
            assertTrue(name, name.toLowerCase(Locale.US).endsWith(".txt"));
        }
        // The title names the file in brackets.
        assertEquals("[animals.TXT] was imported", importFile(explorer, "animals.TXT"));
        List<String> words = userWords(userData);
        assertTrue(words.contains("Platypus"));
        assertTrue(words.contains("Echidna"));
    }

    @Test
    public void aWordListImportedFromTheStorageAddsItsPairs() throws IOException {
        UserDataSettings userData = openUserData();
        // One line: source, target, flag.
        store("pairs.csv", "acheive,achieve,0\n");
        ImportFileWordList explorer = follow(userData, titled(userData, R.string.pref_autocorrector_import), ImportFileWordList.class);
        assertEquals("[pairs.csv] was imported", importFile(explorer, "pairs.csv"));
        assertTrue(pairSources(userData).contains("acheive"));
    }

    @Test
    public void aFileThatHoldsNoPairsIsRefusedAsAnInvalidFormat() throws IOException {
        UserDataSettings userData = openUserData();
        // One valid line and one bad line, yet the whole file is refused and even the valid pair
        // is not learned.
        store("notes.csv", "occured,occurred,0\nno pair on this line\n");
        ImportFileWordList explorer = follow(userData, titled(userData, R.string.pref_autocorrector_import), ImportFileWordList.class);
        assertEquals("Invalid file format", importFile(explorer, "notes.csv"));
        assertFalse(pairSources(userData).contains("occured"));
    }

    @Test
    public void theWordListIsExportedToTheStorage() throws IOException {
        UserDataSettings userData = openUserData();
        PhatPadSDKManager.autocorrectorLearnWord("seperate", "separate", 0, false);
        // A source with a comma and a target with quotes, so the export must escape both for the
        // file to import again.
        PhatPadSDKManager.autocorrectorLearnWord("a,b", "say \"hi\"", 1, false);
        tap(userData, titled(userData, R.string.pref_autocorrector_export));
        Screen.confirm();
        // The export always writes this fixed name in the storage folder.
        File exported = new File(AppPaths.storageDir, "PhatPadAutoCorrector.csv");
        assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("seperate,separate"));

        // The exported file imports again, a pair that holds a comma and quotes with it.
        tap(userData, titled(userData, R.string.pref_autocorrector_reset));
        Screen.confirm();
        ImportFileWordList explorer = follow(userData, titled(userData, R.string.pref_autocorrector_import), ImportFileWordList.class);
        assertEquals("[PhatPadAutoCorrector.csv] was imported", importFile(explorer, "PhatPadAutoCorrector.csv"));
        // The comma survives the round trip inside the source word.
        assertTrue(pairSources(userData).contains("a,b"));
    }

    @Test
    public void resettingTheAutocorrectorEmptiesItsWordList() {
        UserDataSettings userData = openUserData();
        PhatPadSDKManager.autocorrectorLearnWord("tommorow", "tomorrow", 0, false);
        tap(userData, titled(userData, R.string.pref_autocorrector_reset));
        Screen.confirm();
        // A fresh pair list is empty after the reset.
        assertTrue(pairSources(userData).isEmpty());
    }
}
