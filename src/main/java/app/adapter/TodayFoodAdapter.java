/*
 * Shows reservation records as cards with food, self name, meal name, price, count and a ribbon
 * that marks each record as eaten or only reserved. onBindViewHolder formats the price, adding a
 * marker when the price type is 2. It then derives the eaten flag from the record's state and the
 * session's software type, and sets both ribbons and the card border to match. The list and
 * context are kept as given, and the context supplies drawables.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ReservationRecord;
import app.util.UserSession;

import androidx.appcompat.content.res.AppCompatResources;

import com.callenor.R;

import java.util.Collections;
import java.util.List;

public class TodayFoodAdapter extends RecyclerView.Adapter<TodayFoodAdapter.TodayFoodViewHolder> {
    /**
     * The constructor replaces this, and getItemCount needs a non-null list.
     */
    List<ReservationRecord> foods = Collections.emptyList();
    Context context;

    public TodayFoodAdapter(List<ReservationRecord> foods, Context context) {
        this.foods = foods;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public TodayFoodViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_main_food_today, viewGroup, false);
        return new TodayFoodViewHolder(view);
    }

    /**
     * Views are looked up once per inflated card; an id missing from recycler_main_food_today
     * leaves its field null and makes binding throw.
     */
    public class TodayFoodViewHolder extends RecyclerView.ViewHolder {

        public TextView countText;
        public TextView foodName;
        public TextView foodSelf;
        public TextView foodPrice;
        public TextView mealName;
        public RelativeLayout cardView;
        public FrameLayout reserveRibbon;
        public FrameLayout eatenRibbon;

        public TodayFoodViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.RecyclerFood_CvItem);
            foodName = itemView.findViewById(R.id.RecyclerFood_FoodName);
            foodSelf = itemView.findViewById(R.id.RecyclerFood_FoodSelf);
            foodPrice = itemView.findViewById(R.id.RecyclerFood_FoodPrice);
            countText = itemView.findViewById(R.id.RecyclerFood_CountFood);
            mealName = itemView.findViewById(R.id.RecyclerFood_MealName);

            eatenRibbon = itemView.findViewById(R.id.Ribbon_FoodState_Eaten);
            reserveRibbon = itemView.findViewById(R.id.Ribbon_FoodState_Reserve);

        }
    }

    @Override
    public void onBindViewHolder(TodayFoodViewHolder todayFoodViewHolder, int position) {
        final ReservationRecord food = foods.get(position);

        todayFoodViewHolder.foodName.setText(food.getFoodName());
        todayFoodViewHolder.foodSelf.setText(food.getSelfName());
        todayFoodViewHolder.mealName.setText(food.getMealName());

        // The null check runs first, so a missing price type shows the plain price instead of
        // throwing NullPointerException when the Integer is unboxed. For example, a price of 45000
        // shows as "45,000" in an English locale, followed by the suffix.
        if (food.getPriceType() != null && food.getPriceType() == 2)
            todayFoodViewHolder.foodPrice.setText(String.format("%,.0f", Float.valueOf(food.getPrice())) + " ریال (یارانه ای) ");
        else
            todayFoodViewHolder.foodPrice.setText(String.format("%,.0f", Float.valueOf(food.getPrice())) + " ریال ");
        // The count is joined with a fixed unit word after it.
        todayFoodViewHolder.countText.setText(food.getCount() + " عدد");

        boolean isEaten = false;
        // With software type "0", only state 1 counts as eaten; otherwise states 1, 4 and 6 do.
        // Every other state shows as reserved. A null software type throws NullPointerException
        // here.
        if (UserSession.getInstance().getSoftwareType().equals("0")) {
            if (food.getState() == 1) {
                isEaten = true;
            } else {
                isEaten = false;
            }
        } else {
            if (food.getState() == 1 || food.getState() == 4 || food.getState() == 6) {
                isEaten = true;
            } else {
                isEaten = false;
            }
        }
        // Each branch makes its own ribbon visible and hides the other, which a reused card may show.
        if (isEaten) {
            todayFoodViewHolder.eatenRibbon.setBackground(AppCompatResources.getDrawable(context, R.drawable.ribbon_red_main));
            todayFoodViewHolder.eatenRibbon.setVisibility(View.VISIBLE);
            todayFoodViewHolder.reserveRibbon.setVisibility(View.GONE);
            // The card border switches with the same flag, so the ribbon and the border always
            // agree.
            todayFoodViewHolder.cardView.setBackground(AppCompatResources.getDrawable(context, R.drawable.cardview_border_eaten_main));
        } else {
            todayFoodViewHolder.reserveRibbon.setBackground(AppCompatResources.getDrawable(context, R.drawable.ribbon_blue_main));
            todayFoodViewHolder.reserveRibbon.setVisibility(View.VISIBLE);
            todayFoodViewHolder.eatenRibbon.setVisibility(View.GONE);
            // The non-eaten card uses the same reserve border as the rows in the food list.
            todayFoodViewHolder.cardView.setBackground(AppCompatResources.getDrawable(context, R.drawable.cardview_border_reserve_main));
        }

    }
}
