/*
 * Calls the storage and format helpers directly against the Robolectric application. The tests
 * cover importing export JSON and single results into per-route logs, merging and deleting them,
 * the sign sum, duration formatting, the XML zip round trip and the spreadsheet protocol. Each
 * test starts with routes T1 and T2 deleted so earlier logs can't change the counts.
 */
package com.beltetor.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.beltetor.Models.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Route T1 with two participants. Ann (uid 7) has bal 15, finish 10:30, and two detail rows:
     * points 1 and 2, v 5 and 10. Bob (uid 8) has only a name.
     */
    public static final String EXPORT = "{\"rid\":\"T1\",\"participants\":[{\"rid\":\"T1\",\"uid\":\"7\",\"un\":\"Ann\","
            + "\"st\":\"09:00\",\"fi\":\"10:30\",\"points\":2,\"bal\":15,\"detail\":[{\"p\":\"1\",\"v\":\"5\","
            + "\"t\":\"09:10\"},{\"p\":\"2\",\"v\":\"10\",\"t\":\"09:40\"}]},{\"rid\":\"T1\",\"uid\":\"8\",\"un\":\"Bob\"}]}";
    private Application app;

    @Before
    public void clearRoutes() {
        app = RuntimeEnvironment.getApplication();
        FileService.deleteRouteLogs(app, "T1");
        FileService.deleteRouteLogs(app, "T2");
    }

    /**
     * Builds a one-row result for route T2 at the given point, with v 3 at 10:00 and the name "N"
     * plus the uid.
     */
    private static Result single(String uid, String point) {
        return JsonService.parseResultJson("{\"rid\":\"T2\",\"uid\":\"" + uid + "\",\"un\":\"N" + uid
                + "\",\"points\":1,\"detail\":[{\"p\":\"" + point + "\",\"v\":\"3\",\"t\":\"10:00\"}]}");
    }

    @Test
    public void importsExportDataAndSingleResult() {
        FileService.importExportData(app, JsonService.parseImportJson(EXPORT));
        List<Result> route = FileService.loadRouteResults(app, "T1");
        assertEquals(2, route.size());
        assertEquals(15, route.get(0).getBal());
        // Index 1 is the second detail row, so rows keep their order through storage.
        assertEquals("10", FileService.loadParticipantDetails(app, "T1", "7").get(1).getV());

        // A lone participant object, with no participants array, also imports under its own rid.
        // An object with only rid parses to null.
        FileService.importExportData(app, JsonService.parseImportJson(
                "{\"rid\":\"T2\",\"uid\":\"3\",\"un\":\"Cy\",\"points\":4}"));
        assertEquals("Cy", FileService.loadRouteResults(app, "T2").get(0).getUn());
        assertEquals(null, JsonService.parseImportJson("{\"rid\":\"T2\"}"));
    }

    @Test
    public void mergesByUidAndPointAndDeletes() {
        // The repeat of uid 1 at point A must not add a row. This leaves two participants, and uid
        // 1 ends with the two rows A and B.
        FileService.processResult(app, single("1", "A"));
        FileService.processResult(app, single("1", "A"));
        FileService.processResult(app, single("1", "B"));
        FileService.processResult(app, single("2", "A"));
        assertEquals(2, FileService.loadRouteResults(app, "T2").size());
        assertEquals(2, FileService.loadParticipantDetails(app, "T2", "1").size());

        FileService.deleteParticipant(app, "T2", "1");
        List<Result> left = FileService.loadRouteResults(app, "T2");
        assertEquals(1, left.size());
        assertEquals("2", left.get(0).getUid());
        assertTrue(FileService.loadParticipantDetails(app, "T2", "1").isEmpty());

        // The padded id still deletes T2's logs, so route ids are trimmed before use.
        FileService.deleteRouteLogs(app, " T2 ");
        assertTrue(FileService.loadRouteResults(app, "T2").isEmpty());
        assertTrue(FileService.loadParticipantDetails(app, "T2", "2").isEmpty());
    }

    @Test
    public void signSumsTheUtf8BytesOfAllFields() {
        // "Я" is 0xD0 0xAF in UTF-8: 208 + 175.
        assertEquals('1' + '2' + '3' + '4' + '5' + '6' + 208 + 175,
                JsonService.calculateSign("1", "2", "3", "4", "5", "6", "Я"));
    }

    @Test
    public void formatsDurationsAcrossMidnightAndRejectsBadTimes() {
        // Seconds are optional on either side, so 09:00 to 10:30:15 is 1:30:15.
        assertEquals("01:30:15", TimeService.formatDuration("09:00", "10:30:15"));
        // An end before the start counts as the next day: 23:00 to 01:00 gives two hours.
        assertEquals("02:00:00", TimeService.formatDuration("23:00:00", "01:00"));
        // Null or unparsable times give an empty string instead of throwing.
        assertEquals("", TimeService.formatDuration(null, "10:00"));
        assertEquals("", TimeService.formatDuration("9h", "10:00"));
    }

    @Test
    public void xmlZipRoundTripRestoresTheLogs() throws Exception {
        FileService.importExportData(app, JsonService.parseImportJson(EXPORT));
        // Export, delete, then import must restore the summary rows and Ann's detail rows in
        // order. The import result carries the rid T1.
        File zip = XmlZipLogService.exportToZipFile(app, "T1", new File(app.getCacheDir(), "t1.zip"));
        FileService.deleteRouteLogs(app, "T1");
        assertTrue(FileService.loadRouteResults(app, "T1").isEmpty());

        assertEquals("T1", XmlZipLogService.importFromZip(app, Uri.fromFile(zip)).rid);
        List<Result> route = FileService.loadRouteResults(app, "T1");
        assertEquals(2, route.size());
        assertEquals("Bob", route.get(1).getUn());
        assertEquals("10:30", route.get(0).getFi());
        List<Result.Detail> details = FileService.loadParticipantDetails(app, "T1", "7");
        assertEquals(2, details.size());
        assertEquals("09:40", details.get(1).getT());

        // Bytes that are no zip must make importFromZip throw IOException, which the empty catch
        // expects.
        File notZip = new File(app.getCacheDir(), "bad.zip");
        Files.write(notZip.toPath(), "plain".getBytes(StandardCharsets.UTF_8));
        try {
            XmlZipLogService.importFromZip(app, Uri.fromFile(notZip));
            throw new AssertionError("a file that is no zip was imported");
        } catch (java.io.IOException expected) {
            // shown to the user as the import error
        }
    }

    @Test
    public void protocolHasASummaryAndOneSheetPerParticipant() throws Exception {
        FileService.importExportData(app, JsonService.parseImportJson(EXPORT));
        // The zip holds T1_protocol.xml in SpreadsheetML. It has a Summary sheet, one sheet per
        // participant named "uid name", and Ann's bal 15 as a Number cell.
        File out = ProtocolExcelService.exportProtocolZip(app, "T1", new File(app.getCacheDir(), "p.zip"));
        try (ZipFile zip = new ZipFile(out)) {
            String xml = new String(zip.getInputStream(zip.getEntry("T1_protocol.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(xml.contains("<Worksheet ss:Name=\"Summary\">"));
            assertTrue(xml.contains("<Worksheet ss:Name=\"7 Ann\">"));
            assertTrue(xml.contains("<Worksheet ss:Name=\"8 Bob\">"));
            assertTrue(xml.contains("<Data ss:Type=\"Number\">15</Data>"));
        }
    }
}
