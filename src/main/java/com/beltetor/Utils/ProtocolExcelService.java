/*
 * Turns a route's stored results into a SpreadsheetML workbook and writes it as the only entry of
 * a zip file. The data comes from FileService: the route summary list fills the first sheet. Each
 * participant with a non-blank uid then gets a sheet filled from their detail log, in summary
 * order. The XML is assembled in one StringBuilder through small append helpers, with every sheet
 * name and cell value escaped. It is complete in memory before the zip file is opened.
 */
package com.beltetor.Utils;

import android.content.Context;

import com.beltetor.Models.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Generates an Excel-compatible protocol for a route.
 *
 * The protocol is a SpreadsheetML XML workbook (summary sheet plus one sheet per participant),
 * packed as a single entry into a zip archive.
 */
public class ProtocolExcelService {

    // Excel "SpreadsheetML" namespace
    private static final String EXCEL_NS =
            "urn:schemas-microsoft-com:office:spreadsheet";

    /**
     * Exports protocol as a zip archive containing a single SpreadsheetML .xml file.
     *
     * @param context    context
     * @param rid        route id
     * @param outZipFile target zip file
     * @return outZipFile
     */
    public static File exportProtocolZip(Context context, String rid, File outZipFile) throws IOException {
        // A null or blank id is reported as an IOException, like the write failures below.
        if (rid == null || rid.trim().isEmpty()) {
            throw new IOException("rid is empty");
        }
        if (outZipFile == null) {
            throw new IOException("outZipFile is null");
        }

        File parent = outZipFile.getParentFile();
        // The mkdirs result is ignored; if the directory still doesn't exist, opening the output
        // stream fails with an IOException.
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }

        // The trimmed id names the entry and selects the logs: " 42 " gives the entry
        // "42_protocol.xml".
        String internalXlsFileName = rid.trim() + "_protocol.xml";
        // Built before the output stream opens, so an existing target file is not truncated if
        // building throws.
        String xml = buildSpreadsheetXml(context, rid.trim());

        // Write zip
        try (FileOutputStream fos = new FileOutputStream(outZipFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            ZipEntry entry = new ZipEntry(internalXlsFileName);
            zos.putNextEntry(entry);
            zos.write(xml.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }

        return outZipFile;
    }

    private static String buildSpreadsheetXml(Context context, String rid) {
        // Empty when the route log is missing or unparsable, which gives a workbook whose Summary
        // sheet holds only the header row.
        List<Result> results = FileService.loadRouteResults(context, rid);

        StringBuilder sb = new StringBuilder(64_000);
        sb.append("<?xml version=\"1.0\"?>\n");
        // ProgID header so Excel recognizes the file as a SpreadsheetML document.
        sb.append("<?mso-application progid=\"Excel.Sheet\"?>\n");
        sb.append("<Workbook xmlns=\"").append(EXCEL_NS).append("\" ")
                .append("xmlns:o=\"urn:schemas-microsoft-com:office:office\" ")
                .append("xmlns:x=\"urn:schemas-microsoft-com:office:excel\" ")
                .append("xmlns:ss=\"").append(EXCEL_NS).append("\" ")
                .append("xmlns:html=\"http://www.w3.org/TR/REC-html40\">");

        // --- Summary sheet ---
        appendWorksheetStart(sb, "Summary");
        List<List<Cell>> summaryRows = new ArrayList<>();
        summaryRows.add(row(
                str("UID"), str("Name"), str("Points"), str("Score"), str("Start"), str("Finish")
        ));

        // Points and Score are Number cells; uid, name and times are String cells, and null values
        // are written as empty text.
        for (Result r : results) {
            summaryRows.add(row(
                    str(nullToEmpty(r.getUid())),
                    str(nullToEmpty(r.getUn())),
                    num(r.getPoints()),
                    num(r.getBal()),
                    str(nullToEmpty(r.getSt())),
                    str(nullToEmpty(r.getFi()))
            ));
        }
        appendTable(sb, summaryRows);
        appendWorksheetEnd(sb);

        // --- Participant sheets ---
        for (Result r : results) {
            // Participants without a usable uid appear only on the summary sheet, since their
            // detail log can't be named.
            if (r.getUid() == null || r.getUid().trim().isEmpty()) {
                continue;
            }

            // The sheet name joins uid and name; uid "A7" with a null name gives "A7" after
            // trimming.
            String sheetName = sanitizeSheetName(r.getUid() + " " + nullToEmpty(r.getUn()));
            appendWorksheetStart(sb, sheetName);

            // Each lookup re-reads the participant's detail log and may fall back to the
            // private-directory copy.
            List<Result.Detail> details = FileService.loadParticipantDetails(context, rid, r.getUid());

            List<List<Cell>> rows = new ArrayList<>();
            rows.add(row(str("Point"), str("Value"), str("Time")));
            for (Result.Detail d : details) {
                rows.add(row(
                        str(nullToEmpty(d.getP())),
                        str(nullToEmpty(d.getV())),
                        str(nullToEmpty(d.getT()))
                ));
            }
            appendTable(sb, rows);

            appendWorksheetEnd(sb);
        }

        sb.append("</Workbook>\n");
        return sb.toString();
    }

    private static void appendWorksheetStart(StringBuilder sb, String name) {
        // Names are escaped here as well as sanitized, since an apostrophe or an ampersand passes
        // through sanitizeSheetName unchanged.
        sb.append("<Worksheet ss:Name=\"").append(escapeXml(name)).append("\">");
    }

    private static void appendWorksheetEnd(StringBuilder sb) {
        sb.append("</Worksheet>");
    }

    private static void appendTable(StringBuilder sb, List<List<Cell>> rows) {
        sb.append("<Table>");
        for (List<Cell> row : rows) {
            sb.append("<Row>");
            for (Cell c : row) {
                // Every cell gets a Data element, so an empty value still produces an empty typed
                // cell rather than a gap.
                sb.append("<Cell>")
                        .append("<Data ss:Type=\"").append(c.type).append("\">")
                        .append(escapeXml(c.value))
                        .append("</Data>")
                        .append("</Cell>");
            }
            sb.append("</Row>");
        }
        sb.append("</Table>");
    }

    private static List<Cell> row(Cell... cells) {
        List<Cell> out = new ArrayList<>();
        for (Cell c : cells) out.add(c);
        return out;
    }

    private static Cell str(String v) {
        return new Cell("String", v == null ? "" : v);
    }

    private static Cell num(int v) {
        // Excel expects numbers with type Number
        return new Cell("Number", String.valueOf(v));
    }

    /**
     * "A7 Team:North [2]" becomes "A7 Team North (2)": brackets turn into parentheses, the other
     * forbidden characters turn into spaces, and runs of whitespace collapse to one space.
     */
    private static String sanitizeSheetName(String name) {
        String s = (name == null || name.trim().isEmpty()) ? "Sheet" : name.trim();
        // Excel restrictions: max 31 chars; cannot contain: : \ / ? * [ ]
        s = s.replace(":", " ")
             .replace("\\", " ")
             .replace("/", " ")
             .replace("?", " ")
             .replace("*", " ")
             .replace("[", "(")
             .replace("]", ")")
             .replaceAll("\\s+", " ")
             .trim();
        // Trimmed again after cutting, so a name cut just after a space ends up shorter than 31
        // characters; if nothing is left, the default name is used.
        if (s.length() > 31) s = s.substring(0, 31).trim();
        if (s.isEmpty()) s = "Sheet";
        return s;
    }

    private static String escapeXml(String s) {
        if (s == null) return "";
        // The ampersand is replaced first so the entities added by later replacements are not
        // escaped again: "<" becomes "&lt;", not "&amp;lt;".
        return s.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * type is written verbatim as ss:Type, and value is escaped when the table is written.
     */
    private static class Cell {
        final String type; // String | Number
        final String value;

        Cell(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }
}
