/*
 * Child row of an expandable list that lets the user raise or lower a reserved food's count
 * through the reservation API. bind fills the views from the ReservedFood and its MealPlan group
 * and installs the click listeners. A click hides the count, disables both buttons and posts a
 * one-item ReserveResult list. On an accepted reply the list for this row's adapter is fetched
 * again and passed to that adapter's setItems, and the fetch callbacks restore the controls; on a
 * rejection or a failure the request callback restores them itself and shows a message.
 */
package app.food.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import app.adapter.PastFoodAdapter;
import app.adapter.ReservationFoodAdapter;
import app.api.ApiClient;
import app.api.AuthApi;
import app.api.ServiceApi;
import app.model.Food;
import app.model.MealGroup;
import app.model.MealPlan;
import app.model.ReserveResult;
import app.model.ReservedFood;
import app.util.ToastHelper;
import app.util.UserSession;

import com.callenor.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row for one reserved food with add and remove buttons. It is built with either a
 * ReservationFoodAdapter or a PastFoodAdapter, so exactly one of reservationListener and
 * pastFoodListener is set. Which one is set decides the action codes sent and which list is
 * reloaded after a change.
 */
public class ReserveFoodViewHolder extends ChildViewHolder {
    /**
     * Receives the rebuilt list through setItems after a change, and being non-null also selects
     * the reservation action codes.
     */
    private ReservationFoodAdapter reservationListener;
    /**
     * Receives the instant-sale list through setItems when the row belongs to the past-food
     * adapter.
     */
    private PastFoodAdapter pastFoodListener;
    public RelativeLayout cardLayout;
    public TextView nameView, descriptionView, priceView, countView;
    private ImageButton addButton, removeButton;
    public FrameLayout reserveRibbon;
    private ProgressBar progressBar;
    /**
     * selfId and priceType are copied from the entity by bindReservation for the next request;
     * count holds the count read at click time so a rejected change can write it back.
     */
    private Integer priceType, selfId, actionType, count;
    /**
     * Copied from the entity and sent unchanged in each ReserveResult.
     */
    private String price, yarane;
    private AuthApi reservationService;
    private ServiceApi foodService;
    /**
     * Read once when the row is built and sent as a Bearer header on every call the row makes.
     */
    private String token;
    /**
     * Reused for each request: it is cleared and then given exactly one item before sending.
     */
    private List<ReserveResult> pendingReservations;
    private List<Food> foods;

    /**
     * Leaves pastFoodListener null, so every later change reloads through loadReservations.
     */
    public ReserveFoodViewHolder(View view, ReservationFoodAdapter reservationFoodListener) {
        super(view);
        reservationListener = reservationFoodListener;
        reservationService = ApiClient.createService(AuthApi.class);
        foodService = ApiClient.createService(ServiceApi.class);
        token = UserSession.getInstance().getToken();
        cardLayout = view.findViewById(R.id.RecyclerFood_CvItem);
        nameView = view.findViewById(R.id.RecyclerFood_FoodName);
        descriptionView = view.findViewById(R.id.RecyclerFood_FoodSelf);
        priceView = view.findViewById(R.id.RecyclerFood_FoodPrice);
        countView = view.findViewById(R.id.RecyclerFood_CountFood);
        addButton = view.findViewById(R.id.RecyclerFood_BtnAddCount);
        removeButton = view.findViewById(R.id.RecyclerFood_BtnRemoveCount);
        reserveRibbon = view.findViewById(R.id.Ribbon_FoodState_Reserve);
        progressBar = view.findViewById(R.id.progressBar10);
        pendingReservations = new ArrayList<>();
        foods = new ArrayList<>();
    }

    /**
     * Leaves reservationListener null, so every later change reloads through loadInstantSale and
     * uses action code 14.
     */
    public ReserveFoodViewHolder(View view, PastFoodAdapter pastFoodAdapterListener) {
        super(view);
        pastFoodListener = pastFoodAdapterListener;
        reservationService = ApiClient.createService(AuthApi.class);
        foodService = ApiClient.createService(ServiceApi.class);
        token = UserSession.getInstance().getToken();
        cardLayout = view.findViewById(R.id.RecyclerFood_CvItem);
        nameView = view.findViewById(R.id.RecyclerFood_FoodName);
        descriptionView = view.findViewById(R.id.RecyclerFood_FoodSelf);
        priceView = view.findViewById(R.id.RecyclerFood_FoodPrice);
        countView = view.findViewById(R.id.RecyclerFood_CountFood);
        addButton = view.findViewById(R.id.RecyclerFood_BtnAddCount);
        removeButton = view.findViewById(R.id.RecyclerFood_BtnRemoveCount);
        reserveRibbon = view.findViewById(R.id.Ribbon_FoodState_Reserve);
        progressBar = view.findViewById(R.id.progressBar10);
        pendingReservations = new ArrayList<>();
        foods = new ArrayList<>();
    }

    /**
     * Fetches the instant-sale meal plans and keeps only those whose mealState is 0. It is called
     * only when reservationListener is null, which means the past-food constructor set
     * pastFoodListener.
     */
    private void loadInstantSale() {
        foodService.getInstantSaleList("api/v0/InstantSale", "Bearer " + token).enqueue(new Callback<List<MealPlan>>() {
            @Override
            public void onResponse(Call<List<MealPlan>> call, Response<List<MealPlan>> response) {
                // An error reply or an empty list brings no rebind, so the controls come back first.
                addButton.setEnabled(true);
                removeButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                // When isSuccessful() is false or the list is empty, setItems is not called and
                // the adapter keeps its old items.
                if (response.isSuccessful() && response.body().size() > 0) {
                    List<MealPlan> mealPlans = new ArrayList<>();
                    for (int i = 0; i < response.body().size(); i++) {
                        // Plans whose state is not 0 are dropped; if none is 0, an empty list
                        // still reaches setItems and clears the adapter.
                        if (response.body().get(i).getMealState() == 0) {
                            // placeholder entry at the head of the reserved list
                            response.body().get(i).getLastReserved().add(0, new ReservedFood(-1000, -2000, null));
                            // Builds a new MealPlan from the same fields, carrying the reserved
                            // list that now begins with the inserted entry.
                            mealPlans.add(new MealPlan(response.body().get(i).getId(), response.body().get(i).getDate(), response.body().get(i).getDayName(), response.body().get(i).getMealId(), response.body().get(i).getMealName(), response.body().get(i).getMealState(), response.body().get(i).getFoodCountLimit(), response.body().get(i).getFoodTypeMenu(), response.body().get(i).getFoodMenu(), response.body().get(i).getLastReserved()));
                        }
                    }
                    pastFoodListener.setItems(mealPlans);
                }
            }

            // A network or parsing failure only brings the controls back; no message is shown.
            @Override
            public void onFailure(Call<List<MealPlan>> call, Throwable t) {
                addButton.setEnabled(true);
                removeButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stores the values the click handlers send, then always shows the blue reserve ribbon and
     * reserve border, whatever state the entity has.
     */
    private void bindReservation(ReservedFood entity) {
        selfId = entity.getSelfId();
        price = entity.getPrice();
        yarane = entity.getYarane();
        priceType = entity.getPriceType();
        descriptionView.setText(entity.getSelfName());
        countView.setText(String.valueOf(entity.getCount()));
        // priceType is unboxed for this comparison; 2 adds the extra label after the formatted
        // price, as in the read-only row.
        if (priceType == 2)
            priceView.setText(String.format("%,.0f", Float.valueOf(entity.getPrice())) + " ریال (یارانه ای) ");
        else
            priceView.setText(String.format("%,.0f", Float.valueOf(entity.getPrice())) + " ریال ");
        reserveRibbon.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ribbon_blue));
        reserveRibbon.setVisibility(View.VISIBLE);
        cardLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.cardview_border_reserve));
        descriptionView.setBackgroundColor(itemView.getResources().getColor(R.color.colorTrans));
    }

    /**
     * Reloads the reservation list for one day. Only the group whose day date equals searchDate
     * exactly is read. Its meals are kept only if they have a non-empty food menu and mealState 0
     * or 1.
     */
    private void loadReservations(String searchDate) {
        // lastdate carries the clicked plan's date, and navigation is always sent as 0.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("lastdate", searchDate);
        requestParams.put("navigation", 0);
        foodService.getReservationList("api/v0/Reservation", requestParams, "Bearer " + token).enqueue(new Callback<List<MealGroup>>() {
            @Override
            public void onResponse(Call<List<MealGroup>> call, Response<List<MealGroup>> response) {
                // An error reply or an empty list brings no rebind, so the controls come back first.
                addButton.setEnabled(true);
                removeButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                if (response.isSuccessful() && response.body().size() > 0) {
                    List<MealPlan> mealPlans = new ArrayList<>();
                    for (int i = 0; i < response.body().size(); i++) {
                        // The day is matched by exact string equality, so a reply whose dates are
                        // written differently yields an empty list.
                        if (response.body().get(i).getDayDate().equals(searchDate))
                            for (int j = 0; j < response.body().get(i).getMeals().size(); j++) {
                                // Meals with an empty food menu are skipped whatever their state.
                                if (response.body().get(i).getMeals().get(j).getFoodMenu().size() > 0) {
                                    // The meal date, with its slashes removed, is read as one
                                    // integer, so 10/02/03 becomes 100203. Only dates strictly
                                    // above today's number get the leading entry.
                                    if (Integer.parseInt(response.body().get(i).getMeals().get(j).getDate().replace("/", "")) > UserSession.getInstance().getTodayDateNumber()) {
                                        // placeholder entry at the head of the reserved list
                                        response.body().get(i).getMeals().get(j).getLastReserved().add(0, new ReservedFood(-1000, -2000, null));
                                    }
                                    // A meal that got the leading entry is still dropped here when
                                    // its state is neither 0 nor 1.
                                    if (response.body().get(i).getMeals().get(j).getMealState() == 0 || response.body().get(i).getMeals().get(j).getMealState() == 1) {
                                        mealPlans.add(new MealPlan(response.body().get(i).getMeals().get(j).getId(), response.body().get(i).getMeals().get(j).getDate(), response.body().get(i).getMeals().get(j).getDayName(), response.body().get(i).getMeals().get(j).getMealId(), response.body().get(i).getMeals().get(j).getMealName(), response.body().get(i).getMeals().get(j).getMealState(), response.body().get(i).getMeals().get(j).getFoodCountLimit(), response.body().get(i).getMeals().get(j).getFoodTypeMenu(), response.body().get(i).getMeals().get(j).getFoodMenu(), response.body().get(i).getMeals().get(j).getLastReserved()));
                                    }
                                }
                            }
                    }
                    // Both the empty-list case and a false isSuccessful() skip this, leaving the
                    // adapter's current items.
                    reservationListener.setItems(mealPlans);
                }
            }

            @Override
            public void onFailure(Call<List<MealGroup>> call, Throwable t) {
                addButton.setEnabled(true);
                removeButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends the one-item list and counts the removal as done only when the first result's
     * stateCode is 4. On success the controls stay disabled until the reload callback turns them
     * back on.
     */
    private void removeReservation(List<ReserveResult> orderItems, String searchDate) {
        reservationService.getReservation(orderItems, "api/v0/Reservation", "Bearer " + token).enqueue(new Callback<List<ReserveResult>>() {
            @Override
            public void onResponse(Call<List<ReserveResult>> call, Response<List<ReserveResult>> response) {
                if (response.isSuccessful()) {
                    // Only the first result is read, and success here is code 4, unlike the 0 that
                    // changeReservation expects.
                    if (response.body().get(0).getStateCode() == 4) {
                        if (reservationListener != null)
                            loadReservations(searchDate);
                        else
                            loadInstantSale();
                        // The toast shows at once, before the reloaded list arrives.
                        ToastHelper.showToast(itemView.getContext(), "غذا با موفقیت حذف شد", Toast.LENGTH_SHORT, 0);
                    } else {
                        addButton.setEnabled(true);
                        removeButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        countView.setVisibility(View.VISIBLE);
                        ToastHelper.showToast(itemView.getContext(), response.body().get(0).getStateMessage(), Toast.LENGTH_SHORT, 1);
                    }
                } else {
                    addButton.setEnabled(true);
                    removeButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    countView.setVisibility(View.VISIBLE);
                    ToastHelper.showToast(itemView.getContext(), "خطا در ثبت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
                }
            }

            // A transport failure shows the Throwable's message directly.
            @Override
            public void onFailure(Call<List<ReserveResult>> call, Throwable t) {
                addButton.setEnabled(true);
                removeButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                Toast.makeText(itemView.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the one-item list and counts the change as done only when the last result's stateCode
     * is 0; with one item sent, the last result is also the first.
     */
    private void changeReservation(List<ReserveResult> orderItems, String searchDate) {
        reservationService.getReservation(orderItems, "api/v0/Reservation", "Bearer " + token).enqueue(new Callback<List<ReserveResult>>() {
            @Override
            public void onResponse(Call<List<ReserveResult>> call, Response<List<ReserveResult>> response) {
                if (response.isSuccessful()) {
                    int targetIndex = response.body().size() - 1;
                    if (response.body().get(targetIndex).getStateCode() == 0) {
                        if (reservationListener != null)
                            loadReservations(searchDate);
                        else
                            loadInstantSale();
                        ToastHelper.showToast(itemView.getContext(), "تعداد غذا با موفقیت تغییر کرد", Toast.LENGTH_SHORT, 0);
                    } else {
                        addButton.setEnabled(true);
                        removeButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        countView.setVisibility(View.VISIBLE);
                        // The count text was never changed before sending, so this writes back the
                        // same value that was read at click time.
                        countView.setText(String.valueOf(count));
                        ToastHelper.showToast(itemView.getContext(), response.body().get(targetIndex).getStateMessage(), Toast.LENGTH_SHORT, 1);
                    }
                } else {
                    addButton.setEnabled(true);
                    removeButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    countView.setVisibility(View.VISIBLE);
                    ToastHelper.showToast(itemView.getContext(), "خطا در ثبت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
                }
            }

            @Override
            public void onFailure(Call<List<ReserveResult>> call, Throwable t) {
                addButton.setEnabled(true);
                removeButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                Toast.makeText(itemView.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The group must be a MealPlan, since it is cast here and again in both click handlers.
     */
    public void bind(ReservedFood entity, ExpandableGroup item) {
        foods = ((MealPlan) item).getFoodMenu();
        nameView.setText(entity.getFoodName());
        // A reused row may still show a request in progress from its previous entry, so the
        // controls are reset before binding.
        descriptionView.setBackgroundColor(itemView.getResources().getColor(R.color.colorTrans));
        addButton.setEnabled(true);
        removeButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);
        bindReservation(entity);
        for (int i = 0; i < foods.size(); i++) {
            if (foods.get(i).getFoodId().equals(entity.getFoodId())) {
                foods.get(i).getFoodState();
            }
        }

        // Setting a new listener on each bind replaces the old one, so clicks always use this
        // bind's entity and group.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The count comes from the text on screen, not from the entity.
                    count = Integer.parseInt(countView.getText().toString());
                    // Only a count of 0 can be raised. For example, "1" throws here, its message
                    // is shown as a toast, and nothing is sent.
                    if (count >= 1)
                        throw new Exception("امکان رزرو بیشتر این غذا وجود ندارد");
                    // Reservation rows send 2 and past-food rows send 14, so for past food only
                    // the new and old counts tell an add from a remove.
                    actionType = reservationListener != null ? 2 : 14;
                    progressBar.setVisibility(View.VISIBLE);
                    addButton.setEnabled(false);
                    removeButton.setEnabled(false);
                    countView.setVisibility(View.GONE);
                    pendingReservations.clear();
                    // The new count goes before the old one, so a count of 0 sends 1 then 0.
                    pendingReservations.add(new ReserveResult(((MealPlan) item).getId(), ((MealPlan) item).getDate(), ((MealPlan) item).getMealId(), entity.getFoodId(), selfId, (count + 1), count, price, yarane, priceType, 2, entity.getFoodType(), actionType, 2));
                    // The plan's date becomes searchDate for the reload that follows success.
                    changeReservation(pendingReservations, ((MealPlan) item).getDate());
                } catch (Exception ex) {
                    ToastHelper.showToast(itemView.getContext(), ex.getMessage(), Toast.LENGTH_SHORT, 1);
                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At zero there is nothing to remove, so nothing is sent.
                if (countView.getText().toString().equals("0"))
                    return;
                try {
                    // Reservation rows send 6 and past-food rows send 14, the same code past food
                    // uses for an add.
                    actionType = reservationListener != null ? 6 : 14;
                    progressBar.setVisibility(View.VISIBLE);
                    addButton.setEnabled(false);
                    removeButton.setEnabled(false);
                    countView.setVisibility(View.GONE);
                    count = Integer.parseInt(countView.getText().toString());
                    pendingReservations.clear();
                    // The new count is one less than the old, so 1 sends 0 then 1.
                    pendingReservations.add(new ReserveResult(((MealPlan) item).getId(), ((MealPlan) item).getDate(), ((MealPlan) item).getMealId(), entity.getFoodId(), selfId, (count - 1), count, price, yarane, priceType, 2, entity.getFoodType(), actionType, 2));
                    // The reply goes through removeReservation, which expects stateCode 4 rather
                    // than 0.
                    removeReservation(pendingReservations, ((MealPlan) item).getDate());
                } catch (Exception ex) {
                    ToastHelper.showToast(itemView.getContext(), ex.getMessage(), Toast.LENGTH_SHORT, 1);
                }
            }
        });
    }
}
