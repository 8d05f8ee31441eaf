/*
 * Child row of an expandable list that shows only a reserved food's name, which the constructor
 * looks up once and bind writes again each time the row is reused.
 */
package app.food.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ReservedFood;

import com.callenor.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class FoodNameViewHolder extends ChildViewHolder {
    public TextView nameView;

    public FoodNameViewHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.RecyclerFood_FoodName);
        ImageView infoView = view.findViewById(R.id.item_info);
    }

    /**
     * The group argument is not read here; only the entity's food name reaches the row.
     */
    public void bind(ReservedFood entity, ExpandableGroup item) {
        nameView.setText(entity.getFoodName());
    }

}
