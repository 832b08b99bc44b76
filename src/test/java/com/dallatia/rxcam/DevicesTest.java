/*
 * Drives the device list screen and its add and edit form through Robolectric. Each test fills the
 * form's fields, saves, and then checks several results: the login status text, the channel count,
 * toasts, the list rows and the rows written to the dvr_usr, channelinfo and favorites tables.
 * openList must run first, because form, rows and the tests all read the shared list controller.
 * form then clicks either the header's add control or an existing row, and returns the activity
 * that click started. query and rows flatten database and adapter contents into newline-separated
 * strings, so a single assertEquals compares all of them.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatia.rxcam.activity.DeviceAddActivity;
import com.dallatia.rxcam.activity.DeviceManagerActivity;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dvrsdk.NetSdk;

/** The device list (menu "Device") and the add / edit form against the stand-in recorders. */
public class DevicesTest extends AppTestBase {
    /**
     * Controller of the device list screen. openList sets it and form and rows reuse it, so it is
     * null until openList has run.
     */
    private ActivityController<DeviceManagerActivity> list;

    private void openList() {
        list = openRow(openMenu(), R.drawable.menu_device, DeviceManagerActivity.class);
    }

    /** Add (no row) or edit (row n) from the list; fields: name, address, port, user, password, null to keep. */
    private DeviceAddActivity form(int row, String... fields) {
        // A negative row means adding: the header's next_layout opens an empty form. Any other
        // value clicks that adapter position, which opens the edit form filled from the stored
        // device.
        if (row < 0) {
            ((HeadLayout) list.get().findViewById(R.id.manager_head)).next_layout.performClick();
        } else {
            // The list is cycled through pause and resume before a row is clicked, so that the
            // clicked row is taken from the list as it stands after earlier forms.
            list.pause().resume(); // back on the list
            ListView view = (ListView) list.get().findViewById(R.id.manager_listview);
            view.performItemClick(null, row, row);
        }
        // The form is the activity that the click just requested, started from the list
        // controller.
        DeviceAddActivity add = start(list.get(), DeviceAddActivity.class).get();
        // Each ids index matches a position in fields: 0 name, 1 address, 2 port, 3 user, 4
        // password. For example, form(0, "Garage") only rewrites the name field.
        int[] ids = { R.id.dev_name_text, R.id.dev_ip_text, R.id.dev_port_text, R.id.dev_username_text, R.id.dev_passwd_text };
        // The loop is bounded by fields.length, so a call with fewer than five values leaves the
        // trailing fields as loaded. form(-1) with no values therefore opens the form untouched,
        // which is how the default name is read.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                ((EditText) add.findViewById(ids[i])).setText(fields[i]);
            }
        }
        return add;
    }

    /**
     * Clicking the form header's next_layout validates and saves the form. Login results arrive
     * asynchronously, so callers waitFor the status text or for the form to finish.
     */
    private static void save(DeviceAddActivity add) {
        ((HeadLayout) add.findViewById(R.id.deviceadd_head)).next_layout.performClick();
    }

    private static String text(DeviceAddActivity add, int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    /**
     * Produces one line per adapter item from its string form. The expected values show each
     * device contributing a name line and then a status line, e.g. "DVR1\nConnect success\n".
     */
    private String rows() {
        ListView view = (ListView) list.get().findViewById(R.id.manager_listview);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            sb.append(view.getAdapter().getItem(i)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Runs raw SQL on the app's shared database and joins the columns with "|" and the rows with
     * newlines. For example, one dvr_usr row becomes "Home|34568|admin\n".
     */
    private static String query(String sql) {
        Cursor c = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB().rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            sb.append('\n');
        }
        // The cursor is closed only after every row has been read into the builder.
        c.close();
        return sb.toString();
    }

    /**
     * No name is typed, so the form's default "DVR1" is saved. Id 1 and useddnsid 0 mark a device
     * reached by address.
     */
    @Test
    public void addByAddressLogsInAndOpensLiveView() throws Exception {
        openList();
        DeviceAddActivity add = form(-1, null, "127.0.0.1", "34567", "admin", "123456");
        save(add);
        // The form finishes itself once the login succeeds. Its status and channel views can still
        // be read from the finishing activity.
        waitFor(() -> add.isFinishing());
        assertEquals("Connect success", text(add, R.id.dev_connect_status_text));
        assertEquals("4", text(add, R.id.dev_chnum_text));
        assertEquals("1|DVR1|127.0.0.1|34567|admin|123456|0\n",
                query("select id, devicename, deviceip, deviceport, usrname, usrpwd, useddnsid from dvr_usr"));
        // A successful save starts the live view, carrying the device name as the "name" extra.
        LiveActivity live = start(add, LiveActivity.class).get();
        assertEquals("DVR1", live.getIntent().getStringExtra("name"));
        assertEquals("DVR1\nConnect success\n", rows());
        // Once DVR1 exists, an empty add form proposes DVR2.
        assertEquals("DVR2", text(form(-1), R.id.dev_name_text)); // the default name counts on
    }

    @Test
    public void formRefusesEmptyNameAndDuplicates() throws Exception {
        saveDvr1("Home");
        openList();
        save(form(-1, "Home", "127.0.0.2", "34567", "admin", "123456"));
        // The duplicate-name and duplicate-address toasts are awaited, while the blank-name and
        // bad-port toasts are asserted at once, because those two are already shown when save
        // returns.
        waitFor(() -> "A device with this name already exists".equals(ShadowToast.getTextOfLatestToast()));
        save(form(-1, "Office", "127.0.0.1", "34567", "admin", "123456"));
        waitFor(() -> "A device with this address and port already exists".equals(ShadowToast.getTextOfLatestToast()));
        save(form(-1, " ", "127.0.0.3", "34567", "admin", "123456"));
        assertEquals("Please enter a device name", ShadowToast.getTextOfLatestToast());
        // The port is refused in the same way as non-numeric input.
        save(form(-1, "Office", "127.0.0.3", "99999999999", "admin", "123456")); // too long for an int
        assertEquals("Please enter a valid port", ShadowToast.getTextOfLatestToast());
        // None of the four refused saves wrote a row; only the device stored beforehand remains.
        assertEquals("Home\n", query("select devicename from dvr_usr"));
    }

    /**
     * A login failure still stores the device, so row 0 exists for the two edits that follow. Each
     * edit changes one credential and shows its own status.
     */
    @Test
    public void loginFailuresShowTheirOwnStatus() throws Exception {
        openList();
        DeviceAddActivity add = form(-1, "Home", "127.0.0.1", "34567", "admin", "654321");
        save(add);
        waitFor(() -> "Wrong password".equals(text(add, R.id.dev_connect_status_text)));
        // A failed form stays open, so it is finished here before the list is used again.
        add.finish();
        DeviceAddActivity user = form(0, null, null, null, "guest", "123456");
        save(user);
        waitFor(() -> "Unknown user name".equals(text(user, R.id.dev_connect_status_text)));
        // Only four values are given, so the password stays at the stored 123456 while the user
        // goes back to admin and only the port is wrong.
        DeviceAddActivity port = form(0, null, null, "34568", "admin");
        save(port);
        waitFor(() -> "Connect failed".equals(text(port, R.id.dev_connect_status_text)));
        // The last failed edit is still saved: the port is 34568 and the user is admin.
        assertEquals("Home|34568|admin\n", query("select devicename, deviceport, usrname from dvr_usr"));
    }

    /**
     * A device reached by id: the address and port are left empty, and the login mode and DDNS id
     * are set instead.
     */
    @Test
    public void secondDeviceByIdAndListStates() throws Exception {
        saveDvr1("Home");
        openList();
        DeviceAddActivity add = form(-1, "Office", null, null, "admin", "abc123");
        // the mode spinner is disabled in the form; this is the call initDeviceInfo makes for an id device
        ((Spinner) add.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
        ((EditText) add.findViewById(R.id.dev_ddns_id_text)).setText("ABC123456");
        save(add);
        waitFor(() -> add.isFinishing());
        // The device added by id reports 2 channels, against 4 for the one at 127.0.0.1.
        assertEquals("2", text(add, R.id.dev_chnum_text));
        // The address stays empty, useddnsid is 1, and both ddnsid and pushid hold the typed id.
        assertEquals("Office||ABC123456|1|ABC123456\n",
                query("select devicename, deviceip, ddnsid, useddnsid, pushid from dvr_usr where id=2"));
        assertEquals("Home\nConnect success\nOffice\nConnect success\n", rows());
        // Dropping dvr1 logs out "Home" only. The list shows "Disconnected" after the pause and
        // resume refresh, while "Office" stays connected.
        NetSdk.disconnect("dvr1");
        waitFor(() -> !DevicesManager.getInstance(add).getEyeHomeDeviceByDevName("Home").isLogined());
        list.pause().resume();
        assertEquals("Home\nDisconnected\nOffice\nConnect success\n", rows());
    }

    /**
     * chnum is forced to 4 and a favourite is stored under "Home", so that the rename has channel
     * rows and a favourite to carry over.
     */
    @Test
    public void renameMovesRowAndFavourites() throws Exception {
        saveDvr1("Home");
        DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB().execSQL("update dvr_usr set chnum=4");
        DBhelper.getInstance(RuntimeEnvironment.getApplication()).saveFavorite("Home", 2);
        openList();
        // Only the name is changed; the address field is loaded from the stored row.
        DeviceAddActivity edit = form(0, "Garage");
        assertEquals("127.0.0.1", text(edit, R.id.dev_ip_text));
        save(edit);
        // The rename updates dvr_usr, the four channelinfo rows and the favourite as soon as save
        // returns.
        assertEquals("Garage|127.0.0.1|4\n", query("select devicename, deviceip, chnum from dvr_usr"));
        assertEquals("4\n", query("select count(*) from channelinfo where devicename='Garage'"));
        assertEquals("Garage|2\n", query("select devname, channel from favorites"));
        // The database is already updated when save returns, but the form finishes later, so the
        // list order is checked only after waiting.
        waitFor(() -> edit.isFinishing());
        assertTrue(rows().startsWith("Garage\n"));
    }
}
