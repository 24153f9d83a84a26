/*
 * Holds the input fields of a tag form and turns them into a signed JSON string meant for NFC or a
 * QR code. Fields are set one by one through the setters. generateJson then reads them all,
 * rejects the form if any is missing, reduces the two timestamps to hour and minute text, asks
 * JsonService for a sign over those strings and the secret, and publishes the JSON in jsonPreview.
 * clearForm resets every field, and getJsonForNfcOrQr reruns the whole generation on each call.
 */
package com.beltetor.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.beltetor.Models.Tag;
import com.beltetor.Utils.JsonService;

import java.util.Calendar;

public class TagsViewModel extends AndroidViewModel {

    private MutableLiveData<String> organization = new MutableLiveData<>("");
    private MutableLiveData<String> routeNumber = new MutableLiveData<>("");
    private MutableLiveData<String> tagNumber = new MutableLiveData<>("");
    private MutableLiveData<String> tagWeight = new MutableLiveData<>("");
    /**
     * Both times default to the moment the view model is created, so they are null only if a
     * setter passes null.
     */
    private MutableLiveData<Long> startDateTime = new MutableLiveData<>(System.currentTimeMillis());
    private MutableLiveData<Long> endDateTime = new MutableLiveData<>(System.currentTimeMillis());
    private MutableLiveData<String> secretWord = new MutableLiveData<>("");
    private MutableLiveData<String> jsonPreview = new MutableLiveData<>("");

    public TagsViewModel(@NonNull Application application) {
        super(application);
    }


    public LiveData<String> getOrganization() {
        return organization;
    }

    public void setOrganization(String value) {
        organization.setValue(value);
    }

    public LiveData<String> getRouteNumber() {
        return routeNumber;
    }

    public void setRouteNumber(String value) {
        routeNumber.setValue(value);
    }

    public LiveData<String> getTagNumber() {
        return tagNumber;
    }

    public void setTagNumber(String value) {
        tagNumber.setValue(value);
    }

    public LiveData<String> getTagWeight() {
        return tagWeight;
    }

    public void setTagWeight(String value) {
        tagWeight.setValue(value);
    }

    public LiveData<Long> getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Long value) {
        startDateTime.setValue(value);
    }

    public LiveData<Long> getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Long value) {
        endDateTime.setValue(value);
    }

    public LiveData<String> getSecretWord() {
        return secretWord;
    }

    public void setSecretWord(String value) {
        secretWord.setValue(value);
    }

    public LiveData<String> getJsonPreview() {
        return jsonPreview;
    }

    // === Бизнес-методы ===

    public void clearForm() {
        organization.setValue("");
        routeNumber.setValue("");
        tagNumber.setValue("");
        tagWeight.setValue("");
        // Times are reset to the current moment rather than cleared, matching their initial
        // values.
        startDateTime.setValue(System.currentTimeMillis());
        endDateTime.setValue(System.currentTimeMillis());
        secretWord.setValue("");
        jsonPreview.setValue("");
    }

    public boolean generateJson() {
        String org = organization.getValue();
        String rid = routeNumber.getValue();
        String tagNum = tagNumber.getValue();
        String tagW = tagWeight.getValue();
        Long startTime = startDateTime.getValue();
        Long endTime = endDateTime.getValue();
        String secret = secretWord.getValue();

        // Валидация
        if (org == null || org.isEmpty() ||
                rid == null || rid.isEmpty() ||
                tagNum == null || tagNum.isEmpty() ||
                tagW == null || tagW.isEmpty() ||
                startTime == null ||
                endTime == null ||
                secret == null || secret.isEmpty()) {
            // Any null or empty text field, or a null time, returns false and leaves jsonPreview
            // as it was.
            return false;
        }

        // Форматировать время
        Calendar cal = Calendar.getInstance();
        // One Calendar in the device's default time zone is reused for both times; only hour and
        // minute survive, so 09:05 on any date gives "09:05", and an end earlier than the start is
        // not rejected.
        cal.setTimeInMillis(startTime);
        String start = String.format("%02d:%02d",
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));

        cal.setTimeInMillis(endTime);
        // The end time uses the same format, so the sign below is computed over these HH:mm
        // strings, not the full timestamps.
        String end = String.format("%02d:%02d",
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));

        // Рассчитать контрольную сумму
        long sign = JsonService.calculateSign(rid, tagNum, tagW, start, end, org, secret);

        // Создать объект Tag
        Tag tag = new Tag(rid, tagNum, tagW, start, end, org, sign);

        // Сконвертировать в JSON
        String json = JsonService.generateTagJson(tag);

        // Обновить превью
        jsonPreview.setValue(json);

        return true;
    }

    public String getJsonForNfcOrQr() {
        // Regenerates from the current fields every time; null means validation failed, and any
        // earlier preview is not returned in that case.
        if (generateJson()) {
            return jsonPreview.getValue();
        }
        return null;
    }
}
