/*
 * Shows one route's participant results in a list and handles the ways results come in or go out:
 * picking a JSON file, scanning a QR code, pasting JSON, importing or exporting a ZIP archive,
 * sharing a JSON export and building a protocol archive. The ViewModel holds the shared state: the
 * participant list, the current rid, and the scanned athlete and route labels. The fragment
 * observes those values and redraws its title, list, search field and scanned-info panel when they
 * change. Inputs from pickers, the scanner or dialogs go to ViewModel calls, while exports read
 * stored data through service classes, write a file into the cache directory and pass it to a
 * share chooser as a FileProvider URI. Launchers are registered in onCreate, and views are bound
 * in onViewCreated before the buttons and observers that use them are wired.
 */
package com.beltetor.Fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.beltetor.Adapters.DetailAdapter;
import com.beltetor.Adapters.ParticipantAdapter;
import com.beltetor.Models.ExportData;
import com.beltetor.Models.Participant;
import com.beltetor.Models.Result;
import com.beltetor.R;
import com.beltetor.Utils.FileService;
import com.beltetor.Utils.JsonService;
import com.beltetor.Utils.ProtocolExcelService;
import com.beltetor.Utils.XmlZipLogService;
import com.beltetor.ViewModels.ResultsViewModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The ViewModel comes from ViewModelProvider(this), so it is scoped to this fragment and survives
 * configuration changes while the fragment exists.
 */
public class ResultsFragment extends Fragment {

    /**
     * The single source of the participant list and current rid; observers and menu handlers read
     * it, the handlers often through getValue().
     */
    private ResultsViewModel viewModel;
    /**
     * Created in setupRecyclerView and refilled by the participants observer.
     */
    private ParticipantAdapter participantAdapter;
    /**
     * Document picker whose chosen URI goes to readJsonFromUri; both the read button and the
     * overflow menu launch it.
     */
    private ActivityResultLauncher<String[]> readJsonLauncher;
    /**
     * Document picker whose chosen URI goes to importZipXml.
     */
    private ActivityResultLauncher<String[]> importZipLauncher;

    /**
     * View references bound in onViewCreated; they are valid only while the fragment's view
     * exists.
     */
    private MaterialButton buttonReadJson, buttonScanQr, buttonResultsMenu,
            buttonSearchIcon, buttonProtocolIcon;
    private LinearLayout layoutScannedInfo;
    private TextView textAthlete, textRoute, textParticipantsTitle;
    private TextInputEditText editSearchRoute;
    private RecyclerView recyclerParticipants;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ResultsViewModel.class);

        // ZIP import (SAF)
        importZipLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // OpenDocument yields a null URI when the picker is closed without a choice,
                    // so nothing is imported.
                    if (uri == null) return;
                    importZipXml(uri);
                });

        // Read one JSON file — SAF ActivityResultContracts.OpenDocument
        readJsonLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // Same null check as the ZIP picker: a cancelled pick does nothing.
                    if (uri == null) return;
                    readJsonFromUri(uri);
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All lookups happen before the setup calls below, which dereference these fields.
        buttonReadJson = view.findViewById(R.id.button_read_json);
        buttonScanQr = view.findViewById(R.id.button_scan_qr);
        buttonResultsMenu = view.findViewById(R.id.button_results_menu);
        buttonSearchIcon = view.findViewById(R.id.button_search_icon);
        buttonProtocolIcon = view.findViewById(R.id.button_protocol_icon);
        layoutScannedInfo = view.findViewById(R.id.layout_scanned_info);
        textAthlete = view.findViewById(R.id.text_athlete);
        textRoute = view.findViewById(R.id.text_route);
        editSearchRoute = view.findViewById(R.id.edit_search_route);
        textParticipantsTitle = view.findViewById(R.id.text_participants_title);
        recyclerParticipants = view.findViewById(R.id.recycler_participants);

        // The adapter must exist before observeViewModel, because the participants observer calls
        // participantAdapter.setParticipants.
        setupRecyclerView();
        setupButtons();
        observeViewModel();
    }

    private void setupRecyclerView() {
        // The first callback opens the detail dialog for a participant, and the second asks before
        // deleting that participant.
        participantAdapter = new ParticipantAdapter(
                participant -> showDetailDialog(participant),     // detail dialog
                participant -> showDeleteConfirmDialog(participant) // delete confirm
        );

        recyclerParticipants.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerParticipants.setAdapter(participantAdapter);
    }

    private void setupButtons() {
        buttonReadJson.setOnClickListener(v -> {
            readJsonLauncher.launch(new String[]{
                    "application/json",
                    "application/octet-stream",
                    "text/plain",
                    "*/*"
            });
        });

        buttonScanQr.setOnClickListener(v -> scanQrCode());

        buttonResultsMenu.setOnClickListener(this::showResultsOverflowMenu);

        buttonSearchIcon.setOnClickListener(v -> {
            // A null Editable is treated as empty text, and the rid is used exactly as typed,
            // without trimming.
            String rid = editSearchRoute.getText() != null ? editSearchRoute.getText().toString() : "";
            if (rid.isEmpty()) {
                Toast.makeText(getContext(), R.string.results_search_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // The search field is not set from here; the currentRid observer writes a non-empty
            // rid back into it.
            viewModel.setCurrentRid(rid);
        });

        buttonProtocolIcon.setOnClickListener(v -> exportProtocol());
    }

    private void showResultsOverflowMenu(View anchor) {
        // A detached fragment has no context, and requireContext below would throw.
        if (getContext() == null) return;
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        popup.getMenuInflater().inflate(R.menu.results_overflow, popup.getMenu());

        List<Participant> participants = viewModel.getParticipants().getValue();
        String rid = viewModel.getCurrentRid().getValue();
        // Same rule as updateUI: export is offered only with a non-empty list and a non-empty rid,
        // so three participants with a null rid still hide it.
        boolean hasData = participants != null && !participants.isEmpty()
                && rid != null && !rid.isEmpty();
        Menu menu = popup.getMenu();
        MenuItem exportJson = menu.findItem(R.id.results_export_json);
        // Checked for null because findItem returns null if the inflated menu has no such item.
        if (exportJson != null) {
            exportJson.setVisible(hasData);
        }

        popup.setOnMenuItemClickListener(this::onResultsOverflowItemSelected);
        popup.show();
    }

    private boolean onResultsOverflowItemSelected(MenuItem item) {
        // Each known id returns true once handled; an unknown id returns false so the click is
        // left to other handlers.
        int id = item.getItemId();
        if (id == R.id.results_read_json) {
            readJsonLauncher.launch(new String[]{
                    "application/json",
                    "application/octet-stream",
                    "text/plain",
                    "*/*"
            });
            return true;
        }
        if (id == R.id.results_read_qr) {
            scanQrCode();
            return true;
        }
        // Mirrors the search button: an empty field shows a toast, but the click still counts as
        // handled.
        if (id == R.id.results_search_route) {
            String rid = editSearchRoute.getText() != null ? editSearchRoute.getText().toString() : "";
            if (rid.isEmpty()) {
                Toast.makeText(getContext(), R.string.results_search_empty, Toast.LENGTH_SHORT).show();
                return true;
            }
            viewModel.setCurrentRid(rid);
            return true;
        }
        if (id == R.id.results_protocol) {
            exportProtocol();
            return true;
        }
        // Unlike results_read_json, which picks a file, this opens a dialog where JSON text is
        // pasted.
        if (id == R.id.results_import_json) {
            showImportDialog();
            return true;
        }
        if (id == R.id.results_export_json) {
            shareResults();
            return true;
        }
        if (id == R.id.results_import_zip_xml) {
            // Narrower MIME list than the JSON picker, limited to ZIP and generic binary types.
            importZipLauncher.launch(new String[]{
                    "application/zip",
                    "application/octet-stream"
            });
            return true;
        }
        if (id == R.id.results_export_zip_xml) {
            exportZipXml();
            return true;
        }
        if (id == R.id.results_delete_all_route) {
            showDeleteAllConfirmDialog();
            return true;
        }
        return false;
    }

    private void showDeleteAllConfirmDialog() {
        // Deleting a whole route needs a current rid; the search field text is not used as a
        // fallback here.
        String rid = viewModel.getCurrentRid().getValue();
        if (rid == null || rid.isEmpty()) {
            Toast.makeText(getContext(), R.string.results_search_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Inflated with a null parent because the AlertDialog supplies the container.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_delete_route, null);
        TextView hint = dialogView.findViewById(R.id.text_delete_route_hint);
        if (hint != null) {
            String base = getString(R.string.results_delete_all_confirm_message, rid);
            // The route-specific message and the typing hint are joined by a blank line.
            hint.setText(base + "\n\n" + getString(R.string.results_delete_all_type_route_hint));
        }
        TextInputEditText edit = dialogView.findViewById(R.id.edit_confirm_route_code);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.results_delete_all_confirm_title)
                .setView(dialogView)
                .setPositiveButton(R.string.results_delete_confirm_action, (dialog, which) -> {
                    // The typed code is trimmed and then compared exactly and case-sensitively, so
                    // with rid "R12" the input " R12 " deletes but "r12" only shows the mismatch
                    // toast.
                    String typed = edit != null && edit.getText() != null
                            ? edit.getText().toString().trim()
                            : "";
                    if (!rid.equals(typed)) {
                        Toast.makeText(getContext(), R.string.results_delete_all_route_mismatch, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only after the typed code matches the rid, which guards this bulk
                    // deletion.
                    viewModel.deleteRoute(rid);
                    Toast.makeText(getContext(), R.string.results_delete_confirm_message, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.results_delete_confirm_cancel, null)
                .show();
    }

    /**
     * Shows the absolute path that FileService reports for the given rid's log file in a simple OK
     * dialog.
     */
    private void showRouteLogPathAlert(String rid) {
        if (getContext() == null) return;
        File file = FileService.getRouteLogFile(getContext(), rid);
        new AlertDialog.Builder(getContext())
                .setTitle("Log file path")
                .setMessage(file.getAbsolutePath())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Observers are bound to the view lifecycle, so they stop when the view is destroyed and never
     * write to stale views.
     */
    private void observeViewModel() {
        viewModel.getParticipants().observe(getViewLifecycleOwner(), participants -> {
            // updateUI runs after the list is replaced so that the title count matches the new
            // list.
            participantAdapter.setParticipants(participants);
            updateUI();
        });

        viewModel.getScannedAthlete().observe(getViewLifecycleOwner(), athlete -> {
            // A null or empty value leaves the panel and text unchanged; this observer never hides
            // the panel.
            if (athlete != null && !athlete.isEmpty()) {
                textAthlete.setText(getString(R.string.results_athlete_label) + " " + athlete);
                layoutScannedInfo.setVisibility(View.VISIBLE);
            }
        });

        viewModel.getScannedRoute().observe(getViewLifecycleOwner(), route -> {
            if (route != null && !route.isEmpty()) {
                textRoute.setText(getString(R.string.results_route_label) + " " + route);
                layoutScannedInfo.setVisibility(View.VISIBLE);
            }
        });

        // Echoes a non-empty rid into the search field, for example after a ZIP import switches
        // routes; an empty rid leaves the field alone.
        viewModel.getCurrentRid().observe(getViewLifecycleOwner(), rid -> {
            if (rid != null && !rid.isEmpty()) {
                editSearchRoute.setText(rid);
            }
        });
    }

    /**
     * Reads the current LiveData values rather than an observer argument, so it gives the same
     * result whichever value changed.
     */
    private void updateUI() {
        List<Participant> participants = viewModel.getParticipants().getValue();
        String currentRid = viewModel.getCurrentRid().getValue();

        // Example: rid "R5" with four participants gives a title of the form "<title> · R5 ·
        // <count label> 4"; any missing part hides the title.
        boolean hasData = participants != null && !participants.isEmpty()
                && currentRid != null && !currentRid.isEmpty();

        if (hasData) {
            int count = participants != null ? participants.size() : 0;
            textParticipantsTitle.setText(
                    getString(R.string.results_participants_title) + " · " + currentRid + " · "
                            + getString(R.string.results_participants_count_label) + " " + count
            );
            textParticipantsTitle.setVisibility(View.VISIBLE);
        } else {
            textParticipantsTitle.setVisibility(View.GONE);
        }
    }

    // ---- QR scan ----

    private void scanQrCode() {
        // Restricts the scan to QR codes, shows the read prompt and beeps on a hit; the scanned
        // text is parsed in onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(requireActivity());
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setPrompt(getString(R.string.results_read_qr));
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    /**
     * Public entry for scanned text: null or empty content is ignored silently, and text that does
     * not parse as a Result shows an invalid-JSON toast.
     */
    public void onQrScanResult(String content) {
        if (content == null || content.isEmpty()) return;
        Result result = JsonService.parseResultJson(content);
        if (result != null) {
            viewModel.processScannedResult(result);
        } else {
            Toast.makeText(getContext(), R.string.results_qr_invalid_json, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for request codes that are not the scanner's, and the
        // contents are null when a scan is cancelled; both cases are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            onQrScanResult(result.getContents());
        }
    }

    // ---- Detail dialog ----

    private void showDetailDialog(Participant participant) {
        // Inflated with a null parent because the dialog hosts the view.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_detail, null);

        TextView textDetailPoints = dialogView.findViewById(R.id.text_detail_points);
        TextView textDetailBal = dialogView.findViewById(R.id.text_detail_bal);
        TextView textDetailTime = dialogView.findViewById(R.id.text_detail_time);
        RecyclerView recyclerDetails = dialogView.findViewById(R.id.recycler_details);
        MaterialButton buttonClose = dialogView.findViewById(R.id.button_close_detail);

        // The three summary lines come from the Participant object, while the per-step list below
        // is loaded separately from storage.
        textDetailPoints.setText(getString(R.string.results_detail_points_count) + ": " + participant.getPoints());
        textDetailBal.setText(getString(R.string.results_detail_bal_sum) + ": " + participant.getBal());
        textDetailTime.setText(getString(R.string.results_detail_total_time) + ": " + participant.getTime());

        // Load detail log
        List<Result.Detail> details = FileService.loadParticipantDetails(
                getContext(), participant.getRid(), participant.getUid());
        // Details are read through FileService by the participant's rid and uid each time the
        // dialog opens.
        DetailAdapter detailAdapter = new DetailAdapter(details);
        recyclerDetails.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerDetails.setAdapter(detailAdapter);

        // Built with create() rather than show() so that the close button's listener can refer to
        // the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .create();

        buttonClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void showDeleteConfirmDialog(Participant participant) {
        // The participant is removed by its rid and uid pair only if the user confirms.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.results_delete_confirm_title)
                .setMessage(R.string.results_delete_confirm_message)
                .setPositiveButton(R.string.results_delete_confirm_action,
                        (dialog, which) -> viewModel.deleteParticipant(
                                participant.getRid(), participant.getUid()))
                .setNegativeButton(R.string.results_delete_confirm_cancel, null)
                .show();
    }

    // ---- Import dialog ----

    private void showImportDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_import, null);

        TextInputEditText editImportJson = dialogView.findViewById(R.id.edit_import_json);
        MaterialButton buttonImportCancel = dialogView.findViewById(R.id.button_import_cancel);
        MaterialButton buttonImportDo = dialogView.findViewById(R.id.button_import_do);

        // Created first so the button listeners can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .create();

        buttonImportCancel.setOnClickListener(v -> dialog.dismiss());
        // The dialog stays open on empty text or a decode failure so the text can be corrected; it
        // is dismissed only after importData succeeds.
        buttonImportDo.setOnClickListener(v -> {
            String jsonText = editImportJson.getText() != null
                    ? editImportJson.getText().toString() : "";
            if (jsonText.isEmpty()) {
                Toast.makeText(getContext(), R.string.results_import_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            boolean success = viewModel.importData(jsonText);
            if (!success) {
                Toast.makeText(getContext(), R.string.results_import_decode_error, Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            Toast.makeText(getContext(), R.string.results_import_do, Toast.LENGTH_SHORT).show();
        });

        dialog.show();
    }

    // ---- Share results ----

    private void shareResults() {
        // Sharing needs a current rid; the search field is not consulted.
        String rid = viewModel.getCurrentRid().getValue();
        if (rid == null || rid.isEmpty()) {
            Toast.makeText(getContext(), R.string.results_share_no_data, Toast.LENGTH_SHORT).show();
            return;
        }

        // The isEmpty check relies on loadRouteResults returning a list rather than null; no
        // results means nothing to share.
        List<Result> results = FileService.loadRouteResults(getContext(), rid);
        if (results.isEmpty()) {
            Toast.makeText(getContext(), R.string.results_share_no_data, Toast.LENGTH_SHORT).show();
            return;
        }

        // Attach details to each result
        for (Result r : results) {
            // Each loaded Result gets its detail list, looked up by rid and uid, so the export
            // carries the full per-participant log.
            List<Result.Detail> details = FileService.loadParticipantDetails(getContext(), rid, r.getUid());
            r.setDetail(details);
        }

        // The rid and the enriched results are serialised together into one JSON document.
        ExportData exportData = new ExportData(rid, results);
        String json = JsonService.generateExportJson(exportData);

        try {
            File cacheDir = getContext().getCacheDir();
            // The cache file name is derived from the rid, so rid "R7" is written to R7_all.log,
            // replacing any earlier export for that route.
            File exportFile = new File(cacheDir, rid + "_all.log");
            try (FileOutputStream fos = new FileOutputStream(exportFile)) {
                fos.write(json.getBytes(StandardCharsets.UTF_8));
            }

            // The authority is the package name plus ".fileprovider", which must match a
            // FileProvider declared for this app with access to the cache directory.
            Uri uri = FileProvider.getUriForFile(getContext(),
                    getContext().getPackageName() + ".fileprovider", exportFile);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/json");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI without any broader file
            // access.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.results_share_button)));

        } catch (IOException e) {
            // Writing the file or resolving the URI failed, so the user sees an encode-error toast
            // instead of a chooser.
            Toast.makeText(getContext(), R.string.results_share_encode_error, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- Export protocol ----

    private void exportProtocol() {
        // A detached fragment has no context, and requireContext below would throw.
        if (getContext() == null) return;

        String rid = viewModel.getCurrentRid().getValue();
        // If there is no current rid, the trimmed search field text is used instead, so a null rid
        // with " R3 " in the field exports route "R3".
        if (rid == null || rid.trim().isEmpty()) {
            rid = editSearchRoute.getText() != null ? editSearchRoute.getText().toString().trim() : "";
        }
        if (rid.isEmpty()) {
            Toast.makeText(getContext(), R.string.results_search_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            File outDir = requireContext().getCacheDir();
            // The archive name is derived from the rid, for example R3_protocol.zip in the cache
            // directory.
            File outZip = new File(outDir, rid + "_protocol.zip");

            // The service writes the protocol archive for the rid into outZip before the file is
            // shared.
            ProtocolExcelService.exportProtocolZip(requireContext(), rid, outZip);

            Uri uri = FileProvider.getUriForFile(requireContext(),
                    requireContext().getPackageName() + ".fileprovider", outZip);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/zip");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.results_protocol_button)));

        } catch (Exception e) {
            // Any exception from building or sharing the archive is shown in an error dialog with
            // its toString as detail.
            showErrorAlert(getString(R.string.results_protocol_export_error), e.toString());
        }
    }

    // ---- Read one JSON file ----

    private void readJsonFromUri(Uri uri) {
        // A detached fragment has no context, and requireContext below would throw.
        if (getContext() == null) return;

        // try-with-resources closes the stream; openInputStream can return null, which is reported
        // as an I/O error.
        try (InputStream is = requireContext().getContentResolver().openInputStream(uri)) {
            if (is == null) {
                Toast.makeText(getContext(), R.string.results_read_json_io_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // The whole file is buffered in memory, read in 8192-byte chunks until read returns
            // -1.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) >= 0) {
                baos.write(buf, 0, n);
            }

            // Bytes are decoded as UTF-8 before being passed to the ViewModel.
            String jsonText = baos.toString(StandardCharsets.UTF_8.name());
            // The same importData used by the paste dialog parses and stores the text; false means
            // the text could not be decoded.
            boolean ok = viewModel.importData(jsonText);
            if (!ok) {
                Toast.makeText(getContext(), R.string.results_import_decode_error, Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(getContext(), R.string.results_import_do, Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.results_read_json_io_error, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- ZIP/XML import/export ----

    private void importZipXml(Uri zipUri) {
        // A detached fragment has no context to pass to the import service.
        if (getContext() == null) return;

        try {
            // The service reads the archive behind the URI and returns an outcome that may carry
            // the imported rid.
            XmlZipLogService.ImportOutcome outcome =
                    XmlZipLogService.importFromZip(getContext(), zipUri);

            // The success toast is shown before the route switch below, and also when the outcome
            // has no rid.
            Toast.makeText(getContext(), R.string.results_zip_import_success, Toast.LENGTH_SHORT).show();

            // Switch to the imported route
            if (outcome != null && outcome.rid != null && !outcome.rid.isEmpty()) {
                // Switching the current rid makes the observers show the imported route and write
                // the rid into the search field.
                viewModel.setCurrentRid(outcome.rid);
            }

        } catch (Exception e) {
            showErrorAlert(getString(R.string.results_zip_import_error), e.toString());
        }
    }

    private void exportZipXml() {
        // A detached fragment has no context to build or share the archive.
        if (getContext() == null) return;

        // Unlike exportProtocol, this export needs a current rid and does not fall back to the
        // search field.
        String rid = viewModel.getCurrentRid().getValue();
        if (rid == null || rid.isEmpty()) {
            Toast.makeText(getContext(), R.string.results_share_no_data, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            File outDir = requireContext().getCacheDir();
            // The archive name is derived from the rid, for example R7_all_export.zip, and
            // replaces any earlier file with that name.
            File outZip = new File(outDir, rid + "_all_export.zip");

            // The service writes the route's data into outZip before it is shared.
            XmlZipLogService.exportToZipFile(getContext(), rid, outZip);

            Uri uri = FileProvider.getUriForFile(requireContext(),
                    requireContext().getPackageName() + ".fileprovider", outZip);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/zip");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.results_export_zip_xml_button)));

        } catch (Exception e) {
            // Any exception from writing or sharing the archive is shown in an error dialog with
            // its toString as detail.
            showErrorAlert(getString(R.string.results_zip_export_error), e.toString());
        }
    }

    /**
     * The dialog title is always the generic error string; the given title becomes the message's
     * first line, followed by the detail after a blank line only when the detail is not blank.
     */
    private void showErrorAlert(String title, String message) {
        if (getContext() == null) return;
        String full = title;
        if (message != null && !message.trim().isEmpty()) {
            full = title + "\n\n" + message;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.alert_error))
                .setMessage(full)
                .setPositiveButton(R.string.alert_ok, null)
                .show();
    }
}
