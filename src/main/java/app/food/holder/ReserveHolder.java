/*
 * Binds one meal plan row of an expandable list and lets the user reserve a food from it. bindItem
 * reads the plan's food types, foods and count limits. showFoodTypes, showFoodNames and
 * updatePrice then pick defaults in that order, each reading the id the step before it set, and
 * the three dialogs change those choices through the same chain. The selected ids, basePrice,
 * discountPrice and discountState are shared fields that the add button packs into one
 * ReserveResult for submitReservation. The adapter the holder was built with sets the order type
 * and decides which list is reloaded and handed back to that adapter after a reply.
 */
package app.food.holder;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.ReservedFood;
import app.model.MealPlan;
import app.model.MealGroup;
import app.model.ReserveResult;
import app.model.SelfMenuItem;
import app.model.FoodLimit;
import app.model.Food;
import app.model.SelfSummary;

import app.api.ApiClient;
import app.api.AuthApi;
import app.api.ServiceApi;

import app.adapter.PastFoodAdapter;
import app.adapter.ReservationFoodAdapter;

import app.util.ToastHelper;
import app.util.UserSession;

import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

/**
 * Holds the row's current choices in fields rather than in the bound MealPlan, so every bindItem
 * must reset them before the click listeners read them.
 */
public class ReserveHolder extends ChildViewHolder {

    /**
     * Non-null only when built by the first constructor. Its null-ness alone picks reservation
     * mode over instant sale in the add button, in submitReservation and in loadReservations.
     */
    private ReservationFoodAdapter reservationListener;
    /**
     * Non-null only when built by the second constructor. It receives the plans rebuilt by
     * loadInstantSale.
     */
    private PastFoodAdapter instantSaleListener;
    private RelativeLayout cardLayout;
    private TextView foodTypeView, foodNameView, foodSelfView, foodPriceView;
    private ImageButton addButton;
    private ProgressBar progressBar;
    /**
     * Reused for every submit. It is cleared before each one, so a request carries exactly one
     * entry.
     */
    private List<ReserveResult> orderItems;
    /**
     * Count limits of the bound plan, scanned by food type and price type to get discountState.
     */
    private List<FoodLimit> availabilityItems = new ArrayList<>();
    /**
     * Foods of the bound plan. The click listeners and updatePrice read this field at click time,
     * so it always reflects the latest bind.
     */
    private List<Food> mealItems = new ArrayList<>();
    /**
     * -1 means nothing is chosen yet. selectedFoodId holds the chosen Food's id and selectedSelfId
     * holds the chosen SelfMenuItem's id.
     */
    private Integer selectedTypeId = -1, selectedFoodId = -1, selectedSelfId, selectedPriceId,
            basePrice, discountPrice, discountState = 0, orderType;
    /**
     * Used only for sending the reservation. The two list reloads go through mealApi.
     */
    private AuthApi reservationApi = ApiClient.createService(AuthApi.class);
    private ServiceApi mealApi = ApiClient.createService(ServiceApi.class);
    /**
     * Read once, when the holder is created, and sent as a Bearer header on all three requests. A
     * token set later in UserSession is not seen by this holder.
     */
    private String accessToken = UserSession.getInstance().getToken();

    /**
     * Reservation mode: instantSaleListener stays null.
     */
    public ReserveHolder(View view, ReservationFoodAdapter reservationListener) {
        super(view);
        this.reservationListener = reservationListener;
        cardLayout = view.findViewById(R.id.RecyclerReserve_CvItem);
        foodTypeView = view.findViewById(R.id.RecyclerReserve_FoodType);
        foodNameView = view.findViewById(R.id.RecyclerReserve_FoodName);
        foodSelfView = view.findViewById(R.id.RecyclerReserve_FoodSelf);
        foodPriceView = view.findViewById(R.id.RecyclerReserve_FoodPrice);
        addButton = view.findViewById(R.id.RecyclerReserve_BtnAddCount);
        progressBar = view.findViewById(R.id.progressBar100);
        orderItems = new ArrayList<>();
    }

    /**
     * Instant sale mode: reservationListener stays null. Apart from that, the view lookups match
     * the other constructor.
     */
    public ReserveHolder(View view, PastFoodAdapter instantSaleListener) {
        super(view);
        this.instantSaleListener = instantSaleListener;
        cardLayout = view.findViewById(R.id.RecyclerReserve_CvItem);
        foodTypeView = view.findViewById(R.id.RecyclerReserve_FoodType);
        foodNameView = view.findViewById(R.id.RecyclerReserve_FoodName);
        foodSelfView = view.findViewById(R.id.RecyclerReserve_FoodSelf);
        foodPriceView = view.findViewById(R.id.RecyclerReserve_FoodPrice);
        addButton = view.findViewById(R.id.RecyclerReserve_BtnAddCount);
        progressBar = view.findViewById(R.id.progressBar100);
        orderItems = new ArrayList<>();
    }

    /**
     * The cast assumes every group passed here is a MealPlan. Holders are recycled, so the
     * background, arrow, button and progress bar are reset on each bind, even though the previous
     * row may have left a request pending.
     */
    public void bindItem(ExpandableGroup item) {
        MealPlan mealPlan = (MealPlan) item;
        availabilityItems = mealPlan.getFoodCountLimit();
        mealItems = mealPlan.getFoodMenu();
        cardLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(),
                R.drawable.cardview_border_meal));
        foodSelfView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_arrow_down), null);
        // A submit on a previous row may have left the button disabled and the spinner visible.
        addButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        // Must run before showFoodNames, because showFoodNames picks the first food whose type
        // equals the selectedTypeId set here.
        showFoodTypes(mealPlan.getFoodTypeMenu());
        showFoodNames(mealItems);

        // A single type is already selected by showFoodTypes, so the dialog opens only when there
        // is a choice to make.
        foodTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MealPlan)item).getFoodTypeMenu().size() > 1)
                    showFoodTypeDialog(((MealPlan)item).getFoodTypeMenu());
            }
        });

        // selectedTypeId is -1 only when the plan had no types. In that case showFoodDialog would
        // list no food, so the click does nothing.
        foodNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mealItems.size() > 1 && selectedTypeId != -1)
                    showFoodDialog(mealItems);
            }
        });

        // Looks up the chosen food in mealItems by id and opens the self dialog only if that food
        // has more than one self. With one self it is already chosen by updatePrice.
        foodSelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedFoodId != -1)
                    for (int i = 0; i < mealItems.size(); i++)
                        if (mealItems.get(i).getFoodId().equals(selectedFoodId)) {
                            if (mealItems.get(i).getSelfMenu().size() > 1)
                                showSelfDialog(mealItems.get(i).getSelfMenu());
                        }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check below throws an Exception whose message becomes the error toast in
                // the catch, so no request is sent when one fails.
                try {
                    // updatePrice writes this placeholder text into both the self and price labels
                    // when the chosen food has no self. The check therefore compares label text,
                    // not ids.
                    if(foodSelfView.getText().equals("تعریف نشده"))
                        throw new Exception("سلفی برای این غذا تعریف نشده است");
                    if(foodPriceView.getText().equals("تعریف نشده"))
                        throw new Exception("مبلغ غذا تعریف نشده است");

                    // The scan restarts from 0 on every click, so a limit result from another type
                    // or an earlier bind is not reused.
                    discountState = 0;
                    // Only limits of the selected type count. A price type 2 entry with a non-zero
                    // maxCount sets 2 and ends the scan. A price type 1 entry sets 1, but the scan
                    // keeps going in case a later entry gives 2. Example: entries (type 3, price
                    // 1, max 5) then (type 3, price 2, max 2), with selectedTypeId 3, give 1 and
                    // then 2.
                    for (int i = 0; i < availabilityItems.size(); i++)
                        if (availabilityItems.get(i).getFoodType().equals(selectedTypeId) && availabilityItems.get(i).getPriceType().equals(2)
                                && availabilityItems.get(i).getMaxCount() != 0) {
                            discountState = 2;
                        break;
                        } else if(availabilityItems.get(i).getFoodType().equals(selectedTypeId) && availabilityItems.get(i).getPriceType().equals(1)
                            && availabilityItems.get(i).getMaxCount() != 0)
                                discountState = 1;

                    // 0 means no entry of the selected type has a non-zero maxCount, or the list
                    // is empty. This aborts with the limit message.
                    if(discountState == 0)
                        throw new Exception("سقف رزرو غذا در این وعده به اتمام رسیده است");

                    // 2 in reservation mode and 14 in instant sale mode, taken from which adapter
                    // field is set.
                    orderType = reservationListener != null ? 2 : 14;
                    // The button stays disabled until a callback re-enables it or a reload rebinds
                    // the row, so a second click cannot send a duplicate while a request is
                    // pending.
                    progressBar.setVisibility(View.VISIBLE);
                    addButton.setEnabled(false);
                    orderItems.clear();
                    // Built from the plan's id, date and meal id, the chosen food and self, both
                    // prices as strings, discountState, the type and orderType. The other numeric
                    // arguments are passed as they stand. basePrice and discountPrice must already
                    // hold values from updatePrice or showSelfDialog.
                    orderItems.add(new ReserveResult(((MealPlan)item).getId(), ((MealPlan)item).getDate(),
                            ((MealPlan)item).getMealId(), selectedFoodId, selectedSelfId,
                            1, 0, basePrice.toString(), discountPrice.toString(),
                            discountState, 2, selectedTypeId, orderType, 2));
                    // The plan's date is passed on so that a reload in reservation mode keeps only
                    // that day.
                    submitReservation(orderItems, ((MealPlan)item).getDate());
                } catch (Exception ex) {
                    // The last argument is 1 on every error toast here and 0 on the success toasts
                    // in submitReservation.
                    ToastHelper.showToast(itemView.getContext(), ex.getMessage(),
                            Toast.LENGTH_SHORT, 1);
                }
            }
        });
    }

    /**
     * Fetches the instant sale plans and keeps only those with mealState 0. Each kept plan gets a
     * placeholder reserved entry and is copied field by field into a new MealPlan, and the result
     * is handed to instantSaleListener. Only submitReservation calls it, and only when
     * reservationListener is null.
     */
    private void loadInstantSale() {
        Call<List<MealPlan>> call = mealApi.getInstantSaleList("api/v0/InstantSale", "Bearer " + accessToken);
        call.enqueue(new Callback<List<MealPlan>>() {
            @Override
            public void onResponse(Call<List<MealPlan>> call, Response<List<MealPlan>> response) {
                // An error reply or an empty list brings no rebind, so the button comes back first.
                addButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // A successful reply is taken to have a body. An empty list leaves the adapter's
                // items as they were.
                if (response.isSuccessful()) {
                    if(response.body().size() > 0) {
                        List<MealPlan> mealPlans = new ArrayList<>();
                        for (int i = 0; i < response.body().size(); i++)
                            if (response.body().get(i).getMealState() == 0){
                                // The placeholder ReservedFood(-1000, -2000, null) is put at index
                                // 0 of the list getLastReserved returns, and that same list is
                                // then passed to the new MealPlan.
                                response.body().get(i).getLastReserved().add(0, new ReservedFood(-1000, -2000, null));
                                mealPlans.add(new MealPlan(response.body().get(i).getId(), response.body().get(i).getDate(),
                                        response.body().get(i).getDayName(), response.body().get(i).getMealId(),
                                        response.body().get(i).getMealName(), response.body().get(i).getMealState(),
                                        response.body().get(i).getFoodCountLimit(), response.body().get(i).getFoodTypeMenu(),
                                        response.body().get(i).getFoodMenu(), response.body().get(i).getLastReserved()));
                            }

                        // Hands over the filtered list even when no plan passed the state filter.
                        instantSaleListener.setItems(mealPlans);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MealPlan>> call, Throwable t) {
                // On a network failure only the button and spinner are restored. No message is
                // shown.
                addButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks for reservations with lastdate set to the reserved plan's date and navigation 0. It
     * keeps only the day whose date string equals searchDate exactly, and only meals of that day
     * with a non-empty food menu and mealState 0 or 1. Those meals are rebuilt as MealPlans for
     * reservationListener.
     */
    private void loadReservations(String searchDate) { // reload items
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("lastdate", searchDate);
        parameters.put("navigation", 0);

        Call<List<MealGroup>> call = mealApi.getReservationList("api/v0/Reservation", parameters, "Bearer " + accessToken);
        call.enqueue(new Callback<List<MealGroup>>() {
            @Override
            public void onResponse(Call<List<MealGroup>> call, Response<List<MealGroup>> response) {
                // An error reply or an empty list brings no rebind, so the button comes back first.
                addButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if(response.body().size() > 0) {
                        List<MealPlan> mealPlans = new ArrayList<>();
                        for (int i = 0; i < response.body().size(); i++)
                            if (response.body().get(i).getDayDate().equals(searchDate))
                                for (int j = 0; j < response.body().get(i).getMeals().size(); j++)
                                    if (response.body().get(i).getMeals().get(j).getFoodMenu().size() > 0) {
                                        // placeholder entry at the top of the reserved list
                                        if(reservationListener != null) {
                                            // Strips the slashes from the meal date and compares
                                            // the number with today's number. A meal dated today
                                            // is not strictly greater, so it gets no placeholder
                                            // in reservation mode.
                                            if (Integer.parseInt(response.body().get(i).getMeals().get(j).getDate().
                                                    replace("/", "")) > UserSession.getInstance().getTodayDateNumber())
                                                response.body().get(i).getMeals().get(j).getLastReserved().add(0,
                                                        new ReservedFood(-1000, -2000, null));
                                        } else
                                                response.body().get(i).getMeals().get(j).getLastReserved().add(0,
                                                    new ReservedFood(-1000, -2000, null)); // instant sale

                                        // The placeholder is added before this state filter, so
                                        // meals that are then dropped have their lists changed
                                        // too.
                                        if(response.body().get(i).getMeals().get(j).getMealState() == 0
                                                || response.body().get(i).getMeals().get(j).getMealState() == 1){
                                            mealPlans.add(new MealPlan(response.body().get(i).getMeals().get(j).getId(),
                                                    response.body().get(i).getMeals().get(j).getDate(), response.body().get(i).getMeals().get(j).getDayName(),
                                                    response.body().get(i).getMeals().get(j).getMealId(), response.body().get(i).getMeals().get(j).getMealName(),
                                                    response.body().get(i).getMeals().get(j).getMealState(), response.body().get(i).getMeals().get(j).getFoodCountLimit(),
                                                    response.body().get(i).getMeals().get(j).getFoodTypeMenu(), response.body().get(i).getMeals().get(j).getFoodMenu(),
                                                    response.body().get(i).getMeals().get(j).getLastReserved()));
                                        }
                                    }

                        // Reached only in reservation mode, where this field is non-null.
                        reservationListener.setItems(mealPlans);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MealGroup>> call, Throwable t) {
                // As in loadInstantSale, a failure only restores the controls.
                addButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * One food: it is shown as a plain label and selected. Several foods: the dropdown look is
     * shown and the first food whose type equals selectedTypeId is selected. If none matches,
     * selectedFoodId stays -1, the price is not updated and the labels keep their old text. An
     * empty list only clears the selection.
     */
    private void showFoodNames(List<Food> items) {
        // Clears the choice from a previous bind or type, so a food of another type is never kept
        // by mistake.
        selectedFoodId = -1;
        if (items.size() == 1){
            foodNameView.setText(items.get(0).getFoodName());
            foodNameView.setBackgroundColor(itemView.getResources().getColor(R.color.colorTrans));
            foodNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Set before updatePrice, because updatePrice does nothing while selectedFoodId is -1.
            selectedFoodId = items.get(0).getFoodId();
            items.get(0).getPriceId();
            // updatePrice also fills the self label, the price label and discountState for this
            // food.
            updatePrice(items.get(0).getSelfMenu());
        }

        if (items.size() > 1){
            foodNameView.setBackground(ContextCompat.getDrawable(
                    itemView.getContext(), R.drawable.textview_border_blue));
            foodNameView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, AppCompatResources.getDrawable(itemView.getContext(),
                            R.drawable.ic_arrow_down), null);
            // Foods of other types are skipped, so the chosen food always matches the chosen type.
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).getFoodType().equals(selectedTypeId)) {
                    foodNameView.setText(items.get(i).getFoodName());
                    selectedFoodId = items.get(i).getFoodId();
                    items.get(i).getPriceId();
                    updatePrice(items.get(i).getSelfMenu());
                    // Stops at the first food of the type. Later foods of the same type are
                    // reached only through showFoodDialog.
                    return;
                }
        }
    }

    /**
     * Sends the single order, then reads only the last entry of the reply. State 0 reloads the
     * list for the current mode and shows a success toast. State 2 also reloads but shows the
     * server's message. Any other state only shows that message. On state 0 the button and spinner
     * are left to the reload callbacks to restore.
     */
    private void submitReservation(List<ReserveResult> orderItems, String searchDate) {
        Call<List<ReserveResult>> call = reservationApi
                .getReservation(orderItems, "api/v0/Reservation", "Bearer " + accessToken);

        call.enqueue(new Callback<List<ReserveResult>>() {
            @Override
            public void onResponse(Call<List<ReserveResult>> call, Response<List<ReserveResult>> response) {
                if (response.isSuccessful()) {
                    // The reply is taken to hold at least one entry. Only the last entry's state
                    // and message are used.
                    int lastItemIndex = response.body().size() - 1;
                    if(response.body().get(lastItemIndex).getStateCode() == 0) {
                        if(reservationListener != null)
                            loadReservations(searchDate);
                        else
                            loadInstantSale();

                        // discountState still holds the value the add button computed just before
                        // the request, so the message matches the price that was sent.
                        if(discountState == 2)
                            ToastHelper.showToast(itemView.getContext(),
                                "غذا با قیمت یارانه ای با موفقیت رزرو شد", Toast.LENGTH_SHORT, 0);
                        else
                            ToastHelper.showToast(itemView.getContext(),
                                "غذا با موفقیت رزرو شد", Toast.LENGTH_SHORT, 0);

                    } else {
                        // A state of 2 is treated as a change worth reloading for, while the
                        // message still goes out with the error flag.
                        if(response.body().get(lastItemIndex).getStateCode() == 2){
                            if(reservationListener != null)
                                loadReservations(searchDate);
                            else
                                loadInstantSale();
                        }
                        ToastHelper.showToast(itemView.getContext(),
                                response.body().get(lastItemIndex).getStateMessage(), Toast.LENGTH_SHORT, 1);
                        // Restored here because this path does not wait on a reload.
                        addButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                 } else {
                    addButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    // Any HTTP error status gets a fixed retry message instead of the server's
                    // text.
                    ToastHelper.showToast(itemView.getContext(), "خطا در ثبت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
                }
            }

            @Override
            public void onFailure(Call<List<ReserveResult>> call, Throwable t) {
                addButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // Unlike the other toasts, this one uses the platform Toast directly and shows the
                // throwable's own message.
                Toast.makeText(itemView.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Selects the first type by default whether the list has one type or several. With one type
     * the label loses its dropdown look, and with several it gets the border and arrow. An empty
     * list leaves selectedTypeId at -1 and the label text unchanged.
     */
    private void showFoodTypes(List<SelfSummary> items) {
        selectedTypeId = -1;
        if (items.size() == 1){
            foodTypeView.setText(items.get(0).getName());
            foodTypeView.setBackgroundColor(itemView.getResources().getColor(R.color.colorTrans));
            foodTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            selectedTypeId = items.get(0).getId();
        }
        if (items.size() > 1) {
            foodTypeView.setText(items.get(0).getName());
            foodTypeView.setBackground(ContextCompat.getDrawable(
                itemView.getContext(), R.drawable.textview_border_blue));
            foodTypeView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, AppCompatResources.getDrawable(itemView.getContext(),
                            R.drawable.ic_arrow_down), null);
            selectedTypeId = items.get(0).getId();
        }
    }

    /**
     * Builds a single-choice dialog from the foods of the selected type only. The pick is matched
     * back to a food by its displayed name.
     */
    private void showFoodDialog(final List<Food> items) {
        final Dialog dialog = new Dialog(itemView.getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_self);
        TextView title = dialog.findViewById(R.id.select_box_title);
        title.setText("انتخاب غذا");
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The three steps resolve the id to its index and then back to the same child, so
                // checkedButton is the button that was just checked.
                RadioButton radioButton = group
                        .findViewById(checkedId);
                int index = group.indexOfChild(radioButton);
                RadioButton checkedButton = (RadioButton) group.getChildAt(index);

                // The loop does not stop at a match. If two foods share a name, each one is
                // applied in turn and the last one wins.
                for (int i = 0; i < items.size(); i++)
                    if (items.get(i).getFoodName().contentEquals(checkedButton.getText())){
                        foodNameView.setText(items.get(i).getFoodName());
                        selectedFoodId = items.get(i).getFoodId();
                        // Stored here, but the ReserveResult built by the add button does not read
                        // it.
                        selectedPriceId = items.get(i).getPriceId();
                        updatePrice(items.get(i).getSelfMenu());
                    }

                // Dismissed 500 ms after the check through a Handler on the current thread's
                // looper, so the checked state shows briefly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        Typeface iranSans = ResourcesCompat.getFont(itemView.getContext(), R.font.iran_sans);

        for (int i = 0; i < items.size(); i++) {
            RadioButton radioButton = new RadioButton(itemView.getContext());
            // Compares Integer values with equals, since == would compare boxes. The null branch
            // only applies if selectedTypeId is ever null, and then it lists foods with no type.
            if (selectedTypeId != null ? selectedTypeId.equals(items.get(i).getFoodType())
                    : items.get(i).getFoodType() == null){
                radioButton.setText(items.get(i).getFoodName());
                radioButton.setTextSize(15);
                radioButton.setTypeface(iranSans);
                radioGroup.addView(radioButton);
            }
        }
        dialog.show();
    }

    /**
     * Lists every type. Picking one sets selectedTypeId first and then calls showFoodNames, which
     * needs the new id to select the first food of that type and refresh its self and price.
     */
    private void showFoodTypeDialog(final List<SelfSummary> items) {
        final Dialog dialog = new Dialog(itemView.getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_self);
        TextView title = dialog.findViewById(R.id.select_box_title);
        title.setText("انتخاب نوع غذا");
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group
                        .findViewById(checkedId);
                int index = group.indexOfChild(radioButton);
                RadioButton checkedButton = (RadioButton) group.getChildAt(index);

                // As in the food dialog, the match is by displayed name, and with duplicate names
                // the last one wins.
                for (int i = 0; i < items.size(); i++)
                    if (items.get(i).getName().contentEquals(checkedButton.getText())){
                        selectedTypeId = items.get(i).getId();
                        foodTypeView.setText(items.get(i).getName());
                        // Always reselects from mealItems, so a food chosen earlier under another
                        // type is replaced.
                        showFoodNames(mealItems);
                    }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        Typeface iranSans = ResourcesCompat.getFont(itemView.getContext(), R.font.iran_sans);

        for (int i = 0; i < items.size(); i++) {
            RadioButton radioButton = new RadioButton(itemView.getContext());

            radioButton.setText(items.get(i).getName());
            radioButton.setTextSize(16);
            radioButton.setTypeface(iranSans);
            radioGroup.addView(radioButton);
        }
        dialog.show();
    }

    /**
     * Picking a self updates selectedSelfId and discountPrice but leaves basePrice as updatePrice
     * set it. The discount rule is taken from the last computed discountState.
     */
    private void showSelfDialog(final List<SelfMenuItem> items) {
        // Unlike the other two dialogs, this one sets no title text.
        final Dialog dialog = new Dialog(itemView.getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_self);

        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group
                        .findViewById(checkedId);
                int index = group.indexOfChild(radioButton);
                RadioButton checkedButton = (RadioButton) group.getChildAt(index);

                for (int i = 0; i < items.size(); i++)
                    if (items.get(i).getSelfName().contentEquals(checkedButton.getText())){
                        selectedSelfId = items.get(i).getSelfId();
                        // The subsidy comes as a string and is parsed here. basePrice is not
                        // re-read, so it stays the value of the self chosen in updatePrice.
                        discountPrice = Integer.parseInt(items.get(i).getYarane());
                        foodSelfView.setText(items.get(i).getSelfName());

                        // Uses the discountState from the last updatePrice or add click. Example:
                        // basePrice 50000, discountPrice 20000 and state 2 show 30,000 with the
                        // currency and subsidy suffix. State 0 or 1 shows 50,000 with the currency
                        // suffix only.
                        if(discountState == 2)
                            foodPriceView.setText(String.format("%,.0f",
                                    (float) (basePrice - discountPrice)) + " ریال (یارانه ای) ");
                        else
                            foodPriceView.setText(String.format("%,.0f",
                                    (float) basePrice) + " ریال ");
                    }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        Typeface iranSans = ResourcesCompat.getFont(itemView.getContext(), R.font.iran_sans);

        for (int i = 0; i < items.size(); i++) {
            RadioButton radioButton = new RadioButton(itemView.getContext());
            radioButton.setText(items.get(i).getSelfName());
            radioButton.setTextSize(15);
            radioButton.setTypeface(iranSans);
            radioGroup.addView(radioButton);
        }
        dialog.show();
    }

    /**
     * selves is the self list of the chosen food. Its first entry becomes the default self, and
     * its price and discount become basePrice and discountPrice.
     */
    private void updatePrice(List<SelfMenuItem> selves) {
        // Does nothing until a food is chosen, so labels and prices keep their old values.
        if (selectedFoodId != -1) {
            // Reads the self count from the entry in mealItems with the chosen id, but takes the
            // defaults from selves. Callers pass that same food's self list.
            for (int i = 0; i < mealItems.size(); i++)
                if (mealItems.get(i).getFoodId().equals(selectedFoodId)) {
                    if (mealItems.get(i).getSelfMenu().size() != 0) {
                        selectedSelfId = selves.get(0).getSelfId();
                        // Prices come as strings and are parsed to int. The grouping in the label
                        // comes from the %,.0f format applied to them as a float.
                        basePrice = Integer.parseInt(selves.get(0).getPrice());
                        discountPrice = Integer.parseInt(selves.get(0).getYarane());
                        foodSelfView.setText(selves.get(0).getSelfName());

                        // Same scan as in the add button, from no discount, so a limit of another
                        // meal or type is not carried over.
                        discountState = 0;
                        for (int j = 0; j < availabilityItems.size(); j++)
                            if (availabilityItems.get(j).getFoodType().equals(selectedTypeId) && availabilityItems.get(j).getPriceType().equals(2)
                                    && availabilityItems.get(j).getMaxCount() != 0){
                                discountState = 2;
                                break;
                            }else if(availabilityItems.get(j).getFoodType().equals(selectedTypeId) && availabilityItems.get(j).getPriceType().equals(1)
                                    && availabilityItems.get(j).getMaxCount() != 0)
                                discountState = 1;

                        // Same label rule as the self dialog: a state of 2 shows the price minus
                        // the subsidy, any other state shows the full price.
                        if(discountState == 2)
                            foodPriceView.setText(String.format("%,.0f",
                                    (float) (basePrice - discountPrice)) + " ریال (یارانه ای) ");
                        else
                            foodPriceView.setText(String.format("%,.0f",
                                    (float) basePrice) + " ریال ");

                        // One self gets a plain label and several get the dropdown look, matching
                        // the click rule that opens the self dialog only when there is more than
                        // one.
                        if (mealItems.get(i).getSelfMenu().size() == 1) {
                            foodSelfView.setBackgroundColor(itemView.getResources().getColor(R.color.colorTrans));
                            foodSelfView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }else if (mealItems.get(i).getSelfMenu().size() > 1) {
                            foodSelfView.setBackground(ContextCompat.getDrawable(
                                    itemView.getContext(), R.drawable.textview_border_blue));
                            foodSelfView.setCompoundDrawablesWithIntrinsicBounds(
                                    null, null, AppCompatResources.getDrawable(itemView.getContext(),
                                            R.drawable.ic_arrow_down), null);
                        }
                    } else {
                        // With no self, the placeholder text goes into both labels. The add button
                        // compares the label text against it and refuses to submit, and basePrice
                        // is left as the previous food set it.
                        foodSelfView.setBackgroundColor(itemView.getResources().getColor(R.color.colorTrans));
                        foodSelfView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        foodSelfView.setText("تعریف نشده");
                        foodPriceView.setText("تعریف نشده");
                    }
                }
        }
    }
}
