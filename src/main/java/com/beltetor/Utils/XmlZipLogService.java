package com.beltetor.Utils;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.beltetor.Models.Result;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Moves a route's logs between phones as one XML file inside a zip archive:
 * {@code <route rid=".."><participant uid=".." ...><detail p=".." v=".." t=".."/></participant></route>}.
 */
public class XmlZipLogService {

    /**
     * What an import brought in; {@code rid} names the imported route.
     */
    public static class ImportOutcome {
        public final String rid;

        ImportOutcome(String rid) {
            this.rid = rid;
        }
    }

    public static File exportToZipFile(Context context, String rid, File outZip) throws IOException {
        List<Result> results = FileService.loadRouteResults(context, rid);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outZip))) {
            zos.putNextEntry(new ZipEntry(rid + "_all.xml"));
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(zos, StandardCharsets.UTF_8.name());
            xml.startDocument(StandardCharsets.UTF_8.name(), true);
            xml.startTag(null, "route");
            attribute(xml, "rid", rid);
            for (Result r : results) {
                xml.startTag(null, "participant");
                attribute(xml, "uid", r.getUid());
                attribute(xml, "un", r.getUn());
                attribute(xml, "org", r.getOrg());
                attribute(xml, "st", r.getSt());
                attribute(xml, "fi", r.getFi());
                attribute(xml, "points", String.valueOf(r.getPoints()));
                attribute(xml, "bal", String.valueOf(r.getBal()));
                for (Result.Detail d : FileService.loadParticipantDetails(context, rid, r.getUid())) {
                    xml.startTag(null, "detail");
                    attribute(xml, "p", d.getP());
                    attribute(xml, "v", d.getV());
                    attribute(xml, "t", d.getT());
                    xml.endTag(null, "detail");
                }
                xml.endTag(null, "participant");
            }
            xml.endTag(null, "route");
            xml.endDocument();
            zos.closeEntry();
        }
        return outZip;
    }

    public static ImportOutcome importFromZip(Context context, Uri uri) throws IOException {
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            if (is == null) {
                throw new IOException("Cannot open " + uri);
            }
            ZipInputStream zis = new ZipInputStream(is);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory() && entry.getName().endsWith(".xml")) {
                    return new ImportOutcome(readRoute(context, zis));
                }
            }
        }
        throw new IOException("No XML log in the archive");
    }

    private static String readRoute(Context context, InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, StandardCharsets.UTF_8.name());
            String rid = null;
            Result current = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "route":
                            rid = parser.getAttributeValue(null, "rid");
                            break;
                        case "participant":
                            current = new Result();
                            current.setRid(rid);
                            current.setUid(parser.getAttributeValue(null, "uid"));
                            current.setUn(parser.getAttributeValue(null, "un"));
                            current.setOrg(parser.getAttributeValue(null, "org"));
                            current.setSt(parser.getAttributeValue(null, "st"));
                            current.setFi(parser.getAttributeValue(null, "fi"));
                            current.setPoints(Integer.parseInt(parser.getAttributeValue(null, "points")));
                            current.setBal(Integer.parseInt(parser.getAttributeValue(null, "bal")));
                            current.setDetail(new ArrayList<>());
                            break;
                        case "detail":
                            current.getDetail().add(new Result.Detail(parser.getAttributeValue(null, "p"),
                                    parser.getAttributeValue(null, "v"), parser.getAttributeValue(null, "t")));
                            break;
                    }
                } else if (event == XmlPullParser.END_TAG && "participant".equals(parser.getName())) {
                    FileService.processResult(context, current);
                }
            }
            if (rid == null) {
                throw new IOException("No route in the XML log");
            }
            return rid;
        } catch (XmlPullParserException | NumberFormatException e) {
            throw new IOException("Invalid XML log: " + e.getMessage(), e);
        }
    }

    private static void attribute(XmlSerializer xml, String name, String value) throws IOException {
        if (value != null) {
            xml.attribute(null, name, value);
        }
    }
}
