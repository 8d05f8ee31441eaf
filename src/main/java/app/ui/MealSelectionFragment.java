/*
 * Shows the MealPlan entries whose meal state is 0 as expandable groups through PastFoodAdapter,
 * first putting a marker ReservedFood at the front of each kept plan's reserved list. The list
 * travels in the arguments under rMeals, is read in onCreate, and is filtered into a fresh working
 * list on every onCreateView, which also builds a new adapter. When there are several groups only
 * one stays open; a single group is opened automatically.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PastFoodAdapter;
import app.model.MealPlan;
import app.model.ReservedFood;

import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import com.callenor.R;

import java.util.ArrayList;

public class MealSelectionFragment extends Fragment {
    RecyclerView recyclerView;
    PastFoodAdapter adapter;

    /**
     * The group last expanded while more than one group exists; cleared on any collapse.
     */
    private ExpandableGroup selectedItem;
    /**
     * Filled in onCreateView from items, and emptied there first when the view is recreated.
     */
    private ArrayList<MealPlan> filteredItems;
    /**
     * Read from the arguments in onCreate and reused by every onCreateView.
     */
    ArrayList<MealPlan> items;


    public MealSelectionFragment() {
        // Required empty public constructor
    }

    public static MealSelectionFragment newInstance(ArrayList<MealPlan> mealSchedules) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("rMeals", mealSchedules);
        MealSelectionFragment fragment = new MealSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        recyclerView =
                (RecyclerView) inflater.inflate(R.layout.fragment_reservation, container, false);
        filteredItems.clear();

        for (int j = 0; j < items.size(); j++) {

                // Only state 0 is kept: for states 0, 1, 0, 2 the adapter gets two groups.
                if (items.get(j).getMealState() == 0) {
                    // A marker that an earlier view put at the front is taken out before it is
                    // added again.
                    if (!items.get(j).getLastReserved().isEmpty() && items.get(j).getLastReserved().get(0).getFoodId() == -1000)
                        items.get(j).getLastReserved().remove(0);
                    // prepend a marker entry to the reserved list
                    items.get(j).getLastReserved().add(0, new ReservedFood(-1000, -2000, null));

                    // The reserved list passed here is the one returned by getLastReserved after
                    // the marker step.
                    filteredItems.add(new MealPlan(items.get(j).getId(), items.get(j).getDate(),
                            items.get(j).getDayName(), items.get(j).getMealId(),
                            items.get(j).getMealName(), items.get(j).getMealState(),
                            items.get(j).getFoodCountLimit(), items.get(j).getFoodTypeMenu(),
                            items.get(j).getFoodMenu(), items.get(j).getLastReserved()));
                }
        }
        adapter = new
                PastFoodAdapter(
                filteredItems);

        adapter.setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup item) {
                // With a single group nothing is recorded, so selectedItem stays null.
                if (adapter.getGroups().size() > 1) {
                    // Groups are compared by title, so a group with the same title as the open one
                    // is not collapsed; expanding B while A is open toggles A shut.
                    if (selectedItem != null && !selectedItem.getTitle().equals(item.getTitle())) {
                        adapter.toggleGroup(selectedItem);
                    }
                    selectedItem = item;

                }
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup item) {
                selectedItem = null;
            }
        });

        // Exactly one group: the loop runs once with j = 0 and expands it.
        if (adapter.getGroups().size() == 1) {
            for (int j = adapter.getGroups().size() - 1; j >= 0; j--) {
                toggleItem(j);
            }

        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return recyclerView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the adapter write the expanded groups into the saved state.
        adapter.onSaveInstanceState(outState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments, so the fragment must be created through newInstance.
        items = getArguments().getParcelableArrayList("rMeals");
        filteredItems = new ArrayList<>();
    }

    /**
     * Does nothing when adapter.isGroupExpanded(position) is true; otherwise the position is passed
     * to adapter.toggleGroup.
     */
    public void toggleItem(int position) {

        // Needs adapter from onCreateView, so call this only after the view exists.
        if (adapter.isGroupExpanded(position)) {
            return;
        }

        adapter.toggleGroup(position);


    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // restore expanded states
        adapter.onRestoreInstanceState(savedInstanceState);
    }
}
