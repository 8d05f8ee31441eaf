/*
 * Shows the food menu open for free sale and builds a local cart from it. The only entry point is
 * onCreate: it wires the views, shows a loading dialog and asks the server which selves and meals
 * can be chosen. The first self and its first meal are preselected. The pickers let the user
 * change selfId, mealId and mealName, which the show button then passes to loadFreeSale to fill
 * the recycler list. The cart lives in cartItems, and the counter on cartFab tracks it. updateCart
 * changes both together, and the exit and clear dialogs guard any action that would drop a
 * non-empty cart.
 */
package com.callenor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import app.api.ApiClient;
import app.api.ServiceApi;
import app.adapter.FoodAdapter2;
import app.model.FoodOrder;
import app.model.Meal;
import app.model.MenuResponse;
import app.model.SelfMealInfo;
import app.util.ProgressDialogHelper;
import app.util.ToastHelper;
import app.util.UserSession;

import com.andremion.counterfab.CounterFab;
import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityFreeSale extends AppCompatActivity {

    /**
     * Retrofit service built once in the constructor and shared by both network calls.
     */
    private ServiceApi api;
    /**
     * -1 means no self chosen yet; the show button does nothing until the self list response sets
     * a real id.
     */
    Integer selfId;
    /**
     * Stays -1 when the chosen self has no meals, which keeps the show button inactive.
     */
    Integer mealId;
    RecyclerView foodList;
    TextView foodPanelText;
    TextView emptyListText;
    ImageView emptyLogo;
    String mealName;
    /**
     * Starts as an empty list in onCreate and is replaced by the response body when the self list
     * arrives.
     */
    List<SelfMealInfo> selfList;
    /**
     * Holds the meals of the current self only when it has more than one, so the meal picker opens
     * only then.
     */
    List<Meal> mealList;
    /**
     * Each food appears at most once; its count field carries the quantity, and the sum of counts
     * should match the cartFab counter.
     */
    List<FoodOrder> cartItems;
    CounterFab cartFab;
    TextView selfText;
    TextView mealText;
    Button showButton;
    ProgressDialog loadingDialog;
    ProgressBar progressBar;
    SharedPreferences settings;
    /**
     * Static, so it is shared by every instance of the class; onStart sets it and each explicit
     * exit path clears it before finishing.
     */
    static boolean isActive;

    /**
     * The constructor sets the sentinel ids and a default meal name that is used in the panel
     * title until a meal is picked.
     */
    public ActivityFreeSale() {
        api = ApiClient.createService(ServiceApi.class);
        selfId = -1;
        mealId = -1;
        mealName = "منو امروز";
    }

    /**
     * Read once when the activity object is created, so a token that changes later is not seen by
     * this instance.
     */
    private String token = UserSession.getInstance().getToken();

    /**
     * Sends the self and meal ids as a parameter map with the bearer token. A successful response
     * with state 0 replaces the list adapter, an empty food list swaps in the empty-state views,
     * and any HTTP error sends the user back to login.
     */
    private void loadFreeSale(int selfId, int mealId, String mealName) {
        Map<String, Object> param = new HashMap<>();
        param.put("SelfId", selfId);
        param.put("MealId", mealId);
        api.getFreeSaleOrderList("api/v0/FreeSale", param, "Bearer " + this.token).enqueue(new Callback<MenuResponse>() {
            @Override
            public void onResponse(Call<MenuResponse> call, Response<MenuResponse> response) {
                // Hidden first so that every branch below, including the early returns, clears the
                // spinner.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    MenuResponse result = response.body();
                    // A state other than 0 counts as a server-side rejection, and its message is
                    // shown instead of a list.
                    if (result.getState().intValue() == 0) {
                        // With zero foods the list is hidden and the empty text and logo are
                        // shown; the return skips the adapter setup.
                        if (result.getFoods().size() == 0) {
                            foodList.setVisibility(View.GONE);
                            emptyListText.setVisibility(View.VISIBLE);
                            emptyLogo.setVisibility(View.VISIBLE);
                            return;
                        }
                        // A new adapter is made on each load and gets the ids this request was
                        // made for, not the fields, which may change later.
                        FoodAdapter2 foodAdapter = new FoodAdapter2(result.getFoods(), ActivityFreeSale.this, selfId, mealId);
                        foodList.setAdapter(foodAdapter);
                        foodList.setLayoutManager(new LinearLayoutManager(ActivityFreeSale.this));
                        foodList.setVisibility(View.VISIBLE);
                        emptyListText.setVisibility(View.GONE);
                        emptyLogo.setVisibility(View.GONE);
                        return;
                    }
                    ToastHelper.showToast(ActivityFreeSale.this, result.getMessage(), Toast.LENGTH_SHORT, 1);
                } else if (response.code() == 401) {
                    // A 401 response ends the session: the login screen starts as a new task and
                    // the clear-task flag removes this activity and the rest of its stack.
                    Toast.makeText(ActivityFreeSale.this, "اتمام اعتبار اکانت لطفا دوباره وارد شوید", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ActivityFreeSale.this, ActivityLoginNew.class);
                    // new task and clear task
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityFreeSale.this.startActivity(intent);
                } else {
                    // Any other HTTP error also routes to login in the same way.
                    Toast.makeText(ActivityFreeSale.this, "Unknown Error !", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ActivityFreeSale.this, ActivityLoginNew.class);
                    // The login screen starts in a new task and the existing task is cleared.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityFreeSale.this.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<MenuResponse> call, Throwable t) {
                // On a network failure only a toast is shown, and the activity stays open so the
                // user can press show again.
                progressBar.setVisibility(View.GONE);
                ToastHelper.showToast(ActivityFreeSale.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    /**
     * Builds a borderless dialog with one radio button per meal, added in list order. Picking a
     * button updates mealId, mealName and the meal label, and the dialog closes after a short
     * delay.
     */
    private void showMealPicker(final List<Meal> meals) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window.FEATURE_NO_TITLE must be requested before setContentView, or the platform
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_self);
        ((TextView) dialog.findViewById(R.id.select_box_title)).setText("انتخاب وعده");
        // The listener is attached before the buttons exist, so adding them does not trigger it.
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked id back into its RadioButton so its text can be compared with
                // the meal names.
                RadioButton radioButton = (RadioButton) group.getChildAt(group.indexOfChild(group.findViewById(checkedId)));
                for (int i = 0; i < meals.size(); i++) {
                    if (meals.get(i).getMealName() == radioButton.getText()) {
                        ActivityFreeSale.this.mealText.setText(meals.get(i).getMealName());
                        ActivityFreeSale.this.mealId = meals.get(i).getMealId();
                        ActivityFreeSale.this.mealName = meals.get(i).getMealName();
                    }
                }
                // The 500 ms delay keeps the dialog on screen briefly so the new check is visible
                // before it closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        Typeface typeface = ResourcesCompat.getFont(this, R.font.iran_sans);
        // Buttons get the app font and 15sp text; their ids are generated by the group, so the
        // listener works from the text, not the position.
        for (int i = 0; i < meals.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(meals.get(i).getMealName());
            radioButton.setTextSize(15.0f);
            radioButton.setTypeface(typeface);
            radioGroup.addView(radioButton);
        }
        dialog.show();
    }

    /**
     * Same dialog as the meal picker, but for selves. Choosing a self also resets the meal
     * selection to that self's first meal and restyles the meal label depending on how many meals
     * the self has.
     */
    private void showSelfPicker(final List<SelfMealInfo> selves) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_self);
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.getChildAt(group.indexOfChild(group.findViewById(checkedId)));
                for (int i = 0; i < selves.size(); i++) {
                    if (selves.get(i).getSelfName() == radioButton.getText()) {
                        // A self with no meals leaves mealId, mealName and mealList as they were;
                        // only the self fields below change.
                        if (selves.get(i).getMeals().size() > 0) {
                            ActivityFreeSale.this.mealId = selves.get(i).getMeals().get(0).getMealId();
                            ActivityFreeSale.this.mealName = selves.get(i).getMeals().get(0).getMealName();
                            ActivityFreeSale.this.mealText.setText(selves.get(i).getMeals().get(0).getMealName());
                            ActivityFreeSale.this.mealList = selves.get(i).getMeals();
                            // With exactly one meal the label loses its arrow and border, since
                            // the meal picker would not open; with two or more both are put back.
                            if (selves.get(i).getMeals().size() == 1) {
                                ActivityFreeSale.this.mealText.setBackgroundColor(ActivityFreeSale.this.getResources().getColor(R.color.colorTrans));
                                ActivityFreeSale.this.mealText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            } else {
                                ActivityFreeSale.this.mealText.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(ActivityFreeSale.this, R.drawable.ic_arrow_down), null);
                                ActivityFreeSale.this.mealText.setBackground(AppCompatResources.getDrawable(ActivityFreeSale.this, R.drawable.textview_border_blue));
                            }
                        }
                        // Runs for a matched self whether or not it has meals.
                        ActivityFreeSale.this.selfText.setText(selves.get(i).getSelfName());
                        ActivityFreeSale.this.selfId = selves.get(i).getSelfId();
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        Typeface typeface = ResourcesCompat.getFont(this, R.font.iran_sans);
        for (int i = 0; i < selves.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(selves.get(i).getSelfName());
            radioButton.setTextSize(15.0f);
            radioButton.setTypeface(typeface);
            radioGroup.addView(radioButton);
        }
        dialog.show();
    }

    /**
     * Fetches the selves and their meals and preselects index 0 of each. Example: for 2 selves
     * where the first has 3 meals, selfId and mealId come from the first entries, the self label
     * keeps its arrow, and mealList gets all 3 meals so the meal picker can open.
     */
    private void loadFreeSaleSelves() {
        this.api.getFreeSaleSelfList("api/v0/FreeSale", "Bearer " + this.token).enqueue(new Callback<List<SelfMealInfo>>() {
            @Override
            public void onResponse(Call<List<SelfMealInfo>> call, Response<List<SelfMealInfo>> response) {
                // Closes the dialog opened in onCreate on every outcome.
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    selfList = response.body();
                    // An empty list returns with selfId still -1, so the show button stays
                    // inactive.
                    if (selfList.size() > 0) {
                        selfId = selfList.get(0).getSelfId();
                        selfText.setText(selfList.get(0).getSelfName());
                        // With a single self the picker never opens, so the dropdown styling is
                        // removed.
                        if (selfList.size() == 1) {
                            selfText.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                            selfText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                        if (selfList.get(0).getMeals().size() > 0) {
                            mealId = selfList.get(0).getMeals().get(0).getMealId();
                            mealName = selfList.get(0).getMeals().get(0).getMealName();
                            mealText.setText(selfList.get(0).getMeals().get(0).getMealName());
                            // With one meal, mealList is left as it is, and the size check in the
                            // meal label's click handler keeps the picker closed.
                            if (selfList.get(0).getMeals().size() == 1) {
                                mealText.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                                mealText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                return;
                            }
                            // Only reached with two or more meals.
                            mealList = selfList.get(0).getMeals();
                            return;
                        }
                        return;
                    }
                    return;
                } else if (response.code() == 401) {
                    Toast.makeText(ActivityFreeSale.this, "اتمام اعتبار اکانت لطفا دوباره وارد شوید", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ActivityFreeSale.this, ActivityLoginNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityFreeSale.this.startActivity(intent);
                    return;
                } else {
                    Toast.makeText(ActivityFreeSale.this, "Unknown Error !", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ActivityFreeSale.this, ActivityLoginNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityFreeSale.this.startActivity(intent);
                    return;
                }
            }

            @Override
            public void onFailure(Call<List<SelfMealInfo>> call, Throwable t) {
                // A failure here finishes the activity, because without selves nothing on the
                // screen can be used.
                loadingDialog.dismiss();
                ToastHelper.showToast(ActivityFreeSale.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
                ActivityFreeSale.this.finish();
            }
        });
    }

    /**
     * setTheme must run before setContentView to affect the inflated views, which is why onCreate
     * calls this first. Dark is chosen only when the Theme key exists and is true.
     */
    private void applyTheme() {
        this.settings = getSharedPreferences("Settings", MODE_PRIVATE);
        setTheme((this.settings.contains("Theme") && this.settings.getBoolean("Theme", true)) ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_Light_NoActionBar);
    }

    /**
     * Puts the activity title into the custom title view and clears the toolbar's own title so it
     * is not shown twice.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getTitle());
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon follows the same rule as the back button: with items in the cart
                // the user must confirm first.
                if (cartFab.getCount() > 0) {
                    showExitDialog();
                } else {
                    isActive = false;
                    finish();
                }
            }
        });
    }

    // mode 1 adds one of the food, 2 removes one, 3 empties the cart
    public void updateCart(int mode, FoodOrder food) {
        // All three modes keep cartFab in step with the items. Example: adding food 7 twice gives
        // one entry with count 2 and a counter of 2; removing it once gives count 1 and counter 1;
        // removing again drops the entry and the counter is 0.
        boolean found;
        int i;
        switch (mode) {
            case 1:
                found = false;
                // Matches on food id, so the passed object is added to the list only the first
                // time that food appears.
                for (FoodOrder foodItem : this.cartItems) {
                    if (foodItem.getFoodId().equals(food.getFoodId())) {
                        foodItem.setCount(Integer.valueOf(foodItem.getCount().intValue() + 1));
                        this.cartFab.setCount(this.cartFab.getCount() + 1);
                        found = true;
                    }
                }
                // For a new food the passed FoodOrder itself is stored, and its count is later
                // changed in place.
                if (!found) {
                    this.cartItems.add(food);
                    this.cartFab.setCount(this.cartFab.getCount() + 1);
                    return;
                }
                return;
            case 2:
                // A food that is not in the cart leaves both the list and the counter unchanged.
                for (i = 0; i < this.cartItems.size(); i++) {
                    if (this.cartItems.get(i).getFoodId().equals(food.getFoodId())) {
                        // A count of 1 means this removal empties the entry, so the entry is
                        // removed instead of being left at zero.
                        if (this.cartItems.get(i).getCount().intValue() == 1) {
                            this.cartItems.remove(this.cartItems.get(i));
                        } else {
                            this.cartItems.get(i).setCount(Integer.valueOf(this.cartItems.get(i).getCount().intValue() - 1));
                        }
                        this.cartFab.setCount(this.cartFab.getCount() - 1);
                    }
                }
                return;
            case 3:
                // The food argument is ignored here, which is why callers can pass a fresh
                // FoodOrder.
                this.cartItems.clear();
                this.cartFab.setCount(0);
                return;
            default:
                return;
        }
    }

    /**
     * Asks for confirmation before leaving with a non-empty cart. Confirming clears isActive and
     * finishes, and the negative button has no listener, so it only closes the dialog.
     */
    public void showExitDialog() {
        androidx.appcompat.view.ContextThemeWrapper contextThemeWrapper;
        // The default false matches applyTheme, which picks dark only when the key is stored as
        // true.
        if (this.settings.getBoolean("Theme", false)) {
            contextThemeWrapper = new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogThemeDark);
        } else {
            contextThemeWrapper = new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogTheme);
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(contextThemeWrapper);
        builder.setIcon(R.drawable.ic_danger_dialog);
        builder.setTitle("توجه");
        builder.setMessage("سبد خرید شما بدون ثبت نهایی حذف خواهد شد");
        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isActive = false;
                ActivityFreeSale.this.finish();
            }
        });
        builder.setNegativeButton("بازگشت", null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The counter stands for the cart here; with zero items the activity closes without
        // asking.
        if (this.cartFab.getCount() > 0) {
            showExitDialog();
            return;
        }
        isActive = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before super-independent view work; the theme is applied before the layout is
        // inflated.
        applyTheme();
        // View.LAYOUT_DIRECTION_RTL lays out the whole window right to left for the Persian
        // text.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_free_sale);
        setupToolbar();
        this.selfText = findViewById(R.id.FreeSale_FoodSelf);
        this.mealText = findViewById(R.id.FreeSale_Meal);
        this.showButton = findViewById(R.id.FreeSaleBtnShow);
        this.selfText.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.ic_arrow_down), null);
        this.mealText.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(this, R.drawable.ic_arrow_down), null);
        this.emptyListText = findViewById(R.id.FreeSaleTxtEmptyList);
        this.foodPanelText = findViewById(R.id.FreeSaleFoodPanel);
        this.emptyLogo = findViewById(R.id.FreeSaleEmptyLogo);
        this.progressBar = findViewById(R.id.FreeSale_ProgressBar);
        this.emptyLogo.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_sentiment_dissatisfied));
        this.foodPanelText.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_arrow_left), null, AppCompatResources.getDrawable(this, R.drawable.ic_arrow_right), null);
        // The loading dialog is shown before the request starts, and both response callbacks
        // dismiss it.
        this.loadingDialog = ProgressDialogHelper.showLoadingDialog(this);
        loadFreeSaleSelves();
        this.foodList = findViewById(R.id.FreeSaleRecyclerFoodList);
        this.foodList.setHasFixedSize(true);
        this.foodList.setNestedScrollingEnabled(false);
        // These lists are created after loadFreeSaleSelves is called. The response callbacks,
        // which are posted back to the main thread, run only after onCreate returns, so they see
        // these lists.
        this.selfList = new ArrayList();
        this.mealList = new ArrayList();
        this.cartItems = new ArrayList();
        this.cartFab = findViewById(R.id.counter_fab);
        this.cartFab.hide();
        this.cartFab.show();
        // Opens the cart screen only when something is in it; the cast works because cartItems is
        // an ArrayList.
        this.cartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cartFab.getCount() > 0) {
                    Intent intent = new Intent(ActivityFreeSale.this, ActivityFreeSaleCart.class);
                    intent.putExtra("CartList", (Serializable) cartItems);
                    ActivityFreeSale.this.startActivity(intent);
                }
            }
        });
        this.selfText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a single self there is nothing to choose, so tapping the label does
                // nothing.
                if (selfList.size() > 1) {
                    showSelfPicker(selfList);
                }
            }
        });
        this.mealText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mealList only holds meals when the current self has two or more.
                if (mealList.size() > 1) {
                    showMealPicker(mealList);
                }
            }
        });
        this.showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ids must be real, non-negative values before a menu can be requested.
                if (selfId.intValue() > -1 && mealId.intValue() > -1) {
                    // Loading a new menu would replace the food list the cart was built from, so a
                    // non-empty cart first asks to be cleared.
                    if (cartFab.getCount() > 0) {
                        showClearCartDialog();
                        return;
                    }
                    // Builds the panel title around the chosen meal name, hides the list and
                    // empty-state views, and shows the spinner until loadFreeSale answers.
                    foodPanelText.setText("منو "+ mealName +" امروز");
                    foodList.setVisibility(View.GONE);
                    emptyListText.setVisibility(View.GONE);
                    emptyLogo.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadFreeSale(selfId, mealId, mealName);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set again on each start, so returning from the cart screen marks the activity active
        // again.
        isActive = true;
    }

    /**
     * Same confirmation style as showExitDialog, but confirming empties the cart and reloads the
     * menu for the current selection instead of closing.
     */
    public void showClearCartDialog() {
        androidx.appcompat.view.ContextThemeWrapper contextThemeWrapper;
        if (this.settings.getBoolean("Theme", false)) {
            contextThemeWrapper = new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogThemeDark);
        } else {
            contextThemeWrapper = new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogTheme);
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(contextThemeWrapper);
        builder.setIcon(R.drawable.ic_danger_dialog);
        builder.setTitle("توجه");
        builder.setMessage("سبد خرید شما بدون ثبت نهایی حذف خواهد شد");
        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mode 3 ignores the food, so an empty FoodOrder is enough; the cart is cleared
                // before the new menu is requested.
                updateCart(3, new FoodOrder());
                foodPanelText.setText("منو "+ mealName +" امروز");
                foodList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadFreeSale(selfId, mealId, mealName);
            }
        });
        builder.setNegativeButton("بازگشت", null);
        builder.show();
    }
}
