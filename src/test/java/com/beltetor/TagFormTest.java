/*
 * Drives MainActivity's tag form through its views as a user would, then checks the JSON preview
 * and its sign, the shared QR image, the NFC write and the toolbar menu. The @Before method
 * declares NFC hardware and builds a fresh activity for each test. Helpers type into fields,
 * click, call ResultsScreenTest.idle, and set times through the latest TimePickerDialog. NFC tests
 * make tags with ShadowNdef and deliver them as a new intent built from the one saved by
 * foreground dispatch.
 */
package com.beltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.beltetor.Utils.JsonService;
import com.beltetor.stubs.ShadowNdef;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TagFormTest {
    /**
     * The controller is kept so holdNear can deliver new intents and mainMenuItems can fetch the
     * activity again after it is recreated.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The phone has NFC hardware; whether it is on is up to each test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ResultsScreenTest.idle();
    }

    /**
     * The click must open a TimePickerDialog before getLatestDialog is read. Confirming with the
     * positive button sets the time, so (9, 5) shows on the button as "Start: 09:05", zero-padded.
     */
    private void pickTime(int button, int hour, int minute) {
        click(button);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Fills every field the generate check requires; these exact values are also the inputs of the
     * expected sign.
     */
    private void fillForm() {
        type(R.id.edit_organization, "Club");
        type(R.id.edit_route_number, "12");
        type(R.id.edit_tag_number, "3");
        type(R.id.edit_tag_weight, "10");
        type(R.id.edit_secret_word, "kv");
        pickTime(R.id.button_start_date, 9, 5);
        pickTime(R.id.button_end_date, 18, 30);
    }

    /**
     * performIdentifierAction runs the item as a tap would, without opening the overflow menu.
     */
    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        ResultsScreenTest.idle();
    }

    @Test
    public void generateShowsTheSignedTagJson() {
        fillForm();
        assertEquals("Start: 09:05", text(R.id.button_start_date));
        click(R.id.button_generate_json);
        assertEquals("Tag JSON made", ShadowToast.getTextOfLatestToast());
        JsonObject tag = JsonParser.parseString(text(R.id.text_json_preview)).getAsJsonObject();
        assertEquals("12", tag.get("id").getAsString());
        assertEquals("3", tag.get("point").getAsString());
        assertEquals("10", tag.get("veight").getAsString());
        assertEquals("09:05", tag.get("begin").getAsString());
        assertEquals("18:30", tag.get("end").getAsString());
        assertEquals("Club", tag.get("org").getAsString());
        // The secret word "kv" never appears in the JSON but is the last input to the sign. The
        // argument order is id, point, weight, begin, end, org, secret.
        assertEquals(JsonService.calculateSign("12", "3", "10", "09:05", "18:30", "Club", "kv"),
                tag.get("sign").getAsLong());

        // An empty weight must be refused with a toast and must leave the earlier preview
        // untouched.
        String made = text(R.id.text_json_preview);
        type(R.id.edit_tag_weight, "");
        click(R.id.button_generate_json);
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        assertEquals(made, text(R.id.text_json_preview));
    }

    /**
     * NATIVE graphics is needed so the shared PNG holds real pixels for the QR decoder.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrExportSharesAPngThatDecodesToTheJson() throws Exception {
        fillForm();
        click(R.id.button_export_qr);
        // Export starts a chooser whose EXTRA_INTENT is the actual send intent. Its stream is a
        // content URI, read back here through the content resolver.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        Bitmap png;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            png = BitmapFactory.decodeStream(in);
        }
        // RGBLuminanceSource takes packed ARGB ints, so the whole image is copied row by row with
        // stride equal to the width.
        int[] pixels = new int[png.getWidth() * png.getHeight()];
        png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)))).getText();
        assertEquals(text(R.id.text_json_preview), decoded);
    }

    /** Hands a tag to the activity as the foreground dispatch that it enabled does. */
    private void holdNear(Tag tag) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        assertEquals(activity, shadowOf(adapter).getEnabledActivity());
        // The activity's PendingIntent for foreground dispatch is unwrapped to its saved intent.
        // That intent is then given the action a tag discovery would carry.
        Intent dispatch = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        // Leaving EXTRA_TAG out covers the dispatch with no tag, which must toast "No tag found".
        if (tag != null) dispatch.putExtra(NfcAdapter.EXTRA_TAG, tag);
        controller.newIntent(dispatch);
        ResultsScreenTest.idle();
    }

    private void writeNfc(boolean nfcOn) {
        // This has to run before the write click, because the activity decides between the waiting
        // dialog and the "off or missing" toast at that moment.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(nfcOn);
        fillForm();
        click(R.id.button_write_nfc);
    }

    @Test
    public void nfcWriteGivesTheTagTheJsonAsATextRecord() {
        writeNfc(true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Tag tag = ShadowNdef.tag(1024, true);
        holdNear(tag);
        assertEquals("The tag is written", ShadowToast.getTextOfLatestToast());
        NdefMessage message = ShadowNdef.writtenTo(tag);
        // An NFC Forum text record payload starts with a status byte holding the language code
        // length. The code "en" follows, then the UTF-8 text, so the text starts at offset 3.
        byte[] payload = message.getRecords()[0].getPayload();
        assertEquals("en", new String(payload, 1, 2, StandardCharsets.US_ASCII));
        assertEquals(text(R.id.text_json_preview), new String(payload, 3, payload.length - 3, StandardCharsets.UTF_8));
    }

    @Test
    public void nfcOffShowsNotAvailable() {
        writeNfc(false);
        assertEquals("NFC is off or missing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcFailuresShowTheirMessage() {
        writeNfc(true);
        holdNear(null);
        assertEquals("No tag found", ShadowToast.getTextOfLatestToast());
        Tag readOnly = ShadowNdef.tag(1024, false);
        holdNear(readOnly);
        assertEquals("The tag is read-only", ShadowToast.getTextOfLatestToast());
        // An 8-byte maximum is smaller than the record carrying this JSON. The write must fail,
        // and the assertNull checks below show that neither refused tag reached writeNdefMessage.
        Tag full = ShadowNdef.tag(8, true);
        holdNear(full);
        assertEquals("The tag could not be written", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowNdef.writtenTo(readOnly));
        assertNull(ShadowNdef.writtenTo(full));
    }

    @Test
    public void mainMenuItems() {
        fillForm();
        click(R.id.button_generate_json);
        menu(R.id.menu_clear);
        assertEquals("", text(R.id.edit_organization));
        assertEquals("", text(R.id.text_json_preview));

        menu(R.id.menu_help);
        assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        menu(R.id.menu_theme);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // AppCompatDelegate's default night mode is process-wide, so it is reset here to keep it
        // from leaking into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        activity = controller.get(); // switching the theme recreates the activity

        menu(R.id.menu_exit);
        // Exit asks for confirmation first; only the positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ResultsScreenTest.idle();
        assertTrue(activity.isFinishing());
    }
}
