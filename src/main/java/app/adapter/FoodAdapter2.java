/*
 * Shows a list of foods as rows, each with a count that plus and minus buttons change.
 * onBindViewHolder fills a row from the food at its position and restores that row's count from
 * the counts map. Each click updates the label and the map. When the context is an
 * ActivityFreeSale, the click also builds a FoodOrder and passes it to updateCart, with code 1 for
 * add and 2 for remove. reserveDay and mealType are fixed at construction and copied into every
 * order, while the date and student id are read from the UserSession singleton at click time.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.FoodInfo;
import app.model.FoodOrder;

import app.util.UserSession;

import androidx.appcompat.content.res.AppCompatResources;

import com.callenor.Activity.ActivityFreeSale;
import com.callenor.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodAdapter2 extends RecyclerView.Adapter<FoodAdapter2.FoodViewHolder> {
    /**
     * The constructor replaces this, and getItemCount calls size() on it, so a null list passed in
     * fails at the first layout.
     */
    List<FoodInfo> foods = Collections.emptyList();
    private Context context;
    /**
     * Boxed, but filled from int parameters, so never null here; passed unchanged into every
     * FoodOrder.
     */
    private Integer reserveDay;
    private Integer mealType;
    // Each row's count by position, so a reused holder shows the count of the food it is bound to.
    private final Map<Integer, Integer> counts = new HashMap<>();

    public FoodAdapter2(List<FoodInfo> foods, Context context, int reserveDay, int mealType) {
        this.foods = foods;
        // Used both to load drawables and, through instanceof, as the object that receives cart
        // updates.
        this.context = context;
        this.reserveDay = reserveDay;
        this.mealType = mealType;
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
    public FoodViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row layout's params apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_freesale_food, viewGroup, false);
        return new FoodViewHolder(view);
    }

    /**
     * Row views are looked up once, when the row is inflated; if an id is missing from
     * recycler_freesale_food, its field is null and binding throws.
     */
    public class FoodViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout cardView;
        private TextView foodName;
        private TextView foodType;
        private TextView foodPrice;
        private TextView countText;
        private ImageButton addButton;
        private ImageButton removeButton;

        private FoodViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.RecyclerFood_CvItem);
            foodType = view.findViewById(R.id.RecyclerFood_FoodType);
            foodName = view.findViewById(R.id.RecyclerFood_FoodName);
            foodPrice = view.findViewById(R.id.RecyclerFood_FoodPrice);
            countText = view.findViewById(R.id.RecyclerFood_CountFood);
            addButton = view.findViewById(R.id.RecyclerFood_BtnAddCount);
            removeButton = view.findViewById(R.id.RecyclerFood_BtnRemoveCount);
        }
    }

    @Override
    public void onBindViewHolder(final FoodViewHolder viewHolder, int position) {
        final FoodInfo food = foods.get(position);
        viewHolder.foodType.setText(food.getFoodTypeName());
        viewHolder.foodName.setText(food.getFoodName());
        // The price is cut to an int, then formatted with grouping and no decimals, e.g. 12500.7
        // becomes 12500 and shows as "12,500" in an English locale, followed by a fixed currency
        // suffix.
        viewHolder.foodPrice.setText(String.format("%,.0f", Float.valueOf(food.getPrice().intValue())) + " ریال ");
        // The same reserve border is set on every bind, whatever the count.
        viewHolder.cardView.setBackground(AppCompatResources.getDrawable(context, R.drawable.cardview_border_reserve_main));
        // Positions that were never clicked show 0.
        viewHolder.countText.setText(String.valueOf(counts.getOrDefault(position, 0)));

        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from the label, set at bind. parseInt throws NumberFormatException
                // if the label does not hold a plain integer.
                int foodCount = Integer.parseInt(viewHolder.countText.getText().toString());
                foodCount++;
                viewHolder.countText.setText(String.valueOf(foodCount));
                counts.put(position, foodCount);
                // The count and map change even when the context is another type; only the cart
                // call is skipped.
                if (context instanceof ActivityFreeSale) {
                    // Built fresh on each click from the bound food, the fixed reserveDay and
                    // mealType, and the session's current date and student id. The remove path
                    // sends the same fields, and only the updateCart code differs.
                    FoodOrder foodOrder = new FoodOrder(
                            UserSession.getInstance().getTodayDate(),
                            UserSession.getInstance().getStudentId(),
                            reserveDay, mealType,
                            food.getFoodId(), food.getFoodName(),
                            food.getFoodTypeId(), 1, food.getPrice(), food.getYarane(), 1, 27);
                    ((ActivityFreeSale) context).updateCart(1, foodOrder);
                }
            }
        });

        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int foodCount = Integer.parseInt(viewHolder.countText.getText().toString());
                // At 0 a click changes nothing and sends no cart update, so the count never goes
                // below zero.
                if (foodCount - 1 >= 0) {
                    viewHolder.countText.setText(String.valueOf(foodCount - 1));
                    counts.put(position, foodCount - 1);
                    if (context instanceof ActivityFreeSale) {
                        FoodOrder foodOrder = new FoodOrder(
                                UserSession.getInstance().getTodayDate(),
                                UserSession.getInstance().getStudentId(),
                                reserveDay, mealType,
                                food.getFoodId(), food.getFoodName(),
                                food.getFoodTypeId(), 1, food.getPrice(), food.getYarane(), 1, 27);
                        ((ActivityFreeSale) context).updateCart(2, foodOrder);
                    }
                }
            }
        });


    }
}
