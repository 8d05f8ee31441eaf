package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.food.holder.FoodNameHolder;
import app.food.holder.FoodReservationHolder;
import app.food.holder.FoodStateHolder;
import app.food.holder.MealHeaderViewHolder;
import app.model.FoodItem;
import app.model.MealSchedule;
import app.model.StudentReservation;
import app.util.UserSession;

import com.callenor.R;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.util.List;

/**
 * Groups are MealSchedule headers and children are FoodItem rows. The child view types are 3, 4
 * and 5, as described at getChildViewType.
 */
public class FoodAdapter extends MultiTypeExpandableRecyclerViewAdapter<MealHeaderViewHolder, ChildViewHolder> {


    public FoodAdapter(List<? extends ExpandableGroup> headerItems){
        super(headerItems);
    }



    @Override
    public MealHeaderViewHolder onCreateGroupViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_meals, parent, false);

        return new MealHeaderViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        ChildViewHolder vh;
        switch (viewType) {
            // These view type numbers must match getChildViewType and isChild, or an
            // IllegalArgumentException is thrown.
            case 5:
                View v6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food, parent, false);
                // The reservation row receives this adapter.
                vh = new FoodReservationHolder(v6,this);
                break;
           case 4:
               View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food_past_not, parent, false);
                vh = new FoodNameHolder(v);
                break;
           case 3:
               View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food_past, parent, false);
               vh = new FoodStateHolder(v2);
                break;
            default:
                throw new IllegalArgumentException("Invalid viewType");
        }
        return vh;
    }

    @Override
    public void onBindGroupViewHolder(MealHeaderViewHolder groupVH, int headerPosition, ExpandableGroup header) {
        groupVH.bind(header);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childVH, int headerPosition, ExpandableGroup parent, int childPosition) {
        int viewType = getItemViewType(headerPosition);

            MealSchedule daySchedule = (MealSchedule) parent;
            // Group items must be FoodItem, or this cast throws.
            FoodItem item = (FoodItem) daySchedule.getItems().get(childPosition);

            switch (viewType) {

                case 5:
                    ((FoodReservationHolder) childVH).bindReservation(item, parent,daySchedule.getDtFa(),daySchedule.getIdMeal(),daySchedule.getStudentReserve());
                    break;
                case 4:
                    ((FoodNameHolder) childVH).bindFoodName(item, parent);
                    break;
               case 3:
                    ((FoodStateHolder)childVH).bindItem(item, parent, daySchedule.getStudentReserve());
                    break;
        }
    }

    // 3: past meal with an active reservation, 4: past meal without one, 5: upcoming meal
    @Override
    public int getChildViewType(int headerVieType, ExpandableGroup group, int childPosition) {
        MealSchedule daySchedule = (MealSchedule) group;
        List<StudentReservation> student_reserved = daySchedule.getStudentReserve();
        String foodDateStr = daySchedule.getDtFa();
        // dtFa must start with ten characters that become digits once slashes are removed, e.g.
        // "1234/56/78" gives 12345678. Shorter text or non-digits throw.
        String FoodDate = foodDateStr.substring(0, 10);
        String FoodDateClean = FoodDate.replace("/", "");
        int x = Integer.parseInt(FoodDateClean); // date to int

        if (x < UserSession.getInstance().getUserId()) { // پیدا کردن زمان های قبل از امروز
            if (student_reserved.size() == 0) {
                // show Food Name Only if There is no Reserve
                return 4;
            } else {
                // Returns 3 only when a reservation whose last state is neither 2 nor 5 has this
                // child's food id. getMealList is indexed by childPosition, so it must line up
                // with the group's items.
                for (int i = 0; i < student_reserved.size(); i++) {
                    if (student_reserved.get(i).getLastState() != 2 && student_reserved.get(i).getLastState() != 5) {
                        if (student_reserved.get(i).getIdFood() == daySchedule.getMealList().get(childPosition).getIdFood()) {
                            return 3;
                        }
                    }
                }
                return 4;
            }
        } else {
            return 5;
        }


    }

    @Override
    public boolean isChild(int viewType) {
        // Must list every child type so the base class routes it to onCreateChildViewHolder.
        return viewType == 3 || viewType==4 || viewType == 5;
    }

    /**
     * Replaces groups in place, so getGroups() must be a mutable list. Every row is rebound
     * afterwards.
     */
    public void setItems(List<? extends ExpandableGroup> objects) {
        getGroups().clear();
        getGroups().addAll(objects);
        notifyDataSetChanged();
    }



}
