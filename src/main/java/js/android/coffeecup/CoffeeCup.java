/*
 * Shows one text at a time from categories loaded from string-array resources, picks unseen
 * entries at random, and lets the user mark favourites, copy a text and step back through recent
 * picks. Each entry carries a small bit-flag value in flags. onCreate rebuilds these values from
 * digit strings in the "Pref" shared preferences, NewText chooses and renders an entry and marks
 * it seen, and onPause writes the digits and the navigation state back. Start.modeView switches
 * between the normal view and a favourites-only view by changing mask and eta, which changes what
 * check_new_ind treats as new.
 */
package js.android.coffeecup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Random;

/**
 * The activity handles its own buttons in onClick. The static fields texts, flags, textSize and
 * the last position live outside any one instance, so they carry over when the activity is
 * recreated in the same process.
 */
public class CoffeeCup extends Activity implements View.OnClickListener {

	// Flags of each text, by hero and index; see check_new_ind.
	static int[][] flags = null;
	/**
	 * All three generators are created together on the first random pick in NewText, each seeded
	 * from the current time. They supply separate streams for the whole pool, for the category and
	 * for the index.
	 */
	Random generator_all = null;
	Random generator_cat = null;
	Random generator_ind = null;
	static final String ALL_BROWSED = "allBrowsed";
	/**
	 * This is the number of slots in the back-history ring.
	 */
	final int countBack = 10;
	/**
	 * Set in onRetainNonConfigurationInstance and read back in onCreate, so a recreated activity
	 * reopens the same entry.
	 */
	static int ind_last = -1;
	static int numCat_last = -1;
	/**
	 * History slots encode an entry as category * countGroupMax + index. Category 2, index 17 is
	 * stored as 2017, and / and % by 1000 give back 2 and 17. The round trip holds only for
	 * indices below 1000.
	 */
	final int countGroupMax = 1000;

	int[] backList = new int[countBack];
	/**
	 * numBack is the slot of the newest pick and starts at the last slot, so the first push wraps
	 * it to 0. curBack is the current position within the history, and endBack is the number of
	 * filled slots; both are capped at countBack.
	 */
	int numBack = countBack - 1;
	int curBack = 0;
	int endBack = 0;
	/**
	 * While true, NewText replays slots from backList instead of picking. It then neither marks
	 * nor counts entries and paints the name bar grey.
	 */
	boolean modeBack = false;

	Button mButNext;
	Button mButNote;
	Button mButMenu;
	TextView tV;
	static int countOfHeroes;
	int[] bound;
	/**
	 * totalCountFav is the favourite count taken at load or at the last reset and is shown in the
	 * favourites footer. new_totalCountFav is the live count changed by the context menu, and it
	 * is copied into totalCountFav when everything has been seen.
	 */
	int totalCount = 0;
	int totalCountFav = 0;
	int new_totalCountFav = 0;
	/**
	 * Counts entries per category that are not new. In the favourites view, non-favourites also
	 * count, so a category is used up once all its favourites are seen.
	 */
	int[] catCountBrowsed;
	int[] catCountFav;
	int browCount = 0;
	boolean allBrowsed = false;
	boolean[] catEnabled;
	int ind;
	int numCat;

	/**
	 * fav is the favourite bit. mask and eta are set in onCreate according to the view mode.
	 */
	int mask = 0, eta = 0, fav = 1;

	static float textSize;
	static String[][] texts = null;

	/**
	 * A fresh object is returned on a configuration change. It matters only as a non-null value
	 * for getLastNonConfigurationInstance.
	 */
	Object myData = null;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
		// Only one of the two favourite items shows, depending on the current entry. With no valid
		// current entry, both keep their inflated visibility.
		if (check_cor_ind(numCat, ind)) {
			menu.findItem(R.id.to_fav).setVisible(
					!check_fav_ind(numCat, ind));
			menu.findItem(R.id.from_fav).setVisible(
					check_fav_ind(numCat, ind));
		}
		// Back needs at least one earlier slot (curBack above 1) and is offered only in the normal
		// view.
		menu.findItem(R.id.back).setVisible(
				curBack > 1 && Start.modeView != Start.MODE_VIEW_FAV);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.to_fav:
			if (check_cor_ind(numCat, ind)) {
				// Adding sets bit 1, raises the live and per-category counts, refreshes
				// Start.favExist and paints the name bar dark green.
				flags[numCat][ind] = flags[numCat][ind] | fav;
				new_totalCountFav++;
				Start.favExist = new_totalCountFav > 0;
				if (Start.modeView == Start.MODE_VIEW_FAV) {
					findViewById(R.id.button_next)
							.setEnabled(Start.favExist);
				}
				catCountFav[numCat]++;
				((TextView) findViewById(R.id.textName))
						.setBackgroundColor(getResources().getColor(
								R.color.darkgreen));
			}
			return true;
		case R.id.from_fav:
			if (check_cor_ind(numCat, ind)) {
				// Removing clears bit 1 and reverses each step of the add branch.
				flags[numCat][ind] = flags[numCat][ind] & (~fav);
				new_totalCountFav--;
				Start.favExist = new_totalCountFav > 0;
				if (Start.modeView == Start.MODE_VIEW_FAV) {
					findViewById(R.id.button_next)
							.setEnabled(Start.favExist);
				}
				catCountFav[numCat]--;
				((TextView) findViewById(R.id.textName))
						.setBackgroundColor(getResources().getColor(
								android.R.color.black));
			}
			return true;
		case R.id.copy:
			if (check_cor_ind(numCat, ind)) {
				String str = texts[numCat][ind];
				if (Start.modeView == Start.MODE_VIEW_FAV) {
					findViewById(R.id.button_next)
							.setEnabled(Start.favExist);
				}
				ClipboardManager clipboard = (ClipboardManager) this
						.getSystemService(CLIPBOARD_SERVICE);
				// Uses the legacy android.text.ClipboardManager, which takes plain text.
				clipboard.setText(str);
			}
			return true;
		case R.id.back:
			if (curBack > 0) {
				modeBack = true;
				// Stepping back lowers curBack, and NewText, called with null data and first
				// false, goes straight to its modeBack branch.
				curBack--;
				NewText(null, false, 0, 0);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Storing the position in statics lets the next instance see non-null data and reopen the
		// same entry instead of drawing a random one.
		myData = new Object();
		ind_last = ind;
		numCat_last = numCat;
		return myData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// hide title bar, init defaults
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coffeecup);
		Resources res = getResources();
		TextView mTextValue = (TextView) findViewById(R.id.textName);
		SharedPreferences sPref = getSharedPreferences("Pref",
				MODE_PRIVATE);
		// The upper size limit is twice the layout's default text size.
		Start.maxTextSize = (int) (2 * mTextValue.getTextSize());
		// textSizePixel holds pixels. A value found only under textSize is scaled by density and
		// gets 0.5 added, so 12 at density 2 becomes 24.5. With neither key present, the size
		// defaults to 1.334 times the layout size, and then it is clamped.
		textSize = sPref.getFloat("textSizePixel", 0);
		if (textSize == 0) {
			textSize = sPref.getFloat("textSize", 0);
			if (textSize != 0) {
				DisplayMetrics metrics = getApplicationContext()
						.getResources().getDisplayMetrics();
				textSize = textSize * metrics.density + 0.5f;
			} else {
				textSize = 1.334f * mTextValue.getTextSize();
			}
		}
		if (textSize < Start.minTextSize)
			textSize = Start.minTextSize;
		if (textSize > Start.maxTextSize)
			textSize = Start.maxTextSize;
		countOfHeroes = (res.getStringArray(R.array.listOfHeroes)).length; // ОДНО число
		// texts is static, so resources are read only on the first creation or when the first
		// category came out empty. Categories 0..8 map to fixed arrays, and countOfHeroes is cut
		// to 9 if more names are listed.
		if (texts == null || texts[0].length == 0) {
			texts = new String[countOfHeroes][];
			for (int hero = 0;hero < countOfHeroes;hero++) {
				if (hero == 0) {
					texts[hero] = res.getStringArray(R.array.gr1);
				} else
				if (hero == 1) {
					texts[hero] = res.getStringArray(R.array.gr2);
				} else
				if (hero == 2) {
					texts[hero] = res.getStringArray(R.array.gr3);
				} else
				if (hero == 3) {
					texts[hero] = res.getStringArray(R.array.gr4);
				} else
				if (hero == 4) {
					texts[hero] = res.getStringArray(R.array.gr5);
				} else
				if (hero == 5) {
					texts[hero] = res.getStringArray(R.array.gr6);
				} else
				if (hero == 6) {
					texts[hero] = res.getStringArray(R.array.gr7);
				} else
				if (hero == 7) {
					texts[hero] = res.getStringArray(R.array.gr9);
				} else
				if (hero == 8) {
					texts[hero] = res.getStringArray(R.array.gr10);
				} else {
					countOfHeroes = hero; // всего постоянных новелл
					break;
				}
			}
		}
		mButNext = (Button) findViewById(R.id.button_next);
		mButNext.setOnClickListener(this);
		mButNote = (Button) findViewById(R.id.button_note);
		mButNote.setOnClickListener(this);
		mButMenu = (Button) findViewById(R.id.button_menu);
		mButMenu.setOnClickListener(this);
		tV = (TextView) findViewById(R.id.textMessage);
		tV.setMovementMethod(new ScrollingMovementMethod());
		registerForContextMenu(findViewById(R.id.textName));
		// Flags and counters are rebuilt on every creation, and every category is enabled.
		flags = new int[countOfHeroes][];
		catCountBrowsed = new int[countOfHeroes];
		catCountFav = new int[countOfHeroes];
		catEnabled = new boolean[countOfHeroes];
		String[] saved = new String[countOfHeroes];
		bound = new int[countOfHeroes];
		allBrowsed = sPref.getBoolean(ALL_BROWSED, false);
		for (int i = 0; i < countOfHeroes; i++) {
			catCountBrowsed[i] = 0;
			catCountFav[i] = 0;
			bound[i] = 0;
			catEnabled[i] = true;
		}
		// Back history is restored only for the normal view; the favourites view starts from the
		// field defaults.
		if (Start.modeView != Start.MODE_VIEW_FAV) {
			for (int i = 0; i < countBack; i++)
				backList[i] = sPref.getInt("CatIndBack" + i, -1001);
			numBack = sPref.getInt("numBack", countBack - 1);
			curBack = sPref.getInt("curBack", 0);
			endBack = sPref.getInt("endBack", 0);
			modeBack = sPref.getBoolean("modeBack", false);
		}
		// The favourites view tracks "seen" in bit 4 and needs bit 1 set for an entry to count as
		// new. The normal view tracks bit 2 and ignores bit 1.
		if (Start.modeView == Start.MODE_VIEW_FAV) {
			mask = 4;
			eta = fav;
		} else {
			mask = 2;
			eta = 0;
		}
		// Set when a stored digit string is shorter than its category, that is, when entries were
		// added to the resources since the last save.
		boolean added = false;
		for (int i = 0; i < countOfHeroes; i++)
			if (catEnabled[i]) {
				flags[i] = new int[texts[i].length];
				totalCount += flags[i].length;
				// bound[i] is the running total of entries in categories 0..i. With lengths 5 and
				// 3, bound is {5, 8}, and in NewText nr = 6 falls in category 1 at index 6 - 5 =
				// 1.
				bound[i] = totalCount;
				// Each category's flags are stored as one digit per entry.
				saved[i] = sPref
						.getString("currentBrowsed" + i, "");
				if (saved[i].length() < flags[i].length)
					added = true;
			}
		// With no entries at all, a toast is shown and the activity finishes.
		if (totalCount == 0) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.sorry), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// The launcher icon is inserted at index 0 of the toast layout, before its text. A text
			// toast has no layout (getView() is null) on Android 11 and later for targets 30 and up.
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageWorld = new ImageView(getApplicationContext());
			imageWorld.setImageResource(R.drawable.ic_launcher);
			if (toastView != null)
				toastView.addView(imageWorld, 0);
			toast.show();
			finish();
		}
		for (int i = 0; i < countOfHeroes; i++) {
			int len_saved = saved[i].length();
			for (int j = 0; j < flags[i].length; j++) {
				if (j < len_saved) {
					// The digits "035" give flags 0, 3 and 5. Missing trailing entries start at 0,
					// and values outside 0..7 are reset to 0.
					flags[i][j] = saved[i].charAt(j) - '0';
					// If everything had already been seen, the stored entries are marked seen
					// again so only the added entries beyond the stored length come up as new.
					// allBrowsed is then cleared below.
					if (added && allBrowsed)
						flags[i][j] = flags[i][j] | 0x02;
				} else {
					flags[i][j] = 0;
				}
				if (flags[i][j] > 7 || flags[i][j] < 0)
					flags[i][j] = 0;
				// In the favourites view, browCount counts favourites already seen in that view.
				if (check_fav_ind(i, j)) {
					catCountFav[i]++;
					if (Start.modeView == Start.MODE_VIEW_FAV && !check_new_ind(i, j))
						browCount++;
				}

				// Non-new entries count as browsed, and so do non-favourites in the favourites
				// view, since they can never be new there.
				if ((!check_new_ind(i, j))) {
					 catCountBrowsed[i]++;
				} else {
					if (Start.modeView == Start.MODE_VIEW_FAV && !check_fav_ind(i, j)) {
						catCountBrowsed[i]++;	
					 }									
				}
			}
			totalCountFav += catCountFav[i];
			// In the normal view, browCount is the sum of the per-category browsed counts.
			if (Start.modeView != Start.MODE_VIEW_FAV)
				browCount += catCountBrowsed[i];
		}
		new_totalCountFav = totalCountFav;
		Start.favExist = new_totalCountFav > 0;
		// The favourites view with no favourites shows a toast and finishes.
		if (Start.modeView == Start.MODE_VIEW_FAV && totalCountFav < 1) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.favorit_empty), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageWorld = new ImageView(getApplicationContext());
			imageWorld.setImageResource(R.drawable.ic_launcher);
			if (toastView != null)
				toastView.addView(imageWorld, 0);
			toast.show();
			finish();
		} else {
			if (added)
				allBrowsed = false;
			// Non-null only after a configuration change, in which case NewText reuses ind_last
			// and numCat_last.
			Object data = getLastNonConfigurationInstance();
			NewText(data, true, ind_last, numCat_last);
		}
	}

	boolean check_new_ind(int cat, int in) {
		// Bit flags per entry: 1 = favourite, 2 = seen in the normal view, 4 = seen in the
		// favourites view (Start.MODE_VIEW_FAV), so valid values are 0..7. An entry is "new" when its
		// mask bit is clear and its eta bit matches. With mask 4 and eta 1, a value of 1 is new (1 & 5 ==
		// 1), but 5 is not, and 4 is not because it is no favourite.
		return ((flags[cat][in] & (mask + eta)) == eta);
	}

	boolean check_fav_ind(int cat, int in) {
		return ((flags[cat][in] & fav) == fav);
	}

	/**
	 * Sets the current view's seen bit (2 or 4); demark_ind clears it.
	 */
	void mark_ind(int cat, int in) {
		flags[cat][in] = flags[cat][in] | mask;
	}

	void demark_ind(int cat, int in) {
		flags[cat][in] = flags[cat][in] & (~mask);
	}

	/**
	 * Bounds-checks a position against flags, so negative values such as the -1 "none" markers
	 * fail.
	 */
	static boolean check_cor_ind(int cat, int in) {
		return !(cat < 0 || in < 0 || cat >= flags.length || in >= flags[cat].length);
	}

	// инициализация или смена экрана
	void NewText(Object data, boolean first, int _ind, int _numCat) {
		// Both fields start at -1 so that every path below either sets a valid position or leaves
		// "none".
		ind = -1;
		numCat = -1;

		if (data != null && check_cor_ind(_numCat, _ind)) {
			numCat = _numCat;
			ind = _ind;
		} else {
			if (modeBack && Start.modeView != Start.MODE_VIEW_FAV) {
				// With 4 entries in slots 0..3, numBack is 3 and endBack is 4. After one step
				// back, curBack is 3 and slot (3 + 3) % 4 = 2 is read, the entry before the
				// newest.
				int nn = (numBack + curBack) % endBack;
				numCat = backList[nn] / countGroupMax;
				ind = backList[nn] % countGroupMax;
			} else {
				// On first display, the last position is restored from preferences. In the
				// favourites view it is kept only if it is still a favourite.
				if (first) {
					SharedPreferences sPref = getSharedPreferences(
							"Pref", MODE_PRIVATE);
					if (Start.modeView == Start.MODE_VIEW_FAV) {
						numCat = sPref.getInt("curCatFav", -1);
						ind = sPref.getInt("curIndFav", -1);
						if (!(check_cor_ind(numCat, ind) && check_fav_ind(
								numCat, ind))) {
							ind = -1;
							numCat = -1;
						}
					} else {
						numCat = sPref.getInt("curCat", -1);
						ind = sPref.getInt("curInd", -1);

					}
				}
			}
		}
		// Any position still invalid here leads to a fresh random pick.
		if (!check_cor_ind(numCat, ind) || numCat >= countOfHeroes || !catEnabled[numCat] || ind >= flags[numCat].length) {
			// выбираем случайный еще не использованный элемент
			numCat = -1;
			ind = -1;
			if (generator_all == null) {
				generator_all = new Random(new Date().getTime());
				generator_cat = new Random(new Date().getTime());
				generator_ind = new Random(new Date().getTime());
			}
			if (Start.modeView != Start.MODE_VIEW_FAV) {
				// Up to 20 uniform draws over all entries, mapped to a category through bound, so
				// larger categories are drawn more often. A draw that lands on a seen entry just
				// ends that attempt.
				for (int i = 0; i < 20; i++) {// сколько попыток
					int nr = generator_all.nextInt(totalCount);
					for (int hero = 0; hero < countOfHeroes; hero++) {
						if (nr < bound[hero]) {
							int in = nr;
							if (hero > 0) {
								in = nr - bound[hero - 1];
							}
							if (check_new_ind(hero, in) && catEnabled[hero]) {
								numCat = hero;
								ind = in;
							}
							break;
						}
					}
					if (check_cor_ind(numCat, ind))
						break;
				}
			}
			// As a fallback, categories are scanned from a random start with wrap-around. With 3
			// categories and nc = 2, the order is 2, 0, 1, and the first one with unbrowsed
			// entries is taken.
			if (numCat == -1) {
				// выбираем случайно категорию, из числа непросмотренных
				// в ней можно, конечно, усложнить
				int nc = generator_cat
						.nextInt(countOfHeroes);
				for (int i = nc; i < countOfHeroes + nc; i++) {
					int k = i % countOfHeroes;
					if (catEnabled[k]
							&& (catCountBrowsed[k] < flags[k].length)) {
						numCat = k;
						break;
					}
				}
				// No category has anything left. The counts and the current view's seen bits are
				// reset for every entry, and the "habitue" toast appears in the normal view only
				// while allBrowsed is still false.
				if (numCat == -1) {
					if (Start.modeView != Start.MODE_VIEW_FAV && !allBrowsed) {
						Toast toast = Toast
								.makeText(getApplicationContext(),
										getResources().getString(
												R.string.habitue),
										Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						LinearLayout toastView = (LinearLayout) toast
								.getView();
						ImageView imageWorld = new ImageView(
								getApplicationContext());
						imageWorld
								.setImageResource(R.drawable.ic_launcher);
						if (toastView != null)
							toastView.addView(imageWorld, 0);
						toast.show();
					}
					// все просмотрены, надо сбросить demark_ind
					for (int i = 0; i < countOfHeroes; i++) {
						if (Start.modeView == Start.MODE_VIEW_FAV) {
							catCountBrowsed[i] = flags[i].length - catCountFav[i];
						} else
							catCountBrowsed[i] = 0;
						browCount = 0;
						for (int j = 0; j < flags[i].length; j++)
							demark_ind(i, j);
					}
					// The reset round picks up favourites added or removed since load.
					totalCountFav = new_totalCountFav;
					if (Start.modeView == Start.MODE_VIEW_FAV && totalCountFav < 1) {
						// избранного не осталось, выходим
						finish();

					} else {
						if (!allBrowsed && ((Start.modeView != Start.MODE_VIEW_FAV)))
							allBrowsed = true;
						// The first enabled category is taken; in the favourites view it must also
						// hold at least one favourite.
						for (int i = 0; i < countOfHeroes; i++) {
							if (catEnabled[i]
									&& ((Start.modeView == Start.MODE_VIEW_FAV && catCountFav[i] > 0) || (Start.modeView != Start.MODE_VIEW_FAV))) {
								numCat = i;
								break;
							}
						}					
					}
				}
			}
			// если до этого не нашли категорию, то numCat == -1 и ind == -1
			if (numCat != -1 && ind == -1) {// категория определена
				// выбираем случайно в ней элемент
				int in = 0;
				// Five random tries within the category, then a wrapping scan from the last tried
				// index. With length 4 and a last try of 3, the scan order is 3, 0, 1, 2.
				for (int i = 0; i < 5; i++) {// сколько попыток
					in = generator_ind.nextInt(flags[numCat].length);
					if (check_new_ind(numCat, in)) {
						ind = in;
						break;
					}
				}
				if (ind == -1) {
					for (int i = in; i < flags[numCat].length + in; i++) {
						int k = i % flags[numCat].length;
						if (check_new_ind(numCat, k)) {
							ind = k;
							break;
						}
					}
				}
			}
		}
		if (check_cor_ind(numCat, ind)) {
			if ((Start.modeView != Start.MODE_VIEW_FAV)) {
				if (!modeBack) {
					// In the normal view, a pick is pushed onto the ring when it is new or when
					// the history is empty. A restored, already seen entry is therefore not pushed
					// again.
					if (check_new_ind(numCat, ind) || curBack == 0) {
						numBack++;
						if (numBack >= countBack) numBack = 0;
						backList[numBack] = numCat * countGroupMax
								+ ind;
						if (curBack < countBack) {
							curBack++;
							endBack = curBack;
						}						
					}
				} else if (curBack == endBack) {
					// Reaching the newest slot ends back mode, so the next click picks a new
					// entry.
					modeBack = false;
				}
			}
			// Only fresh picks outside back mode are marked seen and counted.
			if (!modeBack && check_new_ind(numCat, ind)) {
				catCountBrowsed[numCat]++;
				browCount++;
				mark_ind(numCat, ind);
			}
		}
		if (check_cor_ind(numCat, ind)) {
			String NameHero = getResources().getStringArray(
					R.array.listOfHeroes)[numCat];
			String str = texts[numCat][ind];
			// In back mode, the footer number drops by the steps behind the newest pick. With
			// browCount 12, endBack 10 and curBack 7, it shows 9. A result at or below 0 has
			// totalCount added to it.
			int browCountForView = browCount - (endBack - curBack);
			int totalCountForView = totalCount;
			if (browCountForView <= 0)
				browCountForView = browCountForView + totalCountForView;
			if (Start.modeView == Start.MODE_VIEW_FAV) {
				browCountForView = browCount;
				totalCountForView = totalCountFav;
			}
			((TextView) findViewById(R.id.textName)).setText(" " + NameHero
					+ ":");
			setTitle(NameHero);
			if (check_fav_ind(numCat, ind)) {
				((TextView) findViewById(R.id.textName))
						.setBackgroundColor(getResources().getColor(
								R.color.darkgreen));
			} else {
				if (modeBack) {
					((TextView) findViewById(R.id.textName))
							.setBackgroundColor(getResources().getColor(
									R.color.grey));
				} else {
					((TextView) findViewById(R.id.textName))
							.setBackgroundColor(getResources().getColor(
									android.R.color.black));
				}
			}
			// Next is disabled when there is at most one entry to show.
			findViewById(R.id.button_next).setEnabled(
					totalCountForView > 1);
			tV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// pl approximates the text area in square pixels, and w = sqrt(3·pl) gives a box three
			// times wider than tall. With 100 characters at 20 px, pl is 40000, w is 346 and the
			// height is about 116. If the display height minus the 50 px margin is smaller, the
			// box is widened so it fits.
			double pl = str.length() * textSize * textSize;
			double w = (int) Math.sqrt(3 * pl);
			int bottomMargin = 50;
			int topMargin = 0;
			Display display = getWindowManager().getDefaultDisplay();
			if (display.getHeight() - topMargin - bottomMargin < pl
					/ w) {
				w = pl / (display.getHeight() - topMargin - bottomMargin);
			}
			// 1.5 * textSize matches the left padding textSize plus the right padding textSize / 2
			// set below.
			w = w + 1.5 * textSize;
			if (w >= display.getWidth()) {
				w = display.getWidth();
			}
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextSize(textSize);
			StringBuilder sTemp = new StringBuilder("");
			// The footer is right-aligned by prefixing spaces: the free width divided by the width
			// of one space gives their count.
			String podval = "< " + browCountForView + " / " + totalCountForView + " >";
			int co = (int) ((w - 1.5 * textSize - mPaint
					.measureText(podval))/mPaint.measureText(" "));
			for (int i = 0; i < co; i++)
				sTemp.append(' ');
			// A closing part that starts with a blank line and "(" is right-aligned the same way.
			// It is measured from the blank line to the end, excluding the last character, and the
			// same padding goes before every such occurrence.
			int begSub = str.indexOf("\n\n(");
			if(begSub != -1) {
				int co1 = (int) ((w - 1.5*textSize - mPaint.measureText(str, begSub, str.length() - 1))/mPaint.measureText(" "));
				StringBuilder sTemp2 = new StringBuilder("");
				for (int i = 0; i < co1; i++)
					sTemp2.append(' ');
				str = str.replace("\n\n(", "\n\n" + sTemp2.toString() + "(");
			}
			str = str + "\n\n" + sTemp.toString() + podval;
			LinearLayout ll1 = (LinearLayout) findViewById(R.id.linearLayout1);
			ll1.setPadding(0, topMargin, 0, bottomMargin);
			tV.setText(str);
			tV.scrollTo(0, 0);
			tV.setPadding((int) (textSize), (int) (textSize),
					(int) (textSize / 2), (int) (textSize / 2));
			tV.setWidth((int) w);
		}
	}// end of NewText

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public final void onClick(View v) {
		if (v == mButMenu) {
			finish();
		} else if (v == mButNote) {
			openContextMenu(findViewById(R.id.textName));
		} else {
			// In back mode, Next moves one slot forward, and NewText reads that slot; otherwise
			// NewText picks a new entry.
			if (modeBack && Start.modeView != Start.MODE_VIEW_FAV) {
				if (curBack < countBack)
					curBack++;
			}
			NewText(null, false, 0, 0);
		}
	}

	@Override
	public void onPause() {
		SharedPreferences sPref = getSharedPreferences("Pref",
				MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		for (int i = 0; i < countOfHeroes; i++)
			if (catEnabled[i]) {
				// Flags are written as one digit per entry, so {0, 3, 5} becomes "035", the form
				// that onCreate reads back.
				char[] digits = new char[flags[i].length];
				for (int j = 0; j < flags[i].length; j++) {
					digits[j] = (char) (flags[i][j] + '0');
				}
				ed.putString(
						"currentBrowsed" + i, new String(digits));
				ed.commit();
			}
		if (Start.modeView == Start.MODE_VIEW_FAV) {
			ed.putInt("curCatFav", numCat);
			ed.putInt("curIndFav", ind);
		} else {
			for (int i = 0; i < countBack; i++)
				ed.putInt("CatIndBack" + i, backList[i]);
			ed.putInt("numBack", numBack);
			ed.putInt("curBack", curBack);
			ed.putInt("endBack", endBack);
			ed.putBoolean("modeBack", modeBack);
			// The saved normal-view position is the newest slot, not the one shown during back
			// mode. An unset slot of -1001 decodes to -1 and -1, which fails check_cor_ind on the
			// next start and leads to a random pick.
			ed.putInt("curCat", backList[numBack]
					/ countGroupMax);
			ed.putInt("curInd", backList[numBack] % countGroupMax);
		}
		ed.putBoolean(ALL_BROWSED, allBrowsed);
		ed.putBoolean("favExist", Start.favExist);
		ed.putFloat("textSizePixel", textSize);
		ed.commit();
		super.onPause();
	}
}
