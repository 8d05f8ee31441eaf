/*
 * Shows a food's name in a child row of an expandable list. The constructor looks up the name view
 * once, and bindFoodName writes the item's name into it each time the row is bound, whatever the
 * group.
 */
package app.food.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.FoodItem;

import com.callenor.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class FoodNameHolder extends ChildViewHolder {

    public TextView nameView;

    public FoodNameHolder(View itemView) {
        super(itemView);

        nameView        =   itemView.findViewById(R.id.RecyclerFood_FoodName);
        ImageView imageView      =   itemView.findViewById(R.id.item_info);

    }

    /**
     * group is accepted but not used when binding.
     */
    public void bindFoodName(final FoodItem foodItem, final ExpandableGroup group) {
        nameView.setText(foodItem.getFoodName());
    }

}
