/*
 * Robolectric tests that start the app through its launch Intent, press buttons on Start and build
 * each Intent it fires into CoffeeCup or Setting, as a user moving between screens would. The
 * start field holds Start's controller: press launches it on first use, pauses it while another
 * screen is built, and leave resumes it after that screen is destroyed. Static fields of Start and
 * CoffeeCup and the "Pref" preferences carry state between screens, so setUp resets the statics
 * and some tests seed preferences before the first press. The first tests follow user flows; the
 * later ones check saved-flag parsing, the history ring and the text-size conversion.
 */
package js.android.coffeecup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app from Start as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Number of texts in one full round: reading TOTAL texts gives TOTAL distinct ones and the
     * counter ends at "< 18 / 18 >".
     */
    private static final int TOTAL = 18;
    /**
     * Null until launch runs; press and leave both use it, so every screen a test opens goes back
     * to this same Start instance.
     */
    private ActivityController<Start> start;

    /**
     * Sets the mode a fresh run starts in, so a favourites view or a position left by an earlier
     * test does not leak into the next one.
     */
    @Before
    public void setUp() {
        // Static fields outlive one test.
        Start.modeView = Start.MODE_VIEW_NEW;
        Start.favExist = false;
        CoffeeCup.ind_last = -1;
        CoffeeCup.numCat_last = -1;
    }

    // --- helpers ---

    private SharedPreferences pref() {
        // The preferences file the activities read and write; tests seed it before pressing a
        // button and read it back after leaving.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Pref", Context.MODE_PRIVATE);
    }

    /** Starts the launcher activity the way the phone's launcher asks for it. */
    private Start launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launcher activity, so the assertion fails if the
        // manifest stops naming Start as the launcher.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Start.class.getName(), main.getComponent().getClassName());
        // setup() drives create, start, resume and makes the activity visible, as a real launch
        // would.
        start = Robolectric.buildActivity(Start.class, main).setup();
        return start.get();
    }

    /** Presses a button on Start and opens the activity it asks for. */
    private <T extends Activity> ActivityController<T> press(int button, Class<T> type) {
        if (start == null) launch();
        start.get().findViewById(button).performClick();
        // Robolectric records the Intent rather than starting the activity, so the test builds the
        // target from that Intent and it sees the same extras.
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Start is paused first, as it is on a phone when the new screen covers it.
        start.pause();
        return Robolectric.buildActivity(type, next).setup();
    }

    private CoffeeCup read() {
        return press(R.id.button_cup, CoffeeCup.class).get();
    }

    /** Presses the button that closes an activity; it ends as the phone ends it, Start comes back. */
    private void leave(ActivityController<?> screen, int button) {
        screen.get().findViewById(button).performClick();
        // The button must itself call finish(); the lifecycle calls below only play out what the
        // system does next.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Resuming Start lets its resume code refresh views, such as enabling the favourites
        // button once a favourite exists.
        start.resume();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first line of the text shown, which tells the texts apart. */
    private static String shown(Activity a) {
        // The counter sits at the end of the message, so only the first line tells one text from
        // another.
        return text(a, R.id.textMessage).split("\n")[0];
    }

    private static void assertCounter(Activity a, int n, int total) {
        // Passes the whole message as the failure text; for the first of 18 the ending must be "<
        // 1 / 18 >".
        assertTrue(text(a, R.id.textMessage), text(a, R.id.textMessage).endsWith("< " + n + " / " + total + " >"));
    }

    private static int nameColour(Activity a) {
        // Holds only while the reader sets the name's background as a plain colour.
        return ((ColorDrawable) a.findViewById(R.id.textName).getBackground()).getColor();
    }

    private static int colour(Activity a, int id) {
        return a.getResources().getColor(id);
    }

    private static void next(Activity a) {
        a.findViewById(R.id.button_next).performClick();
    }

    /** The text shown and those that Next brings, count in all. */
    private static List<String> readOn(Activity a, int count) {
        // Includes the text already shown, so a count of 3 presses Next twice.
        List<String> texts = new ArrayList<>(List.of(shown(a)));
        while (texts.size() < count) {
            next(a);
            texts.add(shown(a));
        }
        return texts;
    }

    /** Opens the context menu with the Note button and returns its list. */
    private static ListView menu(Activity a) {
        a.findViewById(R.id.button_note).performClick();
        // The Note button opens an AlertDialog, so the newest dialog is the menu just opened.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(list.getAdapter().getItem(i).toString());
        return titles;
    }

    private static void choose(Activity a, int title) {
        ListView list = menu(a);
        // Matches by the localized title, so a missing entry fails with that title instead of
        // clicking a wrong row.
        int i = titles(list).indexOf(a.getString(title));
        assertTrue(a.getString(title), i >= 0);
        // Fires the dialog's item listener at that position; no row view is needed.
        list.performItemClick(null, i, 0);
    }

    private void saveFlags(String... flags) {
        SharedPreferences.Editor ed = pref().edit();
        for (int i = 0; i < flags.length; i++)
            ed.putString("currentBrowsed" + i, flags[i]);
        // commit() writes at once, so the reader sees the flags when it is built.
        ed.commit();
    }

    // --- what a user does ---

    @Test
    public void startMenuOpensEachScreen() {
        // With no favourite saved, Start keeps the favourites button disabled.
        assertFalse(launch().findViewById(R.id.button_fav).isEnabled());
        ActivityController<CoffeeCup> reader = press(R.id.button_cup, CoffeeCup.class);
        assertEquals(Start.MODE_VIEW_NEW, Start.modeView);
        choose(reader.get(), R.string.to_fav);
        leave(reader, R.id.button_menu);
        // Marking one favourite is enough to enable the button once Start resumes.
        assertTrue(start.get().findViewById(R.id.button_fav).isEnabled());
        leave(press(R.id.button_fav, CoffeeCup.class), R.id.button_menu);
        assertEquals(Start.MODE_VIEW_FAV, Start.modeView);
        leave(press(R.id.button_set, Setting.class), R.id.button_exit);
        // Start's own exit button finishes the launcher activity.
        start.get().findViewById(R.id.button_exit).performClick();
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void readerShowsEachTextOncePerRound() {
        CoffeeCup reader = read();
        List<String> heroes = List.of(reader.getResources().getStringArray(R.array.listOfHeroes));
        String name = text(reader, R.id.textName);
        // The name is shown as a space, a hero from listOfHeroes, then a colon.
        assertTrue(name, name.startsWith(" ") && name.endsWith(":")
                && heroes.contains(name.substring(1, name.length() - 1)));
        assertCounter(reader, 1, TOTAL);
        // A set of the TOTAL texts keeps all TOTAL, so no text repeats within a round.
        assertEquals(TOTAL, Set.copyOf(readOn(reader, TOTAL)).size());
        assertCounter(reader, TOTAL, TOTAL);
        assertEquals(0, ShadowToast.shownToastCount());
        // Next after the last text starts a new round: the counter goes back to 1 and the habitue
        // toast appears.
        next(reader);
        assertEquals(reader.getString(R.string.habitue), ShadowToast.getTextOfLatestToast());
        assertCounter(reader, 1, TOTAL);
        // The habitue toast shows only after the first round.
        for (int n = 0; n < TOTAL; n++)
            next(reader);
        assertCounter(reader, 1, TOTAL);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void contextMenuListsWhatApplies() {
        CoffeeCup reader = read();
        // The first text has no history, so Back is absent.
        assertEquals(List.of("Add to favourites", "Copy"), titles(menu(reader)));
        next(reader);
        // A long press on the name opens the same menu as the Note button.
        reader.findViewById(R.id.textName).performLongClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(List.of("Add to favourites", "Copy", "Back"), titles(list));
        choose(reader, R.string.to_fav);
        // Once the text is a favourite, the first entry turns into its removal.
        assertEquals(List.of("Remove from favourites", "Copy", "Back"), titles(menu(reader)));
    }

    @Test
    public void favouritesMarkAndUnmark() {
        CoffeeCup reader = read();
        choose(reader, R.string.to_fav);
        // Dark green marks a favourite and black a plain text.
        assertEquals(colour(reader, R.color.darkgreen), nameColour(reader));
        assertTrue(Start.favExist);
        choose(reader, R.string.from_fav);
        assertEquals(colour(reader, android.R.color.black), nameColour(reader));
        assertFalse(Start.favExist);
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        CoffeeCup reader = read();
        choose(reader, R.string.copy);
        ClipboardManager clipboard = reader.getSystemService(ClipboardManager.class);
        // numCat and ind select the shown text in the static texts array.
        assertEquals(CoffeeCup.texts[reader.numCat][reader.ind],
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backStepsThroughHistory() {
        CoffeeCup reader = read();
        // Reads three texts, so history holds texts 0, 1 and 2.
        List<String> texts = readOn(reader, 3);
        choose(reader, R.string.back);
        assertEquals(texts.get(1), shown(reader));
        // Grey marks a text reached through history, and the counter follows it back to 2.
        assertEquals(colour(reader, R.color.grey), nameColour(reader));
        assertCounter(reader, 2, TOTAL);
        choose(reader, R.string.back);
        assertEquals(texts.get(0), shown(reader));
        // At the oldest entry Back leaves the menu.
        assertFalse(titles(menu(reader)).contains("Back"));
        next(reader);
        next(reader);
        // Next first replays history forward; back at the newest text the name turns black again.
        assertEquals(texts.get(2), shown(reader));
        assertEquals(colour(reader, android.R.color.black), nameColour(reader));
        next(reader);
        // Only after history is used up does Next bring a new text, the fourth of the round.
        assertFalse(texts.contains(shown(reader)));
        assertCounter(reader, 4, TOTAL);
    }

    @Test
    public void favouritesViewShowsFavouritesOnly() {
        ActivityController<CoffeeCup> reader = press(R.id.button_cup, CoffeeCup.class);
        choose(reader.get(), R.string.to_fav);
        String favourite = shown(reader.get());
        next(reader.get());
        leave(reader, R.id.button_menu);
        ActivityController<CoffeeCup> favourites = press(R.id.button_fav, CoffeeCup.class);
        assertEquals(favourite, shown(favourites.get()));
        assertCounter(favourites.get(), 1, 1);
        // With one favourite there is nothing to move to, so Next is disabled and the counter
        // reads 1 of 1.
        assertFalse(favourites.get().findViewById(R.id.button_next).isEnabled());
        assertEquals(List.of("Remove from favourites", "Copy"), titles(menu(favourites.get())));
        choose(favourites.get(), R.string.from_fav);
        leave(favourites, R.id.button_menu);
        // Removing the last favourite disables Start's button again.
        assertFalse(start.get().findViewById(R.id.button_fav).isEnabled());
    }

    @Test
    public void emptyFavouritesViewSaysSoAndCloses() {
        // The saved favExist can say so while no text is a favourite any more.
        pref().edit().putBoolean("favExist", true).commit();
        // Opening the empty favourites view shows a toast and the reader finishes itself at once.
        CoffeeCup favourites = press(R.id.button_fav, CoffeeCup.class).get();
        assertEquals(favourites.getString(R.string.favorit_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void menuClosesTheReader() {
        leave(press(R.id.button_cup, CoffeeCup.class), R.id.button_menu);
    }

    @Test
    public void seekBarSetsTheReadersTextSize() {
        ActivityController<Setting> setting = press(R.id.button_set, Setting.class);
        // 18sp gives 18 px here: 1.334 times that by default, at most twice that.
        assertEquals("Text size: 24", text(setting.get(), R.id.textSize));
        SeekBar bar = setting.get().findViewById(R.id.seekBar1);
        // The bar spans half-pixel steps from 10 up to 36: 52 steps, and progress 40 gives 10 + 40
        // / 2 = 30.
        assertEquals((36 - 10) * 2, bar.getMax());
        bar.setProgress(40);
        assertEquals("Text size: 30", text(setting.get(), R.id.textSize));
        leave(setting, R.id.button_exit);
        // The reader picks up the size that Setting saved on leaving.
        assertEquals(30f, ((TextView) read().findViewById(R.id.textMessage)).getTextSize(), 0f);
    }

    @Test
    public void progressIsKeptOnReopenAndTurn() {
        ActivityController<CoffeeCup> reader = press(R.id.button_cup, CoffeeCup.class);
        String first = shown(reader.get());
        next(reader.get());
        String second = shown(reader.get());
        choose(reader.get(), R.string.to_fav);
        leave(reader, R.id.button_menu);

        reader = press(R.id.button_cup, CoffeeCup.class);
        // Reopening restores the shown text, the counter and the favourite colour.
        assertEquals(second, shown(reader.get()));
        assertCounter(reader.get(), 2, TOTAL);
        assertEquals(colour(reader.get(), R.color.darkgreen), nameColour(reader.get()));
        choose(reader.get(), R.string.back);
        // History survives the reopen: Back still reaches the first text.
        assertEquals(first, shown(reader.get()));

        next(reader.get());
        next(reader.get());
        String third = shown(reader.get());
        // Adds the landscape qualifier so configurationChange turns the screen.
        RuntimeEnvironment.setQualifiers("+land");
        reader.configurationChange();
        assertEquals(third, shown(reader.get()));
        // After the turn the reader keeps the third text and its counter.
        assertCounter(reader.get(), 3, TOTAL);
    }

    // --- the rules these rest on ---

    @Test
    public void savedFlagDigitsAreReadBack() {
        // A digit outside 0 to 7 resets to 0: unseen, no favourite. Every other text was seen.
        saveFlags("92", "22", "22", "22", "22", "22", "22", "22", "22");
        ActivityController<CoffeeCup> first = press(R.id.button_cup, CoffeeCup.class);
        // Only the first text of gr1 is unseen after the reset, so it is shown, and as the last
        // unseen text the counter reads 18.
        assertEquals(first.get().getResources().getStringArray(R.array.gr1)[0], shown(first.get()));
        assertCounter(first.get(), TOTAL, TOTAL);
        leave(first, R.id.button_menu);
        // Leaving writes the flags back, with the reset digit now marked as read.
        assertEquals("22", pref().getString("currentBrowsed0", ""));

        // A string shorter than its array means texts were added: after a full round only those
        // are new, and the round goes on without the habitue toast.
        saveFlags("00", "00", "00", "0", "00", "00", "00", "00", "00");
        // With allBrowsed set and no saved position, the reader has to pick the next text from the
        // flags alone.
        pref().edit().putBoolean("allBrowsed", true).remove("curCat").remove("curInd").commit();
        CoffeeCup reader = read();
        // The short fourth string leaves gr4's second text without a flag, so it counts as new and
        // is shown.
        assertEquals(reader.getResources().getStringArray(R.array.gr4)[1], shown(reader));
        assertCounter(reader, TOTAL, TOTAL);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void historyRingKeepsTheLastTen() {
        CoffeeCup reader = read();
        List<String> texts = readOn(reader, 12);
        // Nine Back steps go from text 11 down to text 2, so the ring holds ten entries: texts 2
        // to 11.
        for (int i = 11; i > 2; i--) {
            choose(reader, R.string.back);
            assertEquals(texts.get(i - 1), shown(reader));
        }
        // Text 1 fell out of the ring, so Back is gone after ten entries.
        assertFalse(titles(menu(reader)).contains("Back"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textSizeIsConvertedFromDpAndClamped() {
        // At density 2, 18sp is 36 px, so the largest size is 72 px.
        Object[][] cases = {{"textSize", 20f, 40.5f}, {"textSize", 100f, 72f}, {"textSizePixel", 3f, 10f}};
        for (Object[] c : cases) {
            // Each screen reads the saved size on its own, and saves it on leaving.
            pref().edit().clear().putFloat((String) c[0], (Float) c[1]).commit();
            ActivityController<Setting> setting = press(R.id.button_set, Setting.class);
            // Setting shows whole pixels, so 40.5 is displayed as 40.
            assertEquals("Text size: " + (int) (float) c[2], text(setting.get(), R.id.textSize));
            leave(setting, R.id.button_exit);
            // Setting saved its own value on leaving, so the case is seeded again before the
            // reader reads it.
            pref().edit().clear().putFloat((String) c[0], (Float) c[1]).commit();
            ActivityController<CoffeeCup> reader = press(R.id.button_cup, CoffeeCup.class);
            assertEquals((Float) c[2], ((TextView) reader.get().findViewById(R.id.textMessage)).getTextSize(), 0f);
            leave(reader, R.id.button_menu);
        }
    }
}
