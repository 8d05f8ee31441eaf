package app.food.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.FoodItem;

import com.callenor.R;

/**
 * Row holder that only shows a food's name.
 */
public class FoodNameHolder extends c.c.a.f.a_2 {

    public TextView nameView;

    public FoodNameHolder(View itemView) {
        super(itemView);

        nameView        =   itemView.findViewById(R.id.RecyclerFood_FoodName);
        ImageView imageView      =   itemView.findViewById(R.id.item_info);

    }

    /**
     * itemCallbackSource is accepted but not used when binding.
     */
    public void bindFoodName(final FoodItem foodItem, final c.c.a.e.a_2 itemCallbackSource) {
        nameView.setText(foodItem.getFoodName());
    }

}
