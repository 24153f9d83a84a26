/*
 * Converts tags, results and export bundles to and from JSON with Gson, turning malformed input
 * into null rather than an exception. It also computes a byte-sum sign over a set of string
 * fields. parseImportJson tries the bundle shape first and falls back to a single result, which it
 * wraps as a one-entry bundle.
 */
package com.beltetor.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.beltetor.Models.ExportData;
import com.beltetor.Models.Result;
import com.beltetor.Models.Tag;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class JsonService {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Writes without whitespace, so tag strings are shorter than the pretty-printed output used
     * elsewhere.
     */
    private static final Gson gsonCompact = new GsonBuilder().create();

    public static String generateTagJson(Tag tag) {
        return gsonCompact.toJson(tag);
    }

    /**
     * Returns null for malformed JSON, and also for null or empty input, which Gson maps to null.
     */
    public static Tag parseTagJson(String json) {
        try {
            return gson.fromJson(json, Tag.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static Result parseResultJson(String json) {
        try {
            return gson.fromJson(json, Result.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static ExportData parseExportJson(String json) {
        try {
            return gson.fromJson(json, ExportData.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Parse import JSON.
     * Supports:
     * 1) ExportData:
     *    { "rid": "123", "participants": [ { ...Result... }, ... ] }
     * 2) Single Result object:
     *    { "rid": "123", "uid": "A", "points": 1, ... }
     */
    public static ExportData parseImportJson(String json) {
        if (json == null) return null;
        json = json.trim();
        if (json.isEmpty()) return null;

        ExportData exportData = null;
        try {
            // A single-result object also parses here, because Gson skips unknown fields by
            // default, but its participants stay null, which sends it to the fallback below.
            exportData = gson.fromJson(json, ExportData.class);
        } catch (JsonSyntaxException ignored) {
            // ignore, try alternate format
        }
        // A bundle with an empty participants array is not accepted here and, since it lacks a
        // uid, ends up as null.
        if (exportData != null && exportData.getParticipants() != null && !exportData.getParticipants().isEmpty()) {
            return exportData;
        }

        Result single = parseResultJson(json);
        // A result without both rid and uid is rejected, since FileService builds the log file
        // names from them.
        if (single != null && single.getRid() != null && single.getUid() != null) {
            List<Result> list = new ArrayList<>(1);
            list.add(single);
            return new ExportData(single.getRid(), list);
        }

        return null;
    }

    public static String generateExportJson(ExportData exportData) {
        return gson.toJson(exportData);
    }

    /**
     * Calculate the sign.
     * sign = sum of bytes of (id + point + veight + begin + end + org + secretWord)
     */
    public static long calculateSign(
            String id,
            String point,
            String veight,
            String begin,
            String end,
            String org,
            String secretWord
    ) {
        // Null arguments are concatenated as the text "null"; the byte sum depends only on which
        // bytes occur, not on their order.
        String concatenated = id + point + veight + begin + end + org + secretWord;
        byte[] bytes = concatenated.getBytes(StandardCharsets.UTF_8);

        long sum = 0;
        for (byte b : bytes) {
            // Masking makes non-ASCII bytes count as 128 to 255: byte 0xD0 is -48 as a Java byte
            // but adds 208. For "ab" the sum is 97 + 98 = 195.
            sum += (b & 0xFF); // Convert to unsigned
        }
        return sum;
    }
}
