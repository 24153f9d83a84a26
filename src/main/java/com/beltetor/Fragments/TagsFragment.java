package com.beltetor.Fragments;

import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.beltetor.MainActivity;
import com.beltetor.R;
import com.beltetor.Utils.NfcService;
import com.beltetor.Utils.QrService;
import com.beltetor.ViewModels.TagsViewModel;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * The tag form: its fields feed the activity's TagsViewModel, and the signed tag JSON is shown,
 * exported as a QR image or kept for the next NFC tag.
 */
public class TagsFragment extends Fragment {

    private TagsViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tags, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity's view model, so the main menu can clear the form.
        viewModel = new ViewModelProvider(requireActivity()).get(TagsViewModel.class);

        bindText(view.findViewById(R.id.edit_organization), viewModel.getOrganization(), viewModel::setOrganization);
        bindText(view.findViewById(R.id.edit_route_number), viewModel.getRouteNumber(), viewModel::setRouteNumber);
        bindText(view.findViewById(R.id.edit_tag_number), viewModel.getTagNumber(), viewModel::setTagNumber);
        bindText(view.findViewById(R.id.edit_tag_weight), viewModel.getTagWeight(), viewModel::setTagWeight);
        bindText(view.findViewById(R.id.edit_secret_word), viewModel.getSecretWord(), viewModel::setSecretWord);
        bindTime(view.findViewById(R.id.button_start_date), R.string.form_start_date_title,
                viewModel.getStartDateTime(), viewModel::setStartDateTime);
        bindTime(view.findViewById(R.id.button_end_date), R.string.form_end_date_title,
                viewModel.getEndDateTime(), viewModel::setEndDateTime);

        TextView preview = view.findViewById(R.id.text_json_preview);
        viewModel.getJsonPreview().observe(getViewLifecycleOwner(), preview::setText);

        view.findViewById(R.id.button_generate_json).setOnClickListener(v -> toast(
                viewModel.generateJson() ? R.string.success_json_generated : R.string.error_fill_all_fields));
        view.findViewById(R.id.button_export_qr).setOnClickListener(v -> exportQr());
        view.findViewById(R.id.button_write_nfc).setOnClickListener(v -> writeNfc());
    }

    /** Each field feeds its setter; a value set elsewhere (clearForm) is shown in the field. */
    private void bindText(TextView field, LiveData<String> value, Consumer<String> setter) {
        value.observe(getViewLifecycleOwner(), text -> {
            if (!field.getText().toString().equals(text)) {
                field.setText(text);
            }
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setter.accept(s.toString());
            }
        });
    }

    /** The button shows the time it holds and picks a new one; the view model keeps millis. */
    private void bindTime(MaterialButton button, int title, LiveData<Long> value, Consumer<Long> setter) {
        Calendar cal = Calendar.getInstance();
        value.observe(getViewLifecycleOwner(), millis -> {
            cal.setTimeInMillis(millis != null ? millis : System.currentTimeMillis());
            button.setText(String.format(Locale.US, "%s: %02d:%02d", getString(title),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        });
        button.setOnClickListener(v -> new TimePickerDialog(requireContext(), (picker, hour, minute) -> {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            setter.accept(cal.getTimeInMillis());
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show());
    }

    private void exportQr() {
        String json = viewModel.getJsonForNfcOrQr();
        if (json == null) {
            toast(R.string.error_fill_all_fields);
            return;
        }
        String route = viewModel.getRouteNumber().getValue();
        String tagNumber = viewModel.getTagNumber().getValue();
        Bitmap bitmap = QrService.generateQRCode(json, route, tagNumber);
        if (bitmap == null) {
            toast(R.string.error_qr_generation);
            return;
        }
        File file = new File(requireContext().getCacheDir(), "tag_" + route + "_" + tagNumber + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            toast(R.string.error_qr_generation);
            return;
        }
        Uri uri = FileProvider.getUriForFile(requireContext(),
                requireContext().getPackageName() + ".fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.button_export_qr)));
        } catch (ActivityNotFoundException e) {
            toast(R.string.qr_saved_no_share);
        }
    }

    private void writeNfc() {
        if (!NfcService.isNfcAvailable(requireActivity())) {
            toast(R.string.nfc_error_not_available);
            return;
        }
        String json = viewModel.getJsonForNfcOrQr();
        if (json == null) {
            toast(R.string.error_fill_all_fields);
            return;
        }
        ((MainActivity) requireActivity()).writeOnNextTag(json);
    }

    private void toast(int message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
