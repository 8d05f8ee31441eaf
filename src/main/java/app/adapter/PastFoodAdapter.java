/*
 * Drives an expandable list of MealPlan groups for the thoughtbot expandable RecyclerView library,
 * with a header per group and typed child rows. getChildViewType picks a child type from the
 * meal's date, onCreateChildViewHolder inflates the matching layout and holder, and
 * onBindChildViewHolder casts the holder back by type and binds the ReservedFood at the same child
 * index. Only meals dated today get ReserveFoodViewHolder or ReserveHolder rows; every other date
 * gets FoodNameViewHolder rows. setItems refills the library's group list in place and redraws all
 * rows.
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

public class PastFoodAdapter extends MultiTypeExpandableRecyclerViewAdapter<MealHeaderViewHolder, ChildViewHolder>
{
    // Child view types
    private interface Type
    {
        int FOOD_STATE = 3;
        int FOOD_NAME = 4;
        int FOOD_RESERVE = 5;
        int FOOD_EMPTY = 6;
    }

    public PastFoodAdapter(List<? extends ExpandableGroup> items)
    {
        super(items);
    }

    @Override
    public boolean isChild(int viewType)
    {
        // The library calls this to tell child view types from group types. A new child type must
        // be added here and kept distinct from group types, or its holder is created and bound as
        // a header.
        return viewType == Type.FOOD_STATE || viewType == Type.FOOD_NAME || viewType == Type.FOOD_RESERVE || viewType == Type.FOOD_EMPTY;
    }

    @Override
    public int getChildViewType(int position, ExpandableGroup groupItem, int childPosition)
    {
        MealPlan mealPlan = (MealPlan) groupItem;
        // Slashes are removed and the digits parsed as one int, which must equal the session's day
        // number exactly. A date with other characters, or too many digits for an int, makes
        // parseInt throw NumberFormatException.
        if (Integer.parseInt(mealPlan.getDate().replace("/", "")) == UserSession.getInstance().getTodayDateNumber())
        {
            // A null food name in the last-reserved entry picks the empty layout. getLastReserved
            // must have an entry at childPosition, or get throws IndexOutOfBoundsException.
            return (mealPlan.getLastReserved().get(childPosition).getFoodName() == null) ? Type.FOOD_EMPTY : Type.FOOD_RESERVE;
        }


        // Every date other than today, earlier or later, lands here.
        return Type.FOOD_NAME;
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
                // The two reservable holders receive the adapter itself; the display-only holders
                // do not.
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
        // For child positions, getItemViewType routes back to getChildViewType, so this type
        // matches the one the holder was created for and the casts below hold.
        int viewType = getItemViewType(flatPosition);

        MealPlan mealPlan = ((MealPlan) groupItem);
        // The data comes from getItems, while the type came from getLastReserved; both lists are
        // read at the same childPosition.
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
                // The empty row binds the whole group, not a single food.
                reserveHolderEmpty.bindItem(groupItem);
                break;
            default:
                break;
        }
    }

    public void setItems(List<? extends ExpandableGroup> list)

    {
        // This clears and refills the library's own group list, then notifyDataSetChanged redraws
        // every row.
        getGroups().clear();
        getGroups().addAll(list);
        notifyDataSetChanged();
    }
}
