/*
 * Drives an expandable RecyclerView of meal schedules. Each group is a MealSchedule header, and
 * its children are its food items. The child view type comes from comparing the schedule's date
 * with today's date number and from the student's reservations. That one type picks the row layout
 * and holder in onCreateChildViewHolder and the bind call in onBindChildViewHolder. setItems
 * replaces the whole group list and refreshes every row.
 */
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
        ChildViewHolder holder;
        switch (viewType) {
            case 5:
                View reservationRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food, parent, false);
                // Only the reservation holder receives a reference to this adapter.
                holder = new FoodReservationHolder(reservationRow,this);
                break;
           case 4:
               View nameRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food_past_not, parent, false);
                holder = new FoodNameHolder(nameRow);
                break;
           case 3:
               View stateRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food_past, parent, false);
               holder = new FoodStateHolder(stateRow);
                break;
            default:
                // isChild admits only 3, 4 and 5, so any other type ends here.
                throw new IllegalArgumentException("Invalid viewType");
        }
        return holder;
    }

    @Override
    public void onBindGroupViewHolder(MealHeaderViewHolder groupHolder, int flatPosition, ExpandableGroup header) {
        groupHolder.bind(header);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childHolder, int flatPosition, ExpandableGroup group, int childPosition) {
        // The type is recomputed from the flat position so each cast below matches the holder
        // class built for that same type.
        int viewType = getItemViewType(flatPosition);

            MealSchedule daySchedule = (MealSchedule) group;
            FoodItem item = (FoodItem) daySchedule.getItems().get(childPosition);

            switch (viewType) {

                case 5:
                    ((FoodReservationHolder) childHolder).bindReservation(item, group,daySchedule.getDtFa(),daySchedule.getIdMeal(),daySchedule.getStudentReserve());
                    break;
                case 4:
                    ((FoodNameHolder) childHolder).bindFoodName(item, group);
                    break;
               case 3:
                    ((FoodStateHolder)childHolder).bindItem(item, group, daySchedule.getStudentReserve());
                    break;
        }
    }

    // 3: past meal with an active reservation, 4: past meal without one, 5: upcoming meal
    @Override
    public int getChildViewType(int position, ExpandableGroup group, int childPosition) {
        MealSchedule daySchedule = (MealSchedule) group;
        List<StudentReservation> studentReserved = daySchedule.getStudentReserve();
        String foodDateStr = daySchedule.getDtFa();
        // Expects the schedule's date string to begin with yyyy/mm/dd. For example, "1402/07/15"
        // becomes "14020715" and then 14020715. Because the parts are fixed-width, numeric order
        // equals date order. A string shorter than 10 characters, or one with non-digits other
        // than the slashes, throws.
        String foodDate = foodDateStr.substring(0, 10);
        String foodDateDigits = foodDate.replace("/", "");
        int foodDateValue = Integer.parseInt(foodDateDigits); // date to int

        // Only strictly earlier dates count as past, so a meal dated today gets type 5 like a
        // future one.
        if (foodDateValue < UserSession.getInstance().getTodayDateNumber()) { // پیدا کردن زمان های قبل از امروز
            if (studentReserved.size() == 0) {
                // show Food Name Only if There is no Reserve
                return 4;
            } else {
                for (int i = 0; i < studentReserved.size(); i++) {
                    // A reservation whose last state is 2 or 5 never produces type 3.
                    if (studentReserved.get(i).getLastState() != 2 && studentReserved.get(i).getLastState() != 5) {
                        // The first remaining reservation for this child's food id returns 3. If
                        // none matches, the loop falls through to 4.
                        if (studentReserved.get(i).getIdFood() == daySchedule.getMealList().get(childPosition).getIdFood()) {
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
        // Header types must differ from these three, or headers would be treated as children.
        return viewType == 3 || viewType==4 || viewType == 5;
    }

    public void setItems(List<? extends ExpandableGroup> objects) {
        // Clears and refills the group list the adapter already holds. notifyDataSetChanged then
        // rebinds every row, since any group may have changed.
        getGroups().clear();
        getGroups().addAll(objects);
        notifyDataSetChanged();
    }



}
