package com.beltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.beltetor.Utils.FileService;
import com.beltetor.Utils.JsonService;
import com.beltetor.Utils.ServicesTest;
import com.beltetor.Utils.XmlZipLogService;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ResultsScreenTest {
    private MainActivity activity;

    @Before
    public void startOnResultsTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FileService.deleteRouteLogs(activity, "T1");
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Opens the results overflow menu and clicks the item, as a user would. */
    private void menu(int itemId) {
        click(R.id.button_results_menu);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] roots = windows.getViewRootNames();
        ListView list = findList(windows.getRootView(roots[roots.length - 1]));
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItemImpl) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(null, i, itemId);
                idle();
                return;
            }
        }
        throw new AssertionError("menu item not shown");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void search(String rid) {
        type(activity.findViewById(android.R.id.content), R.id.edit_search_route, rid);
        click(R.id.button_search_icon);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_participants);
    }

    private void pickFile(Uri uri) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** The file that the last chooser shares, read back through its content URI. */
    private byte[] shared(String type) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private static String zipEntry(byte[] bytes) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(bytes))) {
            return zip.getNextEntry().getName() + "\n" + new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void seedRoute() {
        FileService.importExportData(activity, JsonService.parseImportJson(ServicesTest.EXPORT));
    }

    @Test
    public void searchListsTheRouteWithItsTitle() {
        seedRoute();
        search("T1");
        assertEquals(2, list().getAdapter().getItemCount());
        TextView title = activity.findViewById(R.id.text_participants_title);
        assertEquals("Participants · T1 · Count: 2", title.getText().toString());
        TextView time = list().getChildAt(0).findViewById(R.id.text_participant_time);
        assertEquals("01:30:00", time.getText().toString());
    }

    @Test
    public void emptySearchShowsAToast() {
        search("");
        assertEquals("Enter a route ID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanResultReturnsThroughTheActivity() {
        click(R.id.button_scan_qr);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "{\"rid\":\"T1\",\"uid\":\"9\",\"un\":\"Eve\",\"points\":1}"));
        idle();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Eve", FileService.loadRouteResults(activity, "T1").get(0).getUn());
        assertEquals("Route: T1", ((TextView) activity.findViewById(R.id.text_route)).getText().toString());

        menu(R.id.results_read_qr);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "not json"));
        idle();
        assertEquals("The QR code holds no valid result JSON", ShadowToast.getTextOfLatestToast());
    }

    private void scan(String content) {
        menu(R.id.results_read_qr);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
        idle();
    }

    @Test
    public void scanKeepsLogsThatDoNotReadBack() throws Exception {
        File routeFile = FileService.getRouteLogFile(activity, "T1");
        File detailFile = new File(routeFile.getParentFile(), "T1-9.log");
        scan("{\"rid\":\"T1\",\"uid\":\"9\",\"detail\":[{\"p\":\"1\"}]}");
        Files.write(detailFile.toPath(), "[{\"p\":".getBytes(StandardCharsets.UTF_8));
        scan("{\"rid\":\"T1\",\"uid\":\"9\",\"detail\":[{\"p\":\"2\"}]}");
        assertEquals("[{\"p\":", new String(Files.readAllBytes(detailFile.toPath()), StandardCharsets.UTF_8));

        Files.write(routeFile.toPath(), "[{\"uid\":".getBytes(StandardCharsets.UTF_8));
        scan("{\"rid\":\"T1\",\"uid\":\"10\",\"un\":\"Max\"}");
        assertEquals("[{\"uid\":", new String(Files.readAllBytes(routeFile.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void jsonFileFromThePickerIsImported() throws Exception {
        File file = new File(activity.getCacheDir(), "in.json");
        Files.write(file.toPath(), ServicesTest.EXPORT.getBytes(StandardCharsets.UTF_8));
        click(R.id.button_read_json);
        pickFile(Uri.fromFile(file));
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Imported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastedJsonIsImported() {
        menu(R.id.results_import_json);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.button_import_do).performClick();
        assertEquals("Nothing to import", ShadowToast.getTextOfLatestToast());
        type(dialog.getWindow().getDecorView(), R.id.edit_import_json, ServicesTest.EXPORT);
        dialog.findViewById(R.id.button_import_do).performClick();
        idle();
        assertEquals(2, list().getAdapter().getItemCount());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void sharesJsonProtocolAndXmlZip() throws Exception {
        seedRoute();
        search("T1");
        menu(R.id.results_export_json);
        String json = new String(shared("application/json"), StandardCharsets.UTF_8);
        assertEquals(2, JsonService.parseExportJson(json).getParticipants().get(0).getDetail().size());

        click(R.id.button_protocol_icon);
        assertTrue(zipEntry(shared("application/zip")).startsWith("T1_protocol.xml\n"));

        menu(R.id.results_export_zip_xml);
        String xml = zipEntry(shared("application/zip"));
        assertTrue(xml.contains("uid=\"8\"") && xml.contains("p=\"2\""));
    }

    @Test
    public void xmlZipImportShowsItsRoute() throws Exception {
        seedRoute();
        File zip = XmlZipLogService.exportToZipFile(activity, "T1", new File(activity.getCacheDir(), "t.zip"));
        FileService.deleteRouteLogs(activity, "T1");
        menu(R.id.results_import_zip_xml);
        pickFile(Uri.fromFile(zip));
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("T1", ((TextView) activity.findViewById(R.id.edit_search_route)).getText().toString());
    }

    @Test
    public void detailDialogShowsTotalsAndPoints() {
        seedRoute();
        search("T1");
        list().getChildAt(0).findViewById(R.id.button_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Score: 15", ((TextView) dialog.findViewById(R.id.text_detail_bal)).getText().toString());
        assertEquals("Time: 01:30:00", ((TextView) dialog.findViewById(R.id.text_detail_time)).getText().toString());
        RecyclerView details = dialog.findViewById(R.id.recycler_details);
        assertEquals(2, details.getAdapter().getItemCount());
    }

    @Test
    public void deletesAParticipantAfterConfirmation() {
        seedRoute();
        search("T1");
        list().getChildAt(1).findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("7", FileService.loadRouteResults(activity, "T1").get(0).getUid());
    }

    @Test
    public void deletesARouteOnlyWhenItsIdIsTyped() {
        seedRoute();
        search("T1");
        for (String typed : new String[]{"t1", " T1 "}) {
            menu(R.id.results_delete_all_route);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            type(dialog.getWindow().getDecorView(), R.id.edit_confirm_route_code, typed);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertTrue(FileService.loadRouteResults(activity, "T1").isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
