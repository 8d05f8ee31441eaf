/*
 * Shows an expandable group's title in the header's text view and swaps the end-side compound
 * drawable between two arrows when the expandable list library calls expand or collapse on this
 * holder.
 */
package app.food.holder;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.callenor.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Header row of one meal. It shows the meal name, with an arrow that points down while the meal's
 * foods are shown and left while they are hidden.
 */
public class MealHeaderViewHolder extends GroupViewHolder {

    private TextView mealName;

    public MealHeaderViewHolder(View itemView) {
        super(itemView);
        // The text view is looked up once and reused on every rebind, so the row layout must
        // contain RecyclerFood_MealName.
        mealName = itemView.findViewById(R.id.RecyclerFood_MealName);
    }

    public void bind(ExpandableGroup group) {
        mealName.setText(group.getTitle());
    }

    @Override
    public void expand() {
        mealName.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_arrow_down), null);
    }

    @Override
    public void collapse() {
        mealName.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_arrow_left), null);
    }
}
