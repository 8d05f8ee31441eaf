/*
 * Drives an expandable list of MealPlan groups for the thoughtbot expandable RecyclerView library.
 * It has the same holder and layout mapping as the past-meal adapter but a fuller rule for
 * choosing child rows. Meals dated today or earlier show a state row or a name row, depending on
 * whether a food id is set. Later meals choose by food name, then by the meal's state code.
 * onBindChildViewHolder recomputes the type, casts the holder and binds it with the ReservedFood
 * at the same child index, and setItems refills the groups in place.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.food.holder.FoodNameViewHolder;
import app.food.holder.FoodStateViewHolder;
import app.food.holder.MealHeaderViewHolder;
import app.food.holder.ReserveFoodViewHolder;
import app.food.holder.ReserveHolder;
import app.model.MealPlan;
import app.model.ReservedFood;
import app.util.UserSession;

import com.callenor.R;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.util.List;

public class ReservationFoodAdapter extends MultiTypeExpandableRecyclerViewAdapter<MealHeaderViewHolder, ChildViewHolder>
{
    // Child view types
    private interface Type
    {
        int FOOD_STATE = 3;
        int FOOD_NAME = 4;
        int FOOD_RESERVE = 5;
        int FOOD_EMPTY = 6;
    }

    public ReservationFoodAdapter(List<? extends ExpandableGroup> items)
    {
        super(items);
    }

    @Override
    public boolean isChild(int viewType)
    {
        // Any new child type must be listed here and kept distinct from group types, or the
        // library treats it as a header.
        return viewType == Type.FOOD_STATE || viewType == Type.FOOD_NAME || viewType == Type.FOOD_RESERVE || viewType == Type.FOOD_EMPTY;
    }

    @Override
    public int getChildViewType(int position, ExpandableGroup groupItem, int childPosition)
    {
        MealPlan mealPlan = (MealPlan) groupItem;
        // This compares with <= on the slash-free digits, so the branch means "today or earlier"
        // only when every date has the same fixed field widths, which makes numeric order match
        // date order. Non-digit characters make parseInt throw.
        if (Integer.parseInt(mealPlan.getDate().replace("/", "")) <= UserSession.getInstance().getTodayDateNumber())
        {
            // A positive food id in the last-reserved entry selects the state row; zero or a
            // negative id selects the name-only row.
            return mealPlan.getLastReserved().get(childPosition).getFoodId() > 0 ? Type.FOOD_STATE : Type.FOOD_NAME;
        }
        else if (mealPlan.getLastReserved().get(childPosition).getFoodName() == null)
            return Type.FOOD_EMPTY;
        else if (mealPlan.getMealState() == 0)
            return Type.FOOD_RESERVE;
        else if (mealPlan.getMealState() == 1)
            return Type.FOOD_STATE;
        else if (mealPlan.getMealState() == 2)
            return Type.FOOD_NAME;
        else if (mealPlan.getMealState() == 4)
            return Type.FOOD_NAME;
        else if (mealPlan.getMealState() == 5)
            return Type.FOOD_NAME;
        else if (mealPlan.getMealState() == 6)
            return Type.FOOD_NAME;
        else
            return Type.FOOD_RESERVE;

    }

    @Override
    public MealHeaderViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_meals, parent, false);
        return new MealHeaderViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        switch (viewType)
        {
            case Type.FOOD_STATE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food_past, parent, false);
                return new FoodStateViewHolder(view);
            case Type.FOOD_NAME:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food_past_not, parent, false);
                return new FoodNameViewHolder(view);
            case Type.FOOD_RESERVE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food, parent, false);
                return new ReserveFoodViewHolder(view, this);
            case Type.FOOD_EMPTY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_food_reserve, parent, false);
                return new ReserveHolder(view, this);
            default:
                // Reached only if a view type has no case in this switch.
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    @Override
    public void onBindGroupViewHolder(MealHeaderViewHolder headerHolder, int flatPosition, ExpandableGroup headerItem)
    {
        headerHolder.bind(headerItem);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childHolder, int flatPosition, ExpandableGroup groupItem, int childPosition)
    {
        // The recomputed type matches the one the holder was created for, so the casts below hold.
        int viewType = getItemViewType(flatPosition);

        MealPlan mealPlan = ((MealPlan) groupItem);
        // The item is read from getItems at the same index used in getLastReserved to choose the
        // type.
        ReservedFood food = (ReservedFood) mealPlan.getItems().get(childPosition);

        switch (viewType)
        {
            case Type.FOOD_NAME:
                FoodNameViewHolder namePastHolder = (FoodNameViewHolder) childHolder;
                namePastHolder.bind(food, groupItem);
                break;
            case Type.FOOD_STATE:
                FoodStateViewHolder statePastHolder = (FoodStateViewHolder) childHolder;
                statePastHolder.bind(food, groupItem);
                break;
            case Type.FOOD_RESERVE:
                ReserveFoodViewHolder reserveHolder = (ReserveFoodViewHolder) childHolder;
                reserveHolder.bind(food, groupItem);
                break;
            case Type.FOOD_EMPTY:
                ReserveHolder reserveHolderEmpty = (ReserveHolder) childHolder;
                // The empty row binds the group rather than a food.
                reserveHolderEmpty.bindItem(groupItem);
                break;
            default:
                break;
        }
    }

    public void setItems(List<? extends ExpandableGroup> list)

    {
        // This clears and refills the library's own group list, then redraws every row.
        getGroups().clear();
        getGroups().addAll(list);
        notifyDataSetChanged();
    }
}
