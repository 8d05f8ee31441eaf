/*
 * Binds one food row of a day's meal and lets the student reserve or cancel it. bindReservation
 * matches the food against that day's reservations, draws the reserved or unreserved look, and
 * wires the self, add and remove controls. Add and remove go through a picker or a confirm dialog
 * to createReservation or cancelReservation, which post to the reservation service with the
 * session token. After either call succeeds, loadStudentPrograms fetches the week, keeps the meals
 * of the bound date and hands them to the adapter. Fields such as selfId and reserveId carry the
 * row's state from binding to later clicks.
 */
package app.food.holder;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.adapter.FoodAdapter;
import app.api.ApiClient;
import app.api.AuthApi;
import app.api.ServiceApi;
import app.model.ApiResponse;
import app.model.FoodItem;
import app.model.MealSchedule;
import app.model.ReserveRequest;
import app.model.SelfEntry;
import app.model.StudentReservation;
import app.model.WeekMenu;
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
 * One holder is reused across rows, so every bind must set the look and the fields again.
 */
public class FoodReservationHolder extends ChildViewHolder {


    private TextView nameView, selfView, priceView, countView;
    private RelativeLayout cardLayout;
    private FrameLayout reserveRibbon;
    private ImageButton addButton, removeButton;
    private ProgressBar progressBar;
    /**
     * The adapter receives the reloaded meal list after a reservation changes.
     */
    private FoodAdapter reservationListener;

    /**
     * Both services come from ApiClient: one for create and cancel calls, one for the week's
     * program list.
     */
    private AuthApi reservationService;
    private ServiceApi programService;

    private String token;

    /**
     * bindReservation sets these from the matching reservation. selfId also changes when the self
     * chooser picks one, and the add button reads it at click time, so the last choice is the one
     * sent. countValue is parsed again from the count text on every click.
     */
    private Integer reserveId, reserveSelfId, reserveCount, stateValue, selfId, countValue;
    private String price;


    public FoodReservationHolder(View itemView,FoodAdapter reservationListener) {
        super(itemView);


        reservationService = ApiClient.createService(AuthApi.class);
        programService = ApiClient.createService(ServiceApi.class);
        this.reservationListener = reservationListener;

        // The token is read once, here, and every request this holder sends later uses that value.
        token = UserSession.getInstance().getToken();


        cardLayout = itemView.findViewById(R.id.RecyclerFood_CvItem);
        nameView = itemView.findViewById(R.id.RecyclerFood_FoodName);
        selfView = itemView.findViewById(R.id.RecyclerFood_FoodSelf);
        priceView = itemView.findViewById(R.id.RecyclerFood_FoodPrice);
        countView = itemView.findViewById(R.id.RecyclerFood_CountFood);
        addButton = itemView.findViewById(R.id.RecyclerFood_BtnAddCount);
        removeButton = itemView.findViewById(R.id.RecyclerFood_BtnRemoveCount);
        reserveRibbon = itemView.findViewById(R.id.Ribbon_FoodState_Reserve);
        progressBar = itemView.findViewById(R.id.progressBar10);


    }


    /**
     * The down arrow marks the self as choosable. INVISIBLE hides the ribbon but keeps its space
     * in the layout.
     */
    private void showUnreserved() {

        selfView.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_arrow_down), null);
        reserveRibbon.setVisibility(View.INVISIBLE);
        cardLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.cardview_border));

    }

    /**
     * Clearing the arrow shows the self is fixed while the food is reserved.
     */
    private void showReserved() {

        selfView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        reserveRibbon.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ribbon_blue));
        reserveRibbon.setVisibility(View.VISIBLE);
        cardLayout.setBackground(AppCompatResources.getDrawable(itemView.getContext(), R.drawable.cardview_border_reserve));

    }


    /**
     * Asks for confirmation before cancelling a reservation of more than one unit. OK cancels the
     * whole reservation by its id, not a single unit, and Cancel only dismisses.
     */
    private void showRemoveReserveDialog(final int count, final int reserveId, final String date) {

        final Dialog dialog = new Dialog(itemView.getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires requestWindowFeature before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_remove_reserve);
        TextView txtRemoveReserve = dialog.findViewById(R.id.TxtRemoveReserve);
        // The message includes the count, so the user sees how many units will go.
        txtRemoveReserve.setText("هر " + count + " رزرو شما حذف خواهد شد آیا مطمئنید؟");
        Button cancelButton = dialog.findViewById(R.id.btn_cancel_dialog);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okButton = dialog.findViewById(R.id.btn_ok_dialog);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReservation(reserveId, date);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * The picker runs from 1 to maxCount. OK overwrites the request's count with the picked value,
     * so with a maximum of 3 a request built with count 1 is sent with 3 if 3 is picked.
     */
    private void showCountPickerDialog(int maxCount, final ReserveRequest request) {
        final Dialog dialog = new Dialog(itemView.getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_count_food);
        final NumberPicker numberPicker = dialog.findViewById(R.id.SelectCount_NumberPicker);
        numberPicker.setMaxValue(maxCount);
        numberPicker.setMinValue(1);
        Button cancelButton = dialog.findViewById(R.id.btn_cancel_dialog);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okButton = dialog.findViewById(R.id.btn_ok_dialog);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request.setCount(numberPicker.getValue());
                createReservation(request);
                dialog.dismiss();
            }
        });
        dialog.show();


    }


      /**
       * Sends the reservation id with state 1 to the cancel endpoint. On success it resets the row
       * to unreserved, with count 0 and a bordered self, and reloads the date's meals.
       */
      private void cancelReservation(int reserveId, final String date) {
        Map<String, Object> params = new HashMap<>();
        params.put("idReserve", reserveId);
        params.put("state", 1);

        // Disabling both buttons while the call is in flight blocks a second tap from sending a
        // duplicate request. Every callback path turns them back on.
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
        countView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        reservationService.getEReserve("/api/ApiFoodStudentReservation/CancelProgramStudent", params, token)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                        addButton.setEnabled(true);
                        removeButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        countView.setVisibility(View.VISIBLE);
                        // Success needs both an HTTP success status and a non-negative errorCode:
                        // 0 counts as success and -1 as failure. Any other reply with a body shows
                        // the server's message.
                        if (response.isSuccessful() && response.body().getErrorCode() >= 0) {
                            showUnreserved();
                            // A count of "0" lets the self chooser open again and makes the next
                            // add a fresh reservation.
                            countView.setText("0");
                            selfView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.textview_border_blue));
                            loadStudentPrograms(date);
                            ToastHelper.showToast(itemView.getContext(), "غذا با موفقیت حذف شد", Toast.LENGTH_SHORT, 0);
                        } else if (response.body() != null) {
                            ToastHelper.showToast(itemView.getContext(), response.body().getErrorMessage(), Toast.LENGTH_SHORT, 1);
                        }


                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {

                        // On a network failure the row keeps its previous look and only the
                        // controls are restored.
                        Toast.makeText(itemView.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        addButton.setEnabled(true);
                        removeButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        countView.setVisibility(View.VISIBLE);

                    }
                });

    }

    /**
     * Copies the six request fields into the form parameters and shows the same busy state as a
     * cancel.
     */
    private void createReservation(ReserveRequest request) {
        Map<String, Object> params = new HashMap<>();
        params.put("idProgram", request.getIdProgram());
        params.put("idFood", request.getIdFood());
        params.put("idMeal", request.getIdMeal());
        params.put("idSelf", request.getIdSelf());
        params.put("count", request.getCount());
        params.put("dt", request.getDt());


        addButton.setEnabled(false);
        removeButton.setEnabled(false);
        countView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        reservationService.getEReserve("/api/ApiFoodStudentReservation/CreateProgramStudent", params, token)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                        addButton.setEnabled(true);
                        removeButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        countView.setVisibility(View.VISIBLE);
                        // On a non-success HTTP status only the controls are restored and the row
                        // stays unchanged.
                        if (response.isSuccessful()) {
                            // A negative errorCode under a success status is a refusal: the
                            // server's message is shown and the row stays unreserved.
                            if (response.body().getErrorCode() < 0) {
                                ToastHelper.showToast(itemView.getContext(), response.body().getErrorMessage(), Toast.LENGTH_SHORT, 1);
                            } else {
                                showReserved();
                                // The reply names the new reservation, which remove cancels until a reload rebinds the row.
                                reserveId = response.body().getId();
                                // A transparent self background drops the border, matching the
                                // reserved look from bindReservation.
                                selfView.setBackgroundColor(itemView.getResources().getColor(R.color.colorTrans));
                                // Showing the requested count lets the remove button choose
                                // between the confirm dialog and a direct cancel.
                                countView.setText(String.valueOf(request.getCount()));
                                loadStudentPrograms(request.getDt());
                                ToastHelper.showToast(itemView.getContext(), "غذا با موفقیت رزرو شد", Toast.LENGTH_SHORT, 0);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {

                        Toast.makeText(itemView.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        addButton.setEnabled(true);
                        removeButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        countView.setVisibility(View.VISIBLE);

                    }
                });
    }

    /**
     * Reloads the week's program and keeps only the meals for one date. The date must be in the
     * same form as each meal's getDtFa value, or nothing matches and the adapter is not updated.
     */
    private void loadStudentPrograms(final String date) {
        Map<String, Object> params = new HashMap<>();
        params.put("datetime", date);
        params.put("numberWeek", 0);


        programService.getEReservationList("api/ApiFoodStudentReservation/GetProgramStudent", params, token)
                .enqueue(new Callback<WeekMenu>() {
            @Override
            public void onResponse(Call<WeekMenu> call, Response<WeekMenu> response) {
                // An unsuccessful reply or an empty week leaves the adapter untouched, and a
                // failure does nothing.
                if (response.isSuccessful() && response.body().getMeals().size() > 0) {
                    ArrayList<MealSchedule> tmpMeals = new ArrayList<MealSchedule>();

                    // For example, a week of seven meal entries with two on this date, both with
                    // food, yields a list of two.
                    for (int i = 0; i < response.body().getMeals().size(); i++) {
                        if (response.body().getMeals().get(i).getDtFa().equals(date)) {
                            if (response.body().getMeals().get(i).getMealList().size() > 0) {
                                // Each kept entry is copied into a new MealSchedule with the same
                                // fields, and entries with no food are skipped.
                                tmpMeals.add(new MealSchedule(response.body().getMeals().get(i).getMealList(), response.body().getMeals().get(i).getDt(),
                                        response.body().getMeals().get(i).getIdMeal(), response.body().getMeals().get(i).getMealName(), response.body().getMeals().get(i).getStudentReserve(),
                                        response.body().getMeals().get(i).getDtFa(), response.body().getMeals().get(i).getDayOfWeekName()));
                            }
                        }
                    }

                    reservationListener.setItems(tmpMeals);


                }
            }

            @Override
            public void onFailure(Call<WeekMenu> call, Throwable t) {

            }
        });

    }

    /**
     * Builds one radio button per self. A check sets selfId and the shown self name, then closes
     * the dialog.
     */
    private void showSelfChooser(final List<SelfEntry> selfs) {

        final Dialog dialog = new Dialog(itemView.getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_self);
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resolves the checked id to the RadioButton in the group so its text can be
                // compared.
                RadioButton checkedRadioButton = (RadioButton) group.getChildAt(group.indexOfChild(group.findViewById(checkedId)));

                for (int i = 0; i < selfs.size(); i++) {
                    // Selfs are matched by displayed name, so when two share a name the later one
                    // wins.
                    if (selfs.get(i).getName().contentEquals(checkedRadioButton.getText())) {
                        selfId = selfs.get(i).getId();
                        selfView.setText(selfs.get(i).getName());
                    }

                }
                // A no-argument Handler posts to the calling thread's looper, here the UI thread,
                // and the dialog closes 500 ms after the choice.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });

        // The font is loaded once and shared by all the buttons.
        Typeface iranSans = ResourcesCompat.getFont(itemView.getContext(), R.font.iran_sans);

        for (int i = 0; i < selfs.size(); i++) {
            RadioButton radioButton = new RadioButton(itemView.getContext());
            radioButton.setText(selfs.get(i).getName());
            radioButton.setTextSize(16);
            radioButton.setTypeface(iranSans);
            // No button is checked when added, so the listener fires only on a user's choice.
            radioGroup.addView(radioButton);
        }

        dialog.show();

    }



    /**
     * Picks the row's state from the day's reservations and wires the clicks. The closures capture
     * foodItem, date and mealId for later requests.
     */
    public void bindReservation(final FoodItem foodItem, final ExpandableGroup group, final String date,final Integer mealId, final List<StudentReservation> studentReserve) {

        // Resetting to -1 means a food with no matching reservation goes to the unreserved branch
        // instead of keeping the state of the food this holder showed before.
        stateValue = -1;
        for (int i = 0; i < studentReserve.size(); i++) {

            // If several reservations match this food, the last one in the list wins.
            if (studentReserve.get(i).getIdFood() == foodItem.getIdFood()) {
                reserveId = studentReserve.get(i).getId();
                reserveSelfId = studentReserve.get(i).getIdSelf();
                stateValue = studentReserve.get(i).getLastState();
                reserveCount = studentReserve.get(i).getCount();
                price = studentReserve.get(i).getPrice();
            }

        }


        selfView.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_arrow_down), null);
        nameView.setText(foodItem.getFoodName());


        // States 0 and 3 draw as reserved; every other state, including -1, draws as unreserved.
        if (stateValue == 0 || stateValue == 3) {
            showReserved();
            for (int i = 0; i < foodItem.getSelfs().size(); i++) {
                if (foodItem.getSelfs().get(i).getId() == reserveSelfId) {
                    selfView.setText(foodItem.getSelfs().get(i).getName());
                }
            }
            selfId = reserveSelfId;
            countView.setText(String.valueOf(reserveCount));
            // The price is parsed as a float and grouped with no decimals, so "15000" shows as
            // "15,000" in an English locale, followed by the currency word. A non-numeric price
            // makes Float.valueOf throw.
            priceView.setText(String.format("%,.0f", Float.valueOf(price)) + " ریال ");
            selfView.setBackgroundColor(itemView.getResources().getColor(R.color.colorTrans));

        } else {
            showUnreserved();
            // Unreserved rows default to the food's first self, so the self list must not be
            // empty.
            selfId = foodItem.getSelfs().get(0).getId();
            selfView.setText(foodItem.getSelfs().get(0).getName());
            countView.setText("0");
            priceView.setText(String.format("%,.0f", Float.valueOf(foodItem.getPrice())) + " ریال ");
            selfView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.textview_border_blue));

        }


        selfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only while the count reads "0", so the self of a live
                // reservation cannot change here.
                if (countView.getText().equals("0")) {
                    showSelfChooser(foodItem.getSelfs());
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The displayed count is the source of truth for clicks. Text that is not a number
                // would throw here.
                countValue = Integer.parseInt(countView.getText().toString());

                // foodItem.getCount() is the most units allowed, so at that count add does
                // nothing.
                if (countValue < foodItem.getCount()) {


                    ReserveRequest request = new ReserveRequest(

                            foodItem.getId(),
                            foodItem.getIdFood(),
                            mealId,
                            selfId,
                            countValue + 1,
                            date
                    );


                    // With a maximum of 3 and count 0, the picker opens. With count 2, a toast
                    // asks the user to remove first. With a maximum of 1 and count 0, one unit is
                    // reserved directly.
                    if (foodItem.getCount() > 1 && countValue == 0) {
                        showCountPickerDialog(foodItem.getCount(), request);
                    } else if (foodItem.getCount() > 1 && countValue > 0) {
                        ToastHelper.showToast(itemView.getContext(), "برای تغییر تعداد این غذا ابتدا رزرو قبلی را حذف کنید", Toast.LENGTH_LONG, 3);
                    } else {
                        createReservation(request);
                    }


                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countValue = Integer.parseInt(countView.getText().toString());

                // With count 2, the confirm dialog opens. With count 1, the cancel is sent at
                // once. At 0, nothing happens.
                if (countValue > 0) {
                    if (countValue > 1) {
                        showRemoveReserveDialog(countValue, reserveId, date);
                    } else {
                        cancelReservation(reserveId, date);
                    }
                }
            }
        });


    }


}
