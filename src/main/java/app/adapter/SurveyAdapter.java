/*
 * Lists survey summaries as rows showing a labelled date and the survey name. The constructor
 * keeps the given list as is and ignores the context. Each bind reads the item at its position and
 * sets both texts.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SurveySummary;

import com.callenor.R;

import java.util.Collections;
import java.util.List;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder> {
    /**
     * The constructor replaces this, and getItemCount needs a non-null list.
     */
    List<SurveySummary> items = Collections.emptyList();

    public SurveyAdapter(List<SurveySummary> items, Context context) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public SurveyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_survey, viewGroup, false);
        return new SurveyViewHolder(view);
    }

    public class SurveyViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView titleText;

        public SurveyViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.RecyclerSurvey_Date);
            titleText = itemView.findViewById(R.id.RecyclerSurvey_Title);
        }
    }

    @Override
    public void onBindViewHolder(SurveyViewHolder surveyViewHolder, int position) {
        final SurveySummary item = items.get(position);
        // A fixed label is joined in front of getActiveToDateTime; a null value shows as the text
        // "null".
        surveyViewHolder.dateText.setText("تاریخ اعتبار: " + item.getActiveToDateTime());
        surveyViewHolder.titleText.setText(item.getSurveyName());
    }
}
