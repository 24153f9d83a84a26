package com.beltetor.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltetor.Models.Participant;
import com.beltetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the results list (item_participant), each with a view and a delete button.
 */
public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ViewHolder> {

    public interface OnParticipantClickListener {
        void onParticipantClick(Participant participant);
    }

    private final OnParticipantClickListener viewListener;
    private final OnParticipantClickListener deleteListener;
    private List<Participant> participants = new ArrayList<>();

    public ParticipantAdapter(OnParticipantClickListener viewListener,
                              OnParticipantClickListener deleteListener) {
        this.viewListener = viewListener;
        this.deleteListener = deleteListener;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants != null ? participants : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_participant, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Participant participant = participants.get(position);
        holder.uid.setText(participant.getUid());
        holder.name.setText(participant.getName());
        holder.points.setText(String.valueOf(participant.getPoints()));
        holder.bal.setText(String.valueOf(participant.getBal()));
        holder.time.setText(participant.getTime());
        holder.buttonView.setOnClickListener(v -> viewListener.onParticipantClick(participant));
        holder.buttonDelete.setOnClickListener(v -> deleteListener.onParticipantClick(participant));
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView uid, name, points, bal, time;
        final View buttonView, buttonDelete;

        ViewHolder(View view) {
            super(view);
            uid = view.findViewById(R.id.text_participant_uid);
            name = view.findViewById(R.id.text_participant_name);
            points = view.findViewById(R.id.text_participant_points);
            bal = view.findViewById(R.id.text_participant_bal);
            time = view.findViewById(R.id.text_participant_time);
            buttonView = view.findViewById(R.id.button_view);
            buttonDelete = view.findViewById(R.id.button_delete);
        }
    }
}
