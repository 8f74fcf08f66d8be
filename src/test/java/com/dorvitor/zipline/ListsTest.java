/*
 * Covers HomeActivity's three drawer lists, My Ziplines, Favourites and History, against the
 * Harness server. Each test signs in a new user, makes ziplines with generate, opens a list with
 * open and reads its rows with codes, then clicks row buttons. It checks toasts, dialogs, started
 * intents and the server's data. Several tests end with leave, which switches to About while a
 * reply is still pending, so that the reply reaches a fragment no longer shown. serveMaps installs
 * a JVM-wide https handler for map images, and lateMap holds AsyncTask downloads in a list to
 * finish them in reverse order. generate, open and codes also serve EditorTest.
 */
package com.dorvitor.zipline;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitor.zipline.activity.FavZiplinesFragment;
import com.dorvitor.zipline.activity.HistoryCustomAdapter;
import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.UserHistoryCustomAdapter;
import com.dorvitor.zipline.classes.PrefUtil;

import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Ziplines, Favourites and History: the drawer's three lists. */
public class ListsTest extends Harness {

    @Test
    public void myZiplinesFiltersCopiesSharesNavigatesAndDeletes() throws Exception {
        HomeActivity home = signIn("Lister");
        String home1 = generate(home, "Home", "30.05");
        String work = generate(home, "Work", "30.06");
        ListView list = open(home, R.id.my_ziplines);
        // Rows come in creation order.
        assertEquals(Arrays.asList(home1, work), codes(list));

        ((EditText) home.findViewById(R.id.searcher)).setText(work.toLowerCase());
        assertEquals(Arrays.asList(work), codes(list));
        View row = list.getChildAt(0);
        // The title shows the name upper-cased: "Work" becomes "WORK".
        assertEquals("WORK", ((TextView) row.findViewById(R.id.zpTitle_Textview)).getText().toString());

        row.findViewById(R.id.card_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text begins with "GDA Code: " followed by the code, and a toast confirms the
        // copy.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("GDA Code: " + work));
        assertEquals(home.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.card_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Share goes through a chooser, and its wrapped EXTRA_INTENT carries the same text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("GDA Code: " + work));
        row.findViewById(R.id.card_nav).performClick();
        // Navigation uses the zipline's latitude 30.06 and the fixed longitude 31.2 from generate.
        assertEquals("http://maps.google.com/maps?daddr=30.06,31.2",
                shadowOf(home).getNextStartedActivity().getDataString());

        // On My Ziplines this button deletes, after a confirmation that names the code.
        row.findViewById(R.id.card_fav).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains(work));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(home.getString(R.string.ziplinedeleted), ShadowToast.getTextOfLatestToast());
        // The lower-case filter is still in the searcher, yet the remaining row is listed, so the
        // list reloaded after a delete is not filtered by it.
        assertEquals(Arrays.asList(home1), codes(list));

        list.getChildAt(0).findViewById(R.id.card_fav).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the last row hides the list and shows the empty view.
        assertEmpty(list);
    }

    @Test
    public void favouritesListAndUnfavourite() throws Exception {
        HomeActivity home = signIn("Faver");
        String uid = new PrefUtil(home).getUserId();
        String a = generate(home, "Alpha", "31.05");
        String b = generate(home, "Beta", "31.06");
        // userAction "1" adds a favourite; a gets the name "Mum" and b an empty name.
        call("doUserFav", "userid", uid, "userAction", "1", "ziplineCode", a, "favname", "Mum");
        call("doUserFav", "userid", uid, "userAction", "1", "ziplineCode", b, "favname", "");
        ListView list = open(home, R.id.favoirte_ziplines_menu_item);
        assertEquals(Arrays.asList(a, b), codes(list));
        // A non-empty favourite name replaces the zipline's name as the title, and a selected
        // button marks a favourite.
        assertEquals("Mum", ((TextView) list.getChildAt(0).findViewById(R.id.zpTitle_Textview)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.card_fav).isSelected());

        // On Favourites the button removes the favourite at once, with no dialog, and the reply's
        // toast follows.
        list.getChildAt(0).findViewById(R.id.card_fav).performClick();
        idle();
        assertEquals(home.getString(R.string.favupdated), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(b), codes(list));
        list.getChildAt(0).findViewById(R.id.card_fav).performClick();
        idle();
        assertEmpty(list);

        // A reply carrying one zipline, as a search gives it, is listed alone.
        ((FavZiplinesFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame))
                .processFinish("RetrieveUserFavZiplines", call("getZiplineDetails", "zipline", a).toString());
        assertEquals(Arrays.asList(a), codes(list));
        // With a deleted on the server, the next unfavourite fails, and the row must stay listed.
        call("deleteUserZipline", "userid", uid, "ziplineCode", a);
        list.getChildAt(0).findViewById(R.id.card_fav).performClick();
        idle();
        ((EditText) home.findViewById(R.id.searcher)).setText(a.toLowerCase());
        assertEquals(Arrays.asList(a), codes(list));
        list.getChildAt(0).findViewById(R.id.card_fav).performClick();
        // The last click's reply arrives only after the screen has left for About.
        leave(home);
    }

    @Test
    public void myZiplinesStayListedAfterAFailedDeleteAndDropLateReplies() throws Exception {
        HomeActivity home = signIn("Keeper");
        String one = generate(home, "One", "30.07");
        String two = generate(home, "Two", "30.08");
        ListView list = open(home, R.id.my_ziplines);
        codes(list);
        // Deleted on the server first, so confirming the delete in the app fails.
        call("deleteUserZipline", "userid", new PrefUtil(home).getUserId(), "ziplineCode", one);
        list.getChildAt(0).findViewById(R.id.card_fav).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The failure shows the R.string.location message in an alert, and both rows stay.
        assertEquals(home.getString(R.string.location), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList(one, two), codes(list));
        ((EditText) home.findViewById(R.id.searcher)).setText(two);
        assertEquals(Arrays.asList(two), codes(list));

        list.getChildAt(0).findViewById(R.id.card_fav).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This delete's reply arrives after leaving for About.
        leave(home);
    }

    @Test
    public void historyListsSearchesNewestFirstAndTogglesFavourite() throws Exception {
        HomeActivity home = signIn("Seeker");
        // A new user's history is empty, so the list is hidden.
        assertEmpty(open(home, R.id.history_ziplines_menu_item));
        String a = generate(home, "Alpha", "32.05");
        String b = generate(home, "Beta", "32.06");
        // Searches are typed on the home screen's searcher.
        open(home, R.id.home);
        // Searching a, b, then a again gives history [a, b]: newest first, with a repeated search
        // moved to the top and not listed twice.
        for (String code : new String[] {a, b, a}) {
            EditText searcher = home.findViewById(R.id.searcher);
            searcher.setText(code);
            // The search action starts the lookup, and idle lets its reply arrive.
            searcher.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle();
        }
        ListView list = open(home, R.id.history_ziplines_menu_item);
        assertEquals(Arrays.asList(a, b), codes(list));

        View fav = list.getChildAt(1).findViewById(R.id.card_fav);
        assertFalse(fav.isSelected());
        // Favouriting from History opens a dialog whose view is an EditText for the favourite's
        // title.
        fav.performClick();
        AlertDialog title = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(title).getView()).setText("Office");
        title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(home.getString(R.string.favlistupdated), ShadowToast.getTextOfLatestToast());
        // Lays the rows out again so the button state reflects the refreshed data.
        codes(list);
        fav = list.getChildAt(1).findViewById(R.id.card_fav);
        assertTrue(fav.isSelected());
        // The server's favourite list shows the title typed in the dialog.
        assertEquals("Office", call("retrieveUserFavCodes", "userid", new PrefUtil(home).getUserId())
                .getJSONObject("responseBody").getJSONArray("ziplinelist").getJSONObject(0).getString("ziplineName"));

        fav.performClick();
        // On a favourite the dialog's negative button removes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        codes(list);
        assertFalse(list.getChildAt(1).findViewById(R.id.card_fav).isSelected());
        call("deleteUserZipline", "userid", new PrefUtil(home).getUserId(), "ziplineCode", a);
        // Row 0 is a, already deleted on the server, so this removal fails.
        list.getChildAt(0).findViewById(R.id.card_fav).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ((EditText) home.findViewById(R.id.searcher)).setText(b);
        assertEquals(Arrays.asList(b), codes(list));
        list.getChildAt(0).findViewById(R.id.card_fav).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The last removal's reply arrives after leaving for About.
        leave(home);
    }

    @Test
    public void recycledRowsShowTheirOwnMapAndMapStreamsClose() throws Exception {
        // Installed only once per JVM, since URL.setURLStreamHandlerFactory throws if a factory is
        // already set.
        serveMaps();
        HomeActivity home = signIn("Mapper");
        String here = generate(home, "Here", "30.09");
        // Latitude 0.5 makes its map download fail.
        String nowhere = generate(home, "Nowhere", "0.5");
        open(home, R.id.home);
        for (String code : new String[] {here, nowhere}) {
            EditText searcher = home.findViewById(R.id.searcher);
            searcher.setText(code);
            searcher.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle();
        }
        ListView history = open(home, R.id.history_ziplines_menu_item);
        // Nowhere was searched last, so it comes first.
        assertEquals(Arrays.asList(nowhere, here), codes(history));
        // Every map stream opened while the rows were drawn has been closed.
        assertEquals(0, openMaps.get());

        UserHistoryCustomAdapter users = (UserHistoryCustomAdapter) history.getAdapter();
        // Row bound to nowhere, then here: here's download finishes first and nowhere's later
        // fails, and the row keeps here's map.
        assertNotNull(lateMap(users, 0, 1));
        // Row bound to here, then nowhere: nowhere's download fails first and here's arrives late,
        // but it is not shown on the row that now belongs to nowhere.
        assertNull(lateMap(users, 1, 0));
        // A HistoryCustomAdapter over the same data must behave the same way.
        assertNull(lateMap(new HistoryCustomAdapter(home, null, users.getListData()), 1, 0));
        // In My Ziplines, position 0 is here and 1 is nowhere, so here's late download must not
        // reach the recycled row.
        assertNull(lateMap((BaseAdapter) open(home, R.id.my_ziplines).getAdapter(), 0, 1));
    }

    /**
     * Binds a new row to one item and then to another, as scrolling recycles it, lets the second
     * map download finish before the first and returns the bitmap the row shows.
     */
    private static Bitmap lateMap(BaseAdapter adapter, int first, int then) {
        List<Runnable> downloads = new ArrayList<>();
        // Downloads queue here instead of running, so their completion order can be chosen.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        View row = adapter.getView(first, null, null);
        // Passing the row as convertView rebinds the same view, as a recycled row would be.
        adapter.getView(then, row, null);
        // The inline executor is put back before running, so any task the downloads start runs in
        // place.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Reversed, the second binding's download runs before the first's.
        Collections.reverse(downloads);
        downloads.forEach(Runnable::run);
        // Posts each download's result to the row on the main looper.
        idle();
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ziplinegenerationmapfrag)).getDrawable()).getBitmap();
    }

    /**
     * Counts successful map streams opened minus those closed.
     */
    private static final AtomicInteger openMaps = new AtomicInteger();
    /**
     * Guards the one-time call to setURLStreamHandlerFactory.
     */
    private static boolean serving;

    /**
     * Stands in for the static-map service: a blank map for every place but latitude 0.5, where
     * the download fails with no message. Counts the map streams left open.
     */
    private static void serveMaps() {
        if (serving) {
            return;
        }
        serving = true;
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==");
        // Returning null for protocols other than https leaves those to the JDK's default
        // handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!"maps.googleapis.com".equals(url.getHost())) {
                    // Any https host other than the map host fails as unknown.
                    throw new UnknownHostException(url.getHost());
                }
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        // A center query starting at latitude 0.5 fails with an IOException that
                        // has no message.
                        if (url.getQuery().startsWith("center=0.5,")) {
                            throw new IOException();
                        }
                        openMaps.incrementAndGet();
                        return new ByteArrayInputStream(png) {
                            @Override
                            public void close() {
                                // Closing the stream brings the count back down.
                                openMaps.decrementAndGet();
                            }
                        };
                    }
                };
            }
        });
    }

    /** Leaves the screen for About before the reply it waits for arrives, then lets it arrive. */
    private static void leave(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.about_ziplines_menu_item, 0);
        // Makes the About fragment replace the list before idle lets the pending reply arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    /** A zipline of the signed-in user, made as the generator would; returns its code. */
    static String generate(HomeActivity home, String name, String lat) throws Exception {
        // Every call fixes longitude 31.2, floor 1, apartment 2, district Cairo and address name +
        // " St", values the other tests rely on.
        return call("generateZipline", "userid", new PrefUtil(home).getUserId(), "latitude", lat,
                "longitude", "31.2", "ziplinename", name, "floorno", "1", "apartno", "2",
                "addressline", name + " St", "district", "Cairo", "country", "Egypt")
                .getJSONObject("responseBody").getString("ziplinecode");
    }

    /** Opens a drawer item and returns the list of the screen it shows. */
    static ListView open(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Lets the new fragment's list request return before its ListView is read from R.id.frame.
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.historyListView);
    }

    /** The codes of the list's rows, laying them out; empty when the list is hidden. */
    static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE) {
            // ListView has no children until it is laid out; populateItems lays them out so
            // getChildAt works.
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                codes.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_homeZpCode)).getText().toString());
            }
        }
        // Empty both when the list is hidden and when it has no rows.
        return codes;
    }

    private static void assertEmpty(ListView list) {
        // The empty state is an INVISIBLE list together with a visible sibling emptylistview.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.emptylistview).getVisibility());
    }
}
