package app.food.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.model.FoodItem;
import app.model.StudentReservation;

import com.callenor.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.util.List;

/**
 * Shows a food row read-only, with the state of the student's reservation for it. bindItem takes
 * the self, state, count and price from the reservation that matches the food, fills the text
 * views from them, and picks a ribbon and border. States 1, 4 and 6 get the eaten look, 0 and 3
 * the reserved look, and any other state keeps the plain border.
 */
public class FoodStateHolder extends ChildViewHolder {

    private TextView nameView,selfView,priceView,countView;
    private FrameLayout reserveRibbon,eatenRibbon;
    public RelativeLayout itemLayout;

    private Integer selfId,stateValue,countValue;
    private String price;


    public FoodStateHolder(View itemView) {
        super(itemView);

        itemLayout      =   itemView.findViewById(R.id.RecyclerFood_CvItem);
        nameView        =   itemView.findViewById(R.id.RecyclerFood_FoodName);
        selfView        =   itemView.findViewById(R.id.RecyclerFood_FoodSelf);
        priceView       =   itemView.findViewById(R.id.RecyclerFood_FoodPrice);
        countView       =   itemView.findViewById(R.id.RecyclerFood_CountFood);

        eatenRibbon     =   itemView.findViewById(R.id.Ribbon_FoodState_Eaten);
        reserveRibbon   =   itemView.findViewById(R.id.Ribbon_FoodState_Reserve);


    }




    public void bindItem(final FoodItem foodItem, final ExpandableGroup group,final List<StudentReservation> studentReserve) {


        // When several reservations match the food, the last one in the list wins.
        for(int i=0; i < studentReserve.size(); i++) {

            if ( studentReserve.get(i).getIdFood() == foodItem.getIdFood()) {
              selfId = studentReserve.get(i).getIdSelf();
              stateValue = studentReserve.get(i).getLastState();
              countValue = studentReserve.get(i).getCount();
              price = studentReserve.get(i).getPrice();
            }
        }

        nameView.setText(foodItem.getFoodName());
        // The price is parsed as a float and grouped with no decimals, so "12500" shows as
        // "12,500" in an English locale, followed by the currency word. A null or non-numeric
        // price makes Float.valueOf throw.
        priceView.setText(String.format("%,.0f",Float.valueOf(price)) + " ریال ");
        // The count is shown with a unit word, so 2 shows as "2 عدد".
        countView.setText(countValue+" عدد");

        // The self's name comes from the food's own self list, matched by the reserved self id.
        for(int i=0;i<foodItem.getSelfs().size();i++){

            if(foodItem.getSelfs().get(i).getId() == selfId){
                selfView.setText(foodItem.getSelfs().get(i).getName());
            }

        }


        // A reused row first drops the ribbon and border of the food it showed before.
        eatenRibbon.setVisibility(View.GONE);
        reserveRibbon.setVisibility(View.GONE);
        itemLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.cardview_border));
        // Eaten states are checked first, and a state in neither group leaves the plain look set
        // just above.
        if (stateValue == 1 || stateValue == 4 || stateValue == 6) {
            eatenRibbon.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ribbon_red));
            eatenRibbon.setVisibility(View.VISIBLE);
            itemLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.cardview_border_eaten));
        } else if (stateValue == 0 ||stateValue == 3) {
            reserveRibbon.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ribbon_blue));
            reserveRibbon.setVisibility(View.VISIBLE);
            itemLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.cardview_border_reserve));
        }

    }

}
