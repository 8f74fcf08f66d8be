/*
 * Checks editing an existing zipline from My Ziplines: a long press opens ZiplineEditorActivity
 * filled from the stored zipline, and Update validates the form and saves through the server. A
 * spinner of reserved codes appears once the user has a deleted code to reuse. The helpers reuse
 * ListsTest's generate, open and codes, and zipline reads the saved result straight back from the
 * server.
 */
package com.dorvitor.zipline;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.ZiplineEditorActivity;
import com.dorvitor.zipline.classes.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends Harness {

    @Test
    public void longPressEditsTheZiplineAndTakesAReservedCode() throws Exception {
        HomeActivity home = signIn("Editor");
        String uid = new PrefUtil(home).getUserId();
        // ListsTest.generate stores floor 1, apartment 2, address name + " St" and district Cairo,
        // which are the values the editor must show.
        String code = ListsTest.generate(home, "Home", "33.05");
        ZiplineEditorActivity editor = edit(home);
        // The name comes back upper-cased: "Home" is shown as "HOME".
        assertEquals("HOME", text(editor, R.id.name));
        assertEquals("Home St", text(editor, R.id.address));
        assertEquals("Cairo", text(editor, R.id.district));
        assertEquals("1", text(editor, R.id.floor));
        assertEquals("2", text(editor, R.id.apartment));
        Spinner codes = editor.findViewById(R.id.ziplinecode);
        assertNotEquals(View.VISIBLE, codes.getVisibility()); // no reserved code yet

        ((EditText) editor.findViewById(R.id.name)).setText("Flat");
        ((EditText) editor.findViewById(R.id.address)).setText(" ");
        update(editor);
        assertEquals("Address field is required", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.address)).setText("New St");
        update(editor);
        assertEquals("Zipline Code Updated", ShadowToast.getTextOfLatestToast());
        // The typed name is saved as "Flat", unchanged in case.
        assertEquals(code + " Flat New St", zipline(uid));

        String spare = ListsTest.generate(home, "Spare", "33.06");
        // Generating and then deleting a second zipline leaves its code reserved for reuse.
        call("deleteUserZipline", "userid", uid, "ziplineCode", spare);
        editor = edit(home);
        codes = editor.findViewById(R.id.ziplinecode);
        assertEquals(View.VISIBLE, codes.getVisibility());
        assertEquals(2, codes.getCount());
        // Position 0 is a placeholder, and reserved codes follow it.
        assertEquals("Generate New Zipline", codes.getItemAtPosition(0));
        assertEquals(spare, codes.getItemAtPosition(1));
        ShadowToast.reset();
        update(editor);
        assertEquals("Zipline Code Updated", ShadowToast.getTextOfLatestToast());
        // Saving with position 0 keeps the old code; the name is now "FLAT" because the editor
        // loaded the stored name upper-cased.
        assertEquals(code + " FLAT New St", zipline(uid));
        codes.setSelection(1);
        update(editor);
        // Choosing the reserved code moves the zipline onto it.
        assertEquals(spare + " FLAT New St", zipline(uid));

        editor = edit(home);
        // The zipline's current code is deleted after the editor has opened, so Update meets a
        // code the server no longer has and shows its message in an alert.
        call("deleteUserZipline", "userid", uid, "ziplineCode", spare); // meanwhile, from elsewhere
        update(editor);
        assertEquals("no zipline with that code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Opens My Ziplines and long-presses its only row. */
    private static ZiplineEditorActivity edit(HomeActivity home) {
        ListView list = ListsTest.open(home, R.id.my_ziplines);
        // Lays out the rows; without this the ListView has no child 0 to long-press.
        ListsTest.codes(list);
        list.getChildAt(0).performLongClick();
        return follow(home, ZiplineEditorActivity.class);
    }

    private static void update(ZiplineEditorActivity editor) {
        editor.findViewById(R.id.generateBtn).performClick();
        // Lets the server reply and its toast or alert arrive.
        idle();
    }

    private static String text(ZiplineEditorActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** The user's only zipline on the server: code, name and address. */
    private static String zipline(String uid) throws Exception {
        // Takes entry 0 of the user's list, which the test keeps at a single zipline.
        JSONObject z = call("retriveUserZipline", "userid", uid).getJSONObject("responseBody")
                .getJSONArray("ziplinelist").getJSONObject(0);
        return z.getString("ziplineCode") + " " + z.getString("ziplineName") + " "
                + z.getJSONObject("locationdetails").getString("address");
    }
}
