package app.food.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ReservedFood;

import com.callenor.R;

/**
 * Row that shows only the food name. The info image is looked up but not stored.
 */
public class FoodNameViewHolder extends c.c.a.f.a_2 {
    public TextView nameView;

    public FoodNameViewHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.RecyclerFood_FoodName);
        ImageView infoView = view.findViewById(R.id.item_info);
    }

    public void bind(ReservedFood entity, c.c.a.e.a_2 item) {
        nameView.setText(entity.getFoodName());
    }

}
