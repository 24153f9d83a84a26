/*
 * Keeps the results screen state for one route id: the current id, the participant rows built for
 * it, and the last scanned athlete and route text. Every change of route goes through
 * setCurrentRid, which stores the id and then rebuilds the participant list from FileService, so
 * scans and imports end with a reload. Deletions reload the same id directly. All updates use
 * LiveData.setValue, so these methods must run on the main thread.
 */
package com.beltetor.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.beltetor.Models.ExportData;
import com.beltetor.Models.Participant;
import com.beltetor.Models.Result;
import com.beltetor.Utils.FileService;
import com.beltetor.Utils.JsonService;
import com.beltetor.Utils.TimeService;

import java.util.ArrayList;
import java.util.List;

public class ResultsViewModel extends AndroidViewModel {

    private MutableLiveData<String> currentRid = new MutableLiveData<>("");
    private MutableLiveData<List<Participant>> participants = new MutableLiveData<>(new ArrayList<>());
    private MutableLiveData<String> scannedAthlete = new MutableLiveData<>("");
    private MutableLiveData<String> scannedRoute = new MutableLiveData<>("");

    public ResultsViewModel(@NonNull Application application) {
        super(application);
    }

    // === Геттеры ===

    public LiveData<String> getCurrentRid() {
        return currentRid;
    }

    /**
     * Sets the id before reloading; calling it again with the same id still forces a fresh read of
     * that route.
     */
    public void setCurrentRid(String rid) {
        currentRid.setValue(rid);
        loadParticipants(rid);
    }

    public LiveData<List<Participant>> getParticipants() {
        return participants;
    }

    public LiveData<String> getScannedAthlete() {
        return scannedAthlete;
    }

    public LiveData<String> getScannedRoute() {
        return scannedRoute;
    }

    // === Бизнес-методы ===

    public void processScannedResult(Result result) {
        // A result without a route id is dropped: nothing is passed to FileService and no LiveData
        // changes.
        if (result == null || result.getRid() == null) {
            return;
        }

        // Сохранить результат
        FileService.processResult(getApplication(), result);

        // Обновить текущий RID
        setCurrentRid(result.getRid());

        // Обновить информацию о спортсмене
        if (result.getUid() != null && result.getUn() != null) {
            // Only set when both uid and name are present, otherwise the previous athlete text
            // stays; uid 7 and name A give "7, A".
            scannedAthlete.setValue(result.getUid() + ", " + result.getUn());
        }
        // By this point setCurrentRid has already reloaded the participant list for this route.
        scannedRoute.setValue(result.getRid());
    }

    public void loadParticipants(String rid) {
        // A null or empty id gives an empty list without calling FileService.
        if (rid == null || rid.isEmpty()) {
            participants.setValue(new ArrayList<>());
            return;
        }

        List<Result> results = FileService.loadRouteResults(getApplication(), rid);

        // Преобразовать Result в Participant с форматированием
        List<Participant> participantList = new ArrayList<>();
        for (Result result : results) {
            // The time text comes from each result's start and finish values; the other fields are
            // copied unchanged.
            String time = TimeService.formatDuration(result.getSt(), result.getFi());
            Participant participant = new Participant(
                    result.getUid(),
                    result.getUn(),
                    result.getPoints(),
                    result.getBal(),
                    time,
                    result.getRid()
            );
            participantList.add(participant);
        }

        participants.setValue(participantList);
    }

    public void deleteParticipant(String rid, String uid) {
        FileService.deleteParticipant(getApplication(), rid, uid);
        // Reloads the same route so the list reflects the deletion; currentRid is not changed.
        loadParticipants(rid);
    }

    public void deleteRoute(String rid) {
        FileService.deleteRouteLogs(getApplication(), rid);
        loadParticipants(rid);
    }

    /**
     * Returns false only when parsing yields null; otherwise the data is imported and true is
     * returned, but the current route and list change only if the export carries a route id.
     */
    public boolean importData(String json) {
        ExportData exportData = JsonService.parseImportJson(json);

        if (exportData == null) {
            return false;
        }

        // Импортировать данные
        FileService.importExportData(getApplication(), exportData);

        // Обновить список участников
        if (exportData.getRid() != null) {
            setCurrentRid(exportData.getRid());
        }

        return true;
    }
}
