/*
 * Stores each route's participant summaries and each participant's point details as pretty-printed
 * JSON lists in a logs directory. That directory is named by an assets properties file, and the
 * app's private files directory is used when it can't be. Every path is built from route and
 * participant ids and checked to be a bare file name before use. Loaders look in the configured
 * directory first, then in the private one, and return an empty list for a missing or unparsable
 * file. processResult merges incoming results into both kinds of log, and it and deleteParticipant
 * stop when a log exists but won't parse, so that log is never overwritten.
 */
package com.beltetor.Utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.beltetor.Models.ExportData;
import com.beltetor.Models.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class FileService {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Used when the settings file is missing or unreadable, or when its logs_base_dir value is
     * blank.
     */
    private static final String DEFAULT_LOGS_DIR = "/data/user/0/com.turclub.beltetor/files/";
    private static final String KEY_LOGS_DIR = "logs_base_dir";

    // Settings file read from the app assets.
    private static final String SETTINGS_FILE_NAME = "app_settings.properties";

    /**
     * Re-reads the assets properties file on every call, so each path lookup opens the asset
     * again; a value with surrounding spaces is trimmed, and an all-space value counts as absent.
     */
    private static File getConfiguredLogsBaseDir(Context context) {
        String logsDir = DEFAULT_LOGS_DIR;

        try (InputStream is = context.getAssets().open(SETTINGS_FILE_NAME)) {
            Properties props = new Properties();
            props.load(is);

            String configured = props.getProperty(KEY_LOGS_DIR);
            if (configured != null && !configured.trim().isEmpty()) {
                logsDir = configured.trim();
            }
        } catch (IOException ignored) {
            // Use default if config not found/invalid
        }

        return new File(logsDir);
    }

    /**
     * An existing path passes only if it is a writable directory; a missing one passes only if
     * mkdirs creates it, so a failed creation sends the caller to the fallback.
     */
    private static boolean ensureWritableDirectory(File dir) {
        if (dir.exists()) {
            return dir.isDirectory() && dir.canWrite();
        }
        return dir.mkdirs();
    }

    /**
     * May create the configured directory as a side effect; the fallback directory is returned
     * without any check.
     */
    private static File getWritableLogsBaseDir(Context context) {
        File configuredDir = getConfiguredLogsBaseDir(context);
        if (ensureWritableDirectory(configuredDir)) {
            return configuredDir;
        }

        // Fallback: app-private files dir
        return context.getFilesDir();
    }

    /**
     * A name passes only when File.getName leaves it unchanged, meaning it holds no path
     * separator: for rid "../x" the name "../x_all.log" reduces to "x_all.log" and is rejected.
     */
    private static boolean isPlainFileName(String fileName) {
        return new File(fileName).getName().equals(fileName);
    }

    /**
     * Throws IllegalArgumentException for unsafe ids, so callers that must not throw run
     * isPlainFileName themselves first, as the loaders and savers here do.
     */
    public static File getRouteLogFile(Context context, String rid) {
        String fileName = rid + "_all.log";
        if (!isPlainFileName(fileName)) {
            throw new IllegalArgumentException("Invalid route id: " + rid);
        }
        File baseDir = getWritableLogsBaseDir(context);
        return new File(baseDir, fileName);
    }

    /**
     * Named rid-uid.log, so route "12" and participant "A7" give "12-A7.log"; the separator check
     * runs on the combined name.
     */
    private static File getParticipantLogFile(Context context, String rid, String uid) {
        String fileName = rid + "-" + uid + ".log";
        if (!isPlainFileName(fileName)) {
            throw new IllegalArgumentException("Invalid participant id: " + uid);
        }
        File baseDir = getWritableLogsBaseDir(context);
        return new File(baseDir, fileName);
    }

    /**
     * The type tokens keep the element types, so Gson builds lists of Result and Result.Detail
     * rather than untyped maps.
     */
    private static final Type ROUTE_LIST_TYPE = new TypeToken<List<Result>>(){}.getType();
    private static final Type DETAIL_LIST_TYPE = new TypeToken<List<Result.Detail>>(){}.getType();

    /**
     * True when the log exists but does not read back as a list. The loaders then give an empty
     * list, and saving a new list over such a log would lose what it holds, so it is left as it is.
     */
    private static boolean isUnreadableLog(File file, Type listType) {
        // A missing file counts as readable, since loading it as an empty list loses nothing.
        if (!file.exists()) {
            return false;
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            // Parsing is done only to see whether it throws; empty content parses to null and
            // still counts as readable.
            gson.fromJson(new String(data, StandardCharsets.UTF_8), listType);
            return false;
        } catch (IOException | JsonSyntaxException e) {
            return true;
        }
    }

    public static List<Result> loadRouteResults(Context context, String rid) {
        // The check is done here, not left to getRouteLogFile, so an unsafe id yields an empty
        // list instead of an exception.
        if (!isPlainFileName(rid + "_all.log")) {
            return new ArrayList<>();
        }
        File routeFile = getRouteLogFile(context, rid);

        // If the file isn't in the configured dir, fall back to the internal app files dir.
        if (!routeFile.exists()) {
            // The private copy is used only when the configured file is absent; if both exist, the
            // configured one wins.
            File internalCandidate = new File(context.getFilesDir(), rid + "_all.log");
            if (internalCandidate.exists()) {
                routeFile = internalCandidate;
            }
        }

        if (!routeFile.exists()) {
            return new ArrayList<>();
        }

        try (FileInputStream fis = new FileInputStream(routeFile)) {
            byte[] data = new byte[(int) routeFile.length()];
            fis.read(data);

            String json = new String(data, StandardCharsets.UTF_8);
            List<Result> results = gson.fromJson(json, ROUTE_LIST_TYPE);
            // Gson returns null for empty content, and that is mapped to an empty list so callers
            // can always iterate and modify the result.
            return results != null ? results : new ArrayList<>();
        } catch (IOException | JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    public static boolean saveRouteResults(Context context, String rid, List<Result> results) {
        if (!isPlainFileName(rid + "_all.log")) {
            return false;
        }
        File routeFile = getRouteLogFile(context, rid);

        // The whole list replaces the file's contents, and it is written to the writable base
        // directory even when the list was loaded from the private-directory copy.
        String json = gson.toJson(results);
        try (FileOutputStream fos = new FileOutputStream(routeFile)) {
            fos.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            // Failure is reported only through the false result and the stack trace.
            e.printStackTrace();
            return false;
        }
    }

    public static List<Result.Detail> loadParticipantDetails(Context context, String rid, String uid) {
        if (!isPlainFileName(rid + "-" + uid + ".log")) {
            return new ArrayList<>();
        }
        File detailFile = getParticipantLogFile(context, rid, uid);

        // Fall back to the internal app files dir
        if (!detailFile.exists()) {
            File internalCandidate = new File(context.getFilesDir(), rid + "-" + uid + ".log");
            if (internalCandidate.exists()) {
                detailFile = internalCandidate;
            }
        }

        if (!detailFile.exists()) {
            return new ArrayList<>();
        }

        try (FileInputStream fis = new FileInputStream(detailFile)) {
            byte[] data = new byte[(int) detailFile.length()];
            fis.read(data);
            
            String json = new String(data, StandardCharsets.UTF_8);
            List<Result.Detail> details = gson.fromJson(json, DETAIL_LIST_TYPE);
            return details != null ? details : new ArrayList<>();
        } catch (IOException | JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    public static void saveParticipantDetails(Context context, String rid, String uid, List<Result.Detail> details) {
        if (!isPlainFileName(rid + "-" + uid + ".log")) {
            return;
        }
        File detailFile = getParticipantLogFile(context, rid, uid);
        
        String json = gson.toJson(details);
        // Unlike saveRouteResults, a failure here is not reported to the caller, so processResult
        // can't tell whether the details were stored.
        try (FileOutputStream fos = new FileOutputStream(detailFile)) {
            fos.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteParticipant(Context context, String rid, String uid) {
        if (!isPlainFileName(rid + "_all.log") || !isPlainFileName(rid + "-" + uid + ".log")) {
            return;
        }
        File detailFile = getParticipantLogFile(context, rid, uid);
        // Checked before any change: if the route log can't be parsed, loading would give an empty
        // list and the save below would wipe the file.
        if (isUnreadableLog(getRouteLogFile(context, rid), ROUTE_LIST_TYPE)) {
            return;
        }

        List<Result> routeResults = loadRouteResults(context, rid);
        Iterator<Result> it = routeResults.iterator();
        // Removes every entry with this uid, not just the first one.
        while (it.hasNext()) {
            Result r = it.next();
            if (r.getUid() != null && r.getUid().equals(uid)) {
                it.remove();
            }
        }
        // The detail file is deleted only after the shortened list is saved, so a failed save
        // leaves the participant fully in place.
        if (!saveRouteResults(context, rid, routeResults)) {
            return;
        }

        // Only the detail file in the writable base directory is removed; a copy in the private
        // directory stays.
        if (detailFile.exists()) {
            detailFile.delete();
        }
    }

    public static void deleteRouteLogs(Context context, String rid) {
        if (rid == null || rid.trim().isEmpty()) {
            return;
        }

        // Trimmed here, so " 12 " deletes the files of route "12"; the other methods use ids as
        // given.
        rid = rid.trim();
        if (!isPlainFileName(rid + "_all.log")) {
            return;
        }

        // Configured dir (or its fallback)
        File configuredDir = getWritableLogsBaseDir(context);
        deleteRouteLogsInDir(configuredDir, rid);

        // Internal app-private dir
        File internalDir = context.getFilesDir();
        // When the writable directory is itself the private one, this second pass finds nothing
        // left to delete.
        if (internalDir != null) {
            deleteRouteLogsInDir(internalDir, rid);
        }
    }

    private static void deleteRouteLogsInDir(File dir, String rid) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }

        // route summary
        File routeFile = new File(dir, rid + "_all.log");
        if (routeFile.exists()) {
            routeFile.delete();
        }

        // participants
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Matches any rid-*.log name: for route "12" it deletes "12-A7.log", while "12_all.log"
        // was handled above because it uses an underscore.
        String prefix = rid + "-";
        for (File f : children) {
            if (f == null) continue;
            String name = f.getName();
            if (name == null) continue;
            if (name.startsWith(prefix) && name.endsWith(".log")) {
                f.delete();
            }
        }
    }

    public static void processResult(Context context, Result newResult) {
        String rid = newResult.getRid();
        String uid = newResult.getUid();
        // Both names are checked up front because the path calls below throw on unsafe ids.
        if (!isPlainFileName(rid + "_all.log") || !isPlainFileName(rid + "-" + uid + ".log")) {
            return;
        }
        // Stops before any write if either log exists but won't parse, because the merge below
        // would otherwise save over it from an empty list.
        if (isUnreadableLog(getRouteLogFile(context, rid), ROUTE_LIST_TYPE)
                || isUnreadableLog(getParticipantLogFile(context, rid, uid), DETAIL_LIST_TYPE)) {
            return;
        }

        List<Result> routeResults = loadRouteResults(context, rid);
        
        // Check if UID already exists
        boolean uidExists = false;
        for (Result r : routeResults) {
            if (r.getUid() != null && r.getUid().equals(uid)) {
                uidExists = true;
                break;
            }
        }

        // If UID doesn't exist, create participant entry
        if (!uidExists) {
            // A uid already in the summary keeps its first entry, and later results for it don't
            // change score, points or times. The new entry copies every summary field except the
            // detail list, which goes only into the participant's own log.
            Result participantResult = new Result();
            participantResult.setBal(newResult.getBal());
            participantResult.setSt(newResult.getSt());
            participantResult.setPoints(newResult.getPoints());
            participantResult.setFi(newResult.getFi());
            participantResult.setOrg(newResult.getOrg());
            participantResult.setUid(newResult.getUid());
            participantResult.setUn(newResult.getUn());
            participantResult.setRid(newResult.getRid());
            
            routeResults.add(participantResult);
            // The save result is ignored, so the details below are merged even if this write
            // failed.
            saveRouteResults(context, rid, routeResults);
        }

        // Process detail (specific point) if present
        if (newResult.getDetail() != null) {
            // Details are merged by point id: with stored points "1" and "2" and incoming "2" and
            // "3", the saved list is 1, 2, 3, and the stored entry for "2" is kept.
            List<Result.Detail> existingDetails = loadParticipantDetails(context, rid, uid);
            
            // Check if point already exists
            List<String> existingPoints = new ArrayList<>();
            for (Result.Detail d : existingDetails) {
                existingPoints.add(d.getP());
            }

            // Add new detail if point doesn't exist
            for (Result.Detail newDetail : newResult.getDetail()) {
                if (!existingPoints.contains(newDetail.getP())) {
                    existingDetails.add(newDetail);
                }
            }

            // Written back even when nothing new was added.
            saveParticipantDetails(context, rid, uid, existingDetails);
        }
    }

    public static void importExportData(Context context, ExportData importData) {
        if (importData.getParticipants() == null) return;

        // Each participant's own rid selects the files; the ExportData rid is not used here.
        for (Result participant : importData.getParticipants()) {
            processResult(context, participant);
        }
    }
}
