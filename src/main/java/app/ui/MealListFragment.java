/*
 * Shows MealSchedule groups as an expandable list through FoodAdapter, keeping one group open at a
 * time and opening it automatically when there is only one. newInstance stores the list in the
 * arguments, onCreate reads it back and creates an empty working list, and onCreateView fills that
 * list and builds a new adapter each time the view is made. Expanded state is saved and restored
 * through the adapter, which exists only after onCreateView.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FoodAdapter;
import app.model.MealSchedule;

import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import com.callenor.R;

import java.util.ArrayList;

public class MealListFragment extends Fragment {
    RecyclerView recyclerView;
    FoodAdapter adapter;

    /**
     * The group last expanded, or null after any collapse.
     */
    private ExpandableGroup selectedItem;
    /**
     * Title of the last expanded group; unlike selectedItem it survives a collapse and is used to
     * find that group by title.
     */
    private String selectedKey;
    private ArrayList<MealSchedule> filteredItems;
    ArrayList<MealSchedule> items;


    public MealListFragment() {
        // Required empty public constructor
    }

    /**
     * The list is stored in the arguments under "rMeals" so that onCreate can read it back after
     * the fragment is recreated.
     */
    public static MealListFragment newInstance(ArrayList<MealSchedule> mealSchedules) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("rMeals", mealSchedules);
        MealListFragment fragment = new MealListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This relies on items and filteredItems having been set in onCreate. A recreated view
        // empties filteredItems before appending the entries again.
        recyclerView =
                (RecyclerView) inflater.inflate(R.layout.fragment_reservation, container, false);
        filteredItems.clear();
        for (int j = 0; j < items.size(); j++) {

            // Builds a new MealSchedule from each entry's fields rather than adding the entry
            // itself.
            filteredItems.add(new MealSchedule(items.get(j).getMealList(),
                    items.get(j).getDt(), items.get(j).getIdMeal()
                    , items.get(j).getMealName(), items.get(j).getStudentReserve(),
                    items.get(j).getDtFa(), items.get(j).getDayOfWeekName()));
        }
        adapter = new
                FoodAdapter(
                filteredItems);
        adapter.setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup item) {
                // indexOf returns -1 when selectedItem is null or no longer among the adapter's
                // groups.
                Integer selectedItemIndex = adapter.getGroups().indexOf(selectedItem);
                // Example with groups A and B: after A opens, expanding B finds A at index 0 and
                // different from B, so A is toggled shut.
                if (selectedItem != null) {
                    // collapse the group that was expanded before
                    if (selectedItemIndex != -1 && !selectedItem.equals(item)) {
                        adapter.toggleGroup(selectedItem);
                    } else {
                        // Reached when the previous group is not found among the current groups or
                        // is the one just expanded; the group whose title equals selectedKey is
                        // toggled instead.
                        for (int j = 0; j < adapter.getGroups().size(); j++) {
                            if (adapter.getGroups().get(j).getTitle().equals(selectedKey)) {
                                adapter.toggleGroup(adapter.getGroups().get(j));
                            }
                        }
                    }
                }
                // Recorded after the collapse step so the new group becomes the one to close next
                // time.
                selectedItem = item;
                selectedKey = selectedItem.getTitle();
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup item) {
                selectedItem = null;
            }
        });

        // With exactly one group the loop runs once, with j = 0, and expands it.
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
        // Lets the adapter write which groups are expanded into the saved state.
        adapter.onSaveInstanceState(outState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null unless the fragment was made with newInstance or given arguments
        // some other way.
        items = getArguments().getParcelableArrayList("rMeals");
        filteredItems = new ArrayList<>();
    }

    /**
     * Does nothing when adapter.isGroupExpanded(position) is true; otherwise the position is passed
     * to adapter.toggleGroup.
     */
    public void toggleItem(int position) {

        // Must only be called after onCreateView has assigned adapter.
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
