/*
 * Shows the meals passed in its arguments as expandable groups, one group for each meal whose
 * state is 0 or 1. onCreate reads the meal list and creates the working lists. onCreateView
 * prepares each meal's reserved list by inserting placeholder entries with food id -1000, copies
 * each kept meal into selectedMeals, and builds a ReservationFoodAdapter over them. An expand
 * listener collapses the group that was expanded before, and when there is only one group it is
 * expanded at once. The adapter's expand state is saved to and restored from the fragment's
 * instance state.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReservationFoodAdapter;
import app.model.MealPlan;
import app.model.ReservedFood;
import app.util.UserSession;

import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import com.callenor.R;

import java.util.ArrayList;
import java.util.List;

public class ReservationFragment extends Fragment {

    /**
     * Meals from the arguments. onCreateView changes their getLastReserved() lists in place.
     */
    ArrayList<MealPlan> meals;
    /**
     * Rebuilt in every onCreateView from the meals whose state is 0 or 1.
     */
    private ArrayList<MealPlan> selectedMeals;
    ReservationFoodAdapter mealAdapter;
    /**
     * Scratch list of reserved food ids, cleared for each meal.
     */
    private List<Integer> mealIds;
    /**
     * The group expanded last, or null after a collapse.
     */
    private ExpandableGroup selectedItem;
    /**
     * Title of the group expanded last. It is kept after selectedItem is cleared, so that group
     * can still be found by title.
     */
    private String selectedId;

    RecyclerView mealList;

    /**
     * The meals are stored under "rMeals". onCreate reads them back with the same key.
     */
    public static ReservationFragment newInstance(ArrayList<MealPlan> meals) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("rMeals", meals);
        ReservationFragment fragment = new ReservationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set RecyclerView
        mealList = (RecyclerView) inflater.inflate(R.layout.fragment_reservation, container, false);
        // A recreated view builds the list again from the same argument meals.
        selectedMeals.clear();

        for (int i = 0; i < meals.size(); i++) {

            mealIds.clear();
            // Placeholders that an earlier view put at the front are taken out before they are
            // added again.
            while (!meals.get(i).getLastReserved().isEmpty() && meals.get(i).getLastReserved().get(0).getFoodId() == -1000)
                meals.get(i).getLastReserved().remove(0);

            // Only states 0 and 1 are shown. Meals in any other state are skipped and never added
            // to selectedMeals.
            if (meals.get(i).getMealState() == 0 || meals.get(i).getMealState() == 1) {

                // The date with its slashes removed must parse as an int: "1402/05/17" becomes
                // 14020517, and any other character throws NumberFormatException. The result is
                // compared with getTodayDateNumber().
                if (Integer.parseInt(meals.get(i).getDate().replace("/", "")) > UserSession.getInstance().getTodayDateNumber()) {
                    // For a future date, a single placeholder with a null food name goes first and
                    // the menu is not checked.
                    meals.get(i).getLastReserved().add(0, new ReservedFood(-1000, -2000, null));
                } else {

                    // Example: reserved ids [3] and menu ids [3, 4, 7] add placeholders for 4 and
                    // then for 7, each inserted at index 0. So 7 ends up before 4, and both come
                    // before the reservation.
                    for (int j = 0; j < meals.get(i).getLastReserved().size(); j++) {
                        mealIds.add(meals.get(i).getLastReserved().get(j).getFoodId());
                    }
                    // Add a placeholder entry for every menu food that is not already reserved
                    for (int j = 0; j < meals.get(i).getFoodMenu().size(); j++) {
                        if (!mealIds.contains(meals.get(i).getFoodMenu().get(j).getFoodId())) {
                            meals.get(i).getLastReserved().add(0, new ReservedFood(-1000, -2000, meals.get(i).getFoodMenu().get(j).getFoodName()));
                        }
                    }
                }

                // Builds the group from the meal's fields, including the reserved list as updated
                // above.
                selectedMeals.add(
                        new MealPlan(
                                meals.get(i).getId(),
                                meals.get(i).getDate(),
                                meals.get(i).getDayName(),
                                meals.get(i).getMealId(),
                                meals.get(i).getMealName(),
                                meals.get(i).getMealState(),
                                meals.get(i).getFoodCountLimit(),
                                meals.get(i).getFoodTypeMenu(),
                                meals.get(i).getFoodMenu(),
                                meals.get(i).getLastReserved()));
            }
        }

        mealAdapter = new ReservationFoodAdapter(selectedMeals);

        mealAdapter.setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {
                           @Override
                           public void onGroupExpanded(ExpandableGroup item) {

                               // Computed before the null check. A value of -1 means the previous
                               // item is no longer among the adapter's groups.
                               Integer selectedItemIndex = mealAdapter.getGroups().indexOf(selectedItem);

                               if (selectedItem != null) {
                                   // A different previous item still in the list gets toggleGroup.
                                   // Otherwise every item whose getTitle() equals the saved
                                   // selectedId gets toggleGroup instead.
                                   if (selectedItemIndex != -1 && !selectedItem.equals(item))
                                       mealAdapter.toggleGroup(selectedItem);
                                   else {
                                       for (int i = 0; i < mealAdapter.getGroups().size(); i++) {
                                           if (mealAdapter.getGroups().get(i).getTitle().equals(selectedId))
                                               mealAdapter.toggleGroup(mealAdapter.getGroups().get(i));
                                       }
                                   }
                               }

                               selectedItem = item;
                               selectedId = selectedItem.getTitle();
                           }

                           @Override
                           public void onGroupCollapsed(ExpandableGroup item) {
                               // Only selectedItem is cleared. selectedId keeps the last title for
                               // the fallback search in onGroupExpanded.
                               selectedItem = null;
                           }
                       }
        );

        // With exactly one group, that group is expanded right away. The loop runs once, for index
        // 0.
        if (mealAdapter.getGroups().size() == 1)
            for (int i = (mealAdapter.getGroups().size() - 1); i >= 0; i--) {
                expandItem(i);
            }

        mealList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mealList.setAdapter(mealAdapter);

        return mealList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its expanded groups into the same bundle the fragment state uses.
        super.onSaveInstanceState(outState);
        // store the adapter's state in the bundle
        mealAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // This runs after onCreateView, so mealAdapter exists when the saved expand state is
        // applied.
        super.onViewStateRestored(savedInstanceState);
        // restore the adapter's state from the bundle
        mealAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        meals = getArguments().getParcelableArrayList("rMeals");

        // Created once here. onCreateView clears and refills them each time the view is rebuilt.
        selectedMeals = new ArrayList<MealPlan>();
        mealIds = new ArrayList<Integer>();
    }

    /**
     * Expands the group at the given position only if it is collapsed, because toggleGroup on an
     * open group would close it.
     */
    public void expandItem(int position) {
        // check if expanded else do nothing
        if (mealAdapter.isGroupExpanded(position))
            return;
        mealAdapter.toggleGroup(position);

    }


}
