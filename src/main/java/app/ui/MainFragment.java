/*
 * Builds the home screen. onViewCreated finds the views, styles the buttons from the "Settings"
 * preferences, then starts one of two Retrofit loads chosen by UserSession.getSoftwareType(), and
 * wires four buttons that open their activities. Both loads share the same views and end the same
 * way: the progress bar is hidden, and either the RecyclerView gets a TodayFoodAdapter or the
 * empty text and logo are shown. The running call is kept in loading so onDestroyView can cancel
 * it. A cancelled call's onFailure returns at once.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TodayFoodAdapter;
import app.model.ReservationRecord;
import app.model.WeekMenu;
import app.api.ServiceApi;
import app.api.ApiClient;
import app.util.ToastHelper;
import app.util.UserSession;

import androidx.appcompat.content.res.AppCompatResources;

import com.callenor.R;
import com.callenor.Activity.ActivityCharge;
import com.callenor.Activity.ActivityFreeSale;
import com.callenor.Activity.ActivityInstantSale;
import com.callenor.Activity.ActivityMain;
import com.callenor.Activity.ActivityReservation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a reservation list loaded one of two ways, chosen by whether UserSession.getSoftwareType()
 * equals "0", and wires four buttons to their activities.
 */
public class MainFragment extends Fragment {

    /**
     * These views are assigned in onViewCreated. The load callbacks and applyTheme read them, so
     * nothing may use them before that.
     */
    RecyclerView mealList;
    Button reservationButton, instantSaleButton, chargeCardButton, freeSaleButton;
    TextView reportTitle, emptyText;
    ImageView emptyLogo;
    /**
     * Holds the "Settings" preferences. applyTheme reads its "Theme" key, which defaults to true
     * when unset.
     */
    SharedPreferences prefs;
    ProgressBar progressBar;

    /**
     * Built once in the constructor through ApiClient.createService and used by both loads.
     */
    private ServiceApi apiService;
    /**
     * Copied from UserSession when the fragment is constructed, so this instance keeps that value
     * even if the session token changes later.
     */
    private String token;
    /**
     * The call started most recently. Each load overwrites it, and onDestroyView cancels whatever
     * it holds.
     */
    private Call<?> loading;

    /**
     * Service and token are fetched here, before any view exists, so both are ready when
     * onViewCreated starts a load.
     */
    public MainFragment() {
        apiService = ApiClient.createService(ServiceApi.class);
        token = UserSession.getInstance().getToken();
    }

    /**
     * Requests the week program and keeps only reservations for meals whose getDtFa() equals
     * UserSession.getTodayDate(). The token is passed without the "Bearer " prefix that
     * loadReservations adds.
     */
    private void loadTodayReservations() {

        progressBar.setVisibility(View.VISIBLE);

        // The request body sends an empty datetime and a numberWeek of 0.
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("datetime", "");
        valueMap.put("numberWeek", 0);

        Call<WeekMenu> call = apiService.getEReservationList("api/ApiFoodStudentReservation/GetProgramStudent", valueMap, token);
        // Stored before enqueue so onDestroyView can cancel this call while it is still in flight.
        loading = call;

        call.enqueue(new Callback<WeekMenu>() {
            @Override
            public void onResponse(Call<WeekMenu> call, Response<WeekMenu> response) {

                // Hidden first, so the progress bar is gone in both the data branch and the empty
                // branch below.
                progressBar.setVisibility(View.GONE);

                // The && short-circuits, so getMeals() is read only after response.isSuccessful()
                // is true. An empty meal list takes the same empty-state branch as a failed check.
                if (response.isSuccessful() && response.body().getMeals().size() > 0) {

                    // Filled only by the filter below. If nothing passes, the empty state is shown
                    // even though the response held meals.
                    List<ReservationRecord> userReservations;
                    userReservations = new ArrayList<>();

                    try {

                        // Collect today's reservations, skipping entries whose last state is 2 or 5
                        for (int i = 0; i < response.body().getMeals().size(); i++) {
                            // A meal is used only when its getDtFa() matches the getTodayDate()
                            // value exactly.
                            if (response.body().getMeals().get(i).getDtFa().equals(UserSession.getInstance().getTodayDate())) {
                                if (response.body().getMeals().get(i).getStudentReserve().size() > 0) {
                                    for (int j = 0; j < response.body().getMeals().get(i).getStudentReserve().size(); j++) {
                                        // Example: a meal for today whose reservations have last
                                        // states 1, 2 and 5 adds one record, the one in state 1.
                                        // Its count is turned into a String with toString for the
                                        // record.
                                        if (response.body().getMeals().get(i).getStudentReserve().get(j).getLastState() != 2 && response.body().getMeals().get(i).getStudentReserve().get(j).getLastState() != 5)
                                            userReservations.add(new ReservationRecord(
                                                    response.body().getMeals().get(i).getStudentReserve().get(j).getDtFa(),
                                                    response.body().getMeals().get(i).getMealName(),
                                                    response.body().getMeals().get(i).getStudentReserve().get(j).getFoodName(),
                                                    response.body().getMeals().get(i).getStudentReserve().get(j).getSelfName(),
                                                    response.body().getMeals().get(i).getStudentReserve().get(j).getCount().toString(),
                                                    response.body().getMeals().get(i).getStudentReserve().get(j).getPrice(),
                                                    response.body().getMeals().get(i).getStudentReserve().get(j).getLastState()
                                            ));
                                    }
                                }
                            }
                        }

                        // Visibility follows the filtered list, not the number of meals in the
                        // response.
                        if (userReservations.isEmpty()) {
                            mealList.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyLogo.setVisibility(View.VISIBLE);
                        } else {
                            mealList.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            emptyLogo.setVisibility(View.GONE);
                        }

                        // The adapter is replaced even when the filtered list is empty, so the old
                        // rows are cleared.
                        TodayFoodAdapter adapter = new TodayFoodAdapter(userReservations, requireContext());

                        mealList.setAdapter(adapter);

                        // A new LinearLayoutManager is set on every successful response on this
                        // path.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
                        mealList.setLayoutManager(layoutManager);

                    } catch (com.google.gson.JsonParseException ex) {
                        // Only com.google.gson.JsonParseException is caught. The views keep
                        // whatever state was set before the throw.
                        ex.printStackTrace();
                    }
                } else {

                    // Reached for an unsuccessful response or a response with no meals. The
                    // progress bar was already hidden above.
                    mealList.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyLogo.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onFailure(Call<WeekMenu> call, Throwable error) {
                // Leaving the screen cancels the load; its callback then has nothing to show.
                if (call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                // Shows the shared error toast. The list and empty-state views keep their current
                // visibility.
                ToastHelper.showToast(requireContext(), "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }


    /**
     * Requests the reservation report with empty fromdate and todate and shows every returned
     * record without filtering. Unlike loadTodayReservations, it hides mealList before the request
     * starts and sends the token with the "Bearer " prefix.
     */
    private void loadReservations() {

        mealList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("fromdate", "");
        valueMap.put("todate", "");

        Call<List<ReservationRecord>> call = apiService.getReservationReport("api/v0/Reservation", valueMap, "Bearer " + token);
        // Kept so onDestroyView can cancel this call.
        loading = call;
        call.enqueue(new Callback<List<ReservationRecord>>() {
            @Override
            public void onResponse(Call<List<ReservationRecord>> call, Response<List<ReservationRecord>> response) {

                // An unsuccessful response shows the empty state, as loadTodayReservations does.
                if (!response.isSuccessful()) {
                    // mealList stays hidden on this path because it was hidden when the load
                    // began.
                    progressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyLogo.setVisibility(View.VISIBLE);
                    return;
                }
                progressBar.setVisibility(View.GONE);

                // The same response.body() list drives both the empty check and the adapter.
                if (response.body().isEmpty()) {
                    mealList.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyLogo.setVisibility(View.VISIBLE);
                } else {
                    mealList.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    emptyLogo.setVisibility(View.GONE);
                }

                // The response list goes to the adapter as it is, so records in any state are
                // shown.
                TodayFoodAdapter adapter = new TodayFoodAdapter(response.body(), requireContext());

                mealList.setAdapter(adapter);

                LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
                mealList.setLayoutManager(layoutManager);
            }

            @Override
            public void onFailure(Call<List<ReservationRecord>> call, Throwable error) {
                // Leaving the screen cancels the load; its callback then has nothing to show.
                if (call.isCanceled()) return;
                progressBar.setVisibility(View.GONE);
                ToastHelper.showToast(requireContext(), "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    /**
     * Chooses the _dark or plain button background from the "Theme" preference, which defaults to
     * true when unset, and passes the same boolean to UserSession.setUnusedFlag. It must run after
     * the four buttons are found, because it calls methods on each of them.
     */
    private void applyTheme() {
        if (prefs.getBoolean("Theme", true)) {
            UserSession.getInstance().setUnusedFlag(true);
            reservationButton.setBackgroundResource(R.drawable.effect_button_mainpage_dark);
            instantSaleButton.setBackgroundResource(R.drawable.effect_button_mainpage_dark);
            chargeCardButton.setBackgroundResource(R.drawable.effect_button_mainpage_dark);
            freeSaleButton.setBackgroundResource(R.drawable.effect_button_mainpage_dark);

        } else {
            UserSession.getInstance().setUnusedFlag(false);
            reservationButton.setBackgroundResource(R.drawable.effect_button_mainpage);
            instantSaleButton.setBackgroundResource(R.drawable.effect_button_mainpage);
            chargeCardButton.setBackgroundResource(R.drawable.effect_button_mainpage);
            freeSaleButton.setBackgroundResource(R.drawable.effect_button_mainpage);
        }
    }


    /**
     * Cancels a load still running, so that its reply touches no released view or context.
     */
    @Override
    public void onDestroyView() {
        // loading holds the call started by onViewCreated, so it is set by the time the view is
        // destroyed.
        loading.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attachment fails with a RuntimeException unless the host implements
        // OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The value from getActivity() must be an ActivityMain, otherwise the cast below throws
        // ClassCastException.
        super.onViewCreated(view, savedInstanceState);

        ((ActivityMain) getActivity()).toolbarTitle.setText("پیشخوان");
        // The same "Settings" file that applyTheme reads. It must be set before applyTheme runs
        // below.
        prefs = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        reservationButton = view.findViewById(R.id.MainBtnReservation);
        instantSaleButton = view.findViewById(R.id.MainBtnInstantSale);
        chargeCardButton = view.findViewById(R.id.MainBtnChargeCard);
        freeSaleButton = view.findViewById(R.id.MainBtnFreeSale);
        reportTitle = view.findViewById(R.id.MainPanelReportTitle);
        // Puts the left arrow at the start and the right arrow at the end of the report title.
        reportTitle.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_arrow_left), null, AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_arrow_right), null);
        emptyText = view.findViewById(R.id.MainTxtEmptyList);
        emptyLogo = view.findViewById(R.id.MainEmptyLogo);
        emptyLogo.setBackground(AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_sentiment_dissatisfied));
        progressBar = view.findViewById(R.id.Main_ProgressBar);

        // Runs after all four buttons are found and before either load starts.
        applyTheme();

        // RecyclerView
        mealList = view.findViewById(R.id.MainRecyclerFoodList_Today);

        // Tells the RecyclerView that adapter content changes do not change its own size.
        mealList.setHasFixedSize(true);
        mealList.setNestedScrollingEnabled(false);

        // When getSoftwareType() equals "0", the full report is loaded and all buttons stay
        // visible. Otherwise the instant-sale and free-sale buttons are hidden and only today's filtered
        // list is loaded. Both loads change mealList and progressBar right away, so those must be
        // found first.
        if (UserSession.getInstance().getSoftwareType().equals("0")) {
            loadReservations();
        }
        else {
            instantSaleButton.setVisibility(View.GONE);
            freeSaleButton.setVisibility(View.GONE);

            loadTodayReservations();
        }

        // Buttons icon

        reservationButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_restaurant),
                null,
                null);
        // Each button shows its icon above its text. The instant-sale and free-sale icons are set
        // even when those buttons were hidden above.
        instantSaleButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_instantsale),
                null,
                null);
        chargeCardButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_chargecard),
                null,
                null);
        freeSaleButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_free_restaurant),
                null,
                null);

        // Each launching button sets setLoggedIn(true) on the session before starting its
        // activity.
        reservationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.getInstance().setLoggedIn(true);
                Intent intent = new Intent(v.getContext(), ActivityReservation.class);
                startActivity(intent);
            }
        });

        instantSaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.getInstance().setLoggedIn(true);
                Intent intent = new Intent(v.getContext(), ActivityInstantSale.class);
                startActivity(intent);
            }
        });

        chargeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Charging follows the same getSoftwareType() "0" rule that picks the report list.
                // Otherwise only a toast is shown.
                if (UserSession.getInstance().getSoftwareType().equals("0")) {
                    UserSession.getInstance().setLoggedIn(true);
                    Intent intent = new Intent(v.getContext(), ActivityCharge.class);
                    startActivity(intent);
                } else {
                    ToastHelper.showToast(v.getContext(), "امکان افزایش اعتبار وجود ندارد", Toast.LENGTH_LONG, 3);
                }
            }
        });

        // Only reachable when the button is visible, which requires getSoftwareType() to equal
        // "0".
        freeSaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.getInstance().setLoggedIn(true);
                Intent intent = new Intent(v.getContext(), ActivityFreeSale.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
