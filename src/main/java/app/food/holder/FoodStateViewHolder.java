/*
 * Child row of an expandable list that shows a reserved food with no controls: its name, self
 * name, count, price, and a ribbon with a matching card border. The constructor looks up each view
 * once, and bind fills them again from a ReservedFood every time the row is reused.
 */
package app.food.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.model.ReservedFood;

import com.callenor.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

/**
 * Read-only row that shows a reserved food's state by ribbon. reserveState 1 shows the red eaten
 * ribbon and 2 the blue reserve ribbon. Any other value shows neither, on the plain border.
 */
public class FoodStateViewHolder extends ChildViewHolder {
    public RelativeLayout cardLayout;
    public TextView nameView, descriptionView, priceView, countView;
    public FrameLayout reserveRibbon, eatenRibbon;

    public FoodStateViewHolder(View view) {
        super(view);
        cardLayout = view.findViewById(R.id.RecyclerFood_CvItem);
        nameView = view.findViewById(R.id.RecyclerFood_FoodName);
        descriptionView = view.findViewById(R.id.RecyclerFood_FoodSelf);
        priceView = view.findViewById(R.id.RecyclerFood_FoodPrice);
        countView = view.findViewById(R.id.RecyclerFood_CountFood);
        eatenRibbon = view.findViewById(R.id.Ribbon_FoodState_Eaten);
        reserveRibbon = view.findViewById(R.id.Ribbon_FoodState_Reserve);
        ImageView infoView = view.findViewById(R.id.item_info);
    }

    /**
     * The group argument is not read; every value shown comes from the entity.
     */
    public void bind(ReservedFood entity, ExpandableGroup item) {
        nameView.setText(entity.getFoodName());
        // An entry with no food name gets only its name set, so its description, count, price,
        // ribbon and border keep whatever the row showed before.
        if (entity.getFoodName() != null) {
            descriptionView.setText(entity.getSelfName());
            countView.setText(entity.getCount() + " عدد");
            // The price string is parsed as a float and printed with grouping and no decimals, so
            // 12500 shows as 12,500 in a locale that groups with commas. priceType 2 adds the
            // extra label, and any other value shows only the unit.
            if (entity.getPriceType() == 2)
                priceView.setText(String.format("%,.0f", Float.valueOf(entity.getPrice())) + " ریال (یارانه ای) ");
            else
                priceView.setText(String.format("%,.0f", Float.valueOf(entity.getPrice())) + " ریال ");

            // A reused row first drops the ribbon and border of the entry it showed before.
            eatenRibbon.setVisibility(View.GONE);
            reserveRibbon.setVisibility(View.GONE);
            cardLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.cardview_border));
            // The plain border set just above is replaced only in these two branches, and each
            // branch sets its ribbon's drawable before showing it.
            if (entity.getReserveState().equals(1)) {
                eatenRibbon.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ribbon_red));
                eatenRibbon.setVisibility(View.VISIBLE);
                cardLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.cardview_border_eaten));
            } else if (entity.getReserveState().equals(2)) {
                reserveRibbon.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ribbon_blue));
                reserveRibbon.setVisibility(View.VISIBLE);
                cardLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.cardview_border_reserve));
            }


        }
    }

}
