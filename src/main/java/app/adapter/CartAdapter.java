/*
 * Lists cart food orders as rows showing name, count, formatted price and a status line. getView
 * inflates listview_freesale_cart once per row and keeps its views in a CartViewHolder stored as
 * the row's tag. Each bind then overwrites every field, so nothing carries over from a reused row.
 * The status text and colour depend on the order's state and message, and a missing message takes
 * precedence.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.model.FoodOrder;

import com.callenor.R;

import java.util.Collections;
import java.util.List;

public class CartAdapter extends BaseAdapter {
    List<FoodOrder> items = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;


    public CartAdapter(List<FoodOrder> items, Context context) {

        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CartViewHolder viewHolder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.listview_freesale_cart, null);

            viewHolder = new CartViewHolder();
            viewHolder.container = convertView.findViewById(R.id.CartListView_CvItem);
            viewHolder.foodName = convertView.findViewById(R.id.CartListView_FoodName);
            viewHolder.foodPrice = convertView.findViewById(R.id.CartListView_FoodPrice);
            viewHolder.foodCount = convertView.findViewById(R.id.CartListView_CountFood);
            viewHolder.orderState = convertView.findViewById(R.id.CartListView_OrderState);
            // The tag lets the else branch skip the findViewById lookups for recycled rows.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CartViewHolder) convertView.getTag();
        }

        FoodOrder order = items.get(position);
        viewHolder.container.setBackground(AppCompatResources.getDrawable(context, R.drawable.cardview_border_reserve_main));
        viewHolder.foodName.setText(order.getFoodName());
        viewHolder.foodCount.setText(order.getCount().toString() + " \u0639\u062f\u062f");
        // The price is cast to float and printed with the locale's digit grouping and no decimals.
        // For example, 12500 shows as 12,500 followed by the currency word.
        viewHolder.foodPrice.setText(String.format("%,.0f", (float) order.getPrice()) + " \u0631\u06cc\u0627\u0644 ");
        viewHolder.orderState.setText(order.getMessage());

        // A reused row first gets back the default colour, which foodName keeps.
        viewHolder.orderState.setTextColor(viewHolder.foodName.getTextColors());
        // A null or zero state keeps the default colour; any other state turns the status red.
        if (order.getState() != null && order.getState() != 0) {
            viewHolder.orderState.setTextColor(Color.RED);

        }

        // This check runs last, so a missing message replaces both the null text and any red
        // colour with a fixed waiting text in blue.
        if (order.getMessage() == null) {
            viewHolder.orderState.setText("\u062f\u0631 \u0627\u0646\u062a\u0638\u0627\u0631 \u062a\u0627\u06cc\u06cc\u062f \u0646\u0647\u0627\u06cc\u06cc \u062c\u0647\u062a \u0628\u0631\u0631\u0633\u06cc");
            viewHolder.orderState.setTextColor(Color.parseColor("#005792"));
        }


        return convertView;
    }


    /**
     * Caches the row's views so rebinding a recycled row needs no lookups.
     */
    private static class CartViewHolder {
         public RelativeLayout container;
        private TextView foodName;
        private TextView orderState;
        private TextView foodCount;
        private TextView foodPrice;

    }
}
