/*
 * Shows a survey fetched from the server as a form and posts the user's answers back. onCreate
 * applies the stored theme, queues loadSurvey, then wires the submit button. When the survey
 * arrives, three builder methods add radio, checkbox and text questions to the container and
 * record each question's widgets in radioGroups, checkBoxGroups and textAnswers. The submit
 * handler reads those lists back, turns each answered question into a SurveyAnswerRequest and
 * hands the batch to submitAnswers only if every question is answered. Both network calls run
 * asynchronously behind a loading dialog, and error responses send the user to the login screen
 * with a cleared task stack.
 */
package com.callenor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import androidx.core.content.res.ResourcesCompat;

import app.api.ApiClient;
import app.api.AuthApi;
import app.api.ServiceApi;

import app.model.CheckedOptions;
import app.model.InputField;
import app.model.RadioOptions;
import app.model.Survey;
import app.model.SurveyAnswerRequest;

import app.util.ProgressDialogHelper;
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

public class ActivitySurveyAnswer extends AppCompatActivity {
    LinearLayout container;
    TextView titleView;
    Button submitButton;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Set from the loaded survey in loadSurvey's success callback and copied into every request;
     * it stays null until that response arrives.
     */
    Integer surveyId;
    /**
     * One entry per text box, holding its question id, answer id and EditText; filled by
     * addTextQuestions and read by the submit handler.
     */
    List<InputField> textAnswers;
    /**
     * Pairs each single-choice question id with its RadioGroup, whose buttons carry the answer ids
     * as view ids.
     */
    List<RadioOptions> radioGroups;
    /**
     * Pairs each multiple-choice question id with its checkboxes, which also use answer ids as
     * view ids.
     */
    List<CheckedOptions> checkBoxGroups;

    Typeface font;
    private ServiceApi apiService = ApiClient.createService(ServiceApi.class);
    /**
     * Both fields are set when the activity object is built, so the token is the one in the
     * session at that moment, and every request below reuses it with a Bearer prefix.
     */
    private String token = UserSession.getInstance().getToken();

    private void applyTheme() {
        // The same preferences object is read later by onCreate and addCheckBoxQuestions to pick
        // the button background and checkbox text color.
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // Apply theme settings before setContentView
        if (preferences.contains("Theme") && preferences.getBoolean("Theme", true)) {
            // Dark only when the key exists and is true; the default passed to getBoolean never
            // matters because contains is checked first.
            setTheme(R.style.AppTheme_Dark_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_Light_NoActionBar);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getTitle()); //Set Custom Title
        toolbar.setTitle(""); //Clean Default Title
        setSupportActionBar(toolbar);
        // Add the custom navigation click listener
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(view -> {
            // Handle navigation icon click
            finish();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        // Forces right-to-left layout for the whole window regardless of the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_survey_forced);
        font = ResourcesCompat.getFont(this, R.font.iran_sans);
        // Shown here and dismissed by either callback of loadSurvey, so it stays up until the
        // survey request ends.
        progressDialog = ProgressDialogHelper.showLoadingDialog(this);
        setupToolbar();
        // Bundle.getInt yields 0 for a missing key, so an intent without type loads the forced
        // survey; surveyID is used only when type is non-zero.
        int type = this.getIntent().getExtras().getInt("type");
        int surveyID = this.getIntent().getExtras().getInt("surveyID");

        // The request is queued before the lists and views below are assigned; the builder methods
        // run from its callback and need container, font and the three lists already set.
        loadSurvey(type, surveyID);


        radioGroups = new ArrayList<>();
        checkBoxGroups = new ArrayList<>();
        textAnswers = new ArrayList<>();


        container = findViewById(R.id.SurveyForcedLayout);
        titleView = findViewById(R.id.SurveyForcedTitle);

        submitButton = findViewById(R.id.SurveyForcedSubmit);
        // Rebuilds the whole request list on every click from the widgets' current state, so
        // repeated clicks never accumulate answers.
        submitButton.setOnClickListener(view -> {
            // Any unanswered question clears this, but the loops still run to the end and the
            // collected list is then dropped. If the survey has not loaded, all three lists are
            // empty, nothing clears it and an empty list is submitted.
            boolean isValid = true;
            List<SurveyAnswerRequest> surveyAnswerRequestList = new ArrayList<>();
            int studentId = UserSession.getInstance().getStudentId();
            for (int ix = 0; ix < radioGroups.size(); ix++) {
                // RadioGroup reports -1 when no button is checked, which marks the question
                // unanswered.
                if (radioGroups.get(ix).getRadioGroup().getCheckedRadioButtonId() != -1) {

                    List<Integer> answersIdList = new ArrayList<>();

                    // Buttons were given their answer id as view id, so the checked id is itself
                    // the answer id; for answer 42 the list sent is [42].
                    RadioButton selectedButton = findViewById(radioGroups.get(ix).getRadioGroup().getCheckedRadioButtonId());

                    answersIdList.add(selectedButton.getId());

                    surveyAnswerRequestList.add(new SurveyAnswerRequest(
                            studentId, surveyId, radioGroups.get(ix).getId()
                            , "", answersIdList));
                } else {
                    isValid = false;
                }
            }
            // Checkbox questions send every ticked answer id, e.g. ticking answers 5 and 8 sends
            // [5, 8], and count as unanswered only when none is ticked.
            for (int ix = 0; ix < checkBoxGroups.size(); ix++) {
                List<Integer> answersIdList = new ArrayList<>();

                for (int boxIndex = 0; boxIndex < checkBoxGroups.get(ix).getCheckBoxes().size(); boxIndex++) {
                    if (checkBoxGroups.get(ix).getCheckBoxes().get(boxIndex).isChecked()) {
                        answersIdList.add(checkBoxGroups.get(ix).getCheckBoxes().get(boxIndex).getId());
                    }
                }
                if (answersIdList.size() > 0) {
                    surveyAnswerRequestList.add(new SurveyAnswerRequest(
                            studentId, surveyId, checkBoxGroups.get(ix).getId(), ""
                            , answersIdList));
                } else {
                    isValid = false;
                }
            }
            for (int ix = 0; ix < textAnswers.size(); ix++) {
                // A text answer needs at least three characters: "ab" (length 2) fails, "abc"
                // passes. Spaces count toward the length, so three spaces also pass.
                if (textAnswers.get(ix).getEditText().length() > 2) {

                    List<Integer> answersIdList = new ArrayList<>();

                    // The answer id is the one the text box was built for; the typed text goes in
                    // the text field of the request.
                    answersIdList.add(textAnswers.get(ix).getAnswerId());
                    surveyAnswerRequestList.add(new SurveyAnswerRequest(
                            studentId, surveyId, textAnswers.get(ix).getId()
                            , textAnswers.get(ix).getEditText().getText().toString()
                            , answersIdList));
                } else {
                    isValid = false;
                }
            }
            if (isValid) {
                submitAnswers(surveyAnswerRequestList);
            } else {
                ToastHelper.showToast(ActivitySurveyAnswer.this, "لطفا تمام گزینه ها را تکمیل نمایید.", Toast.LENGTH_SHORT, 1);
            }
        });
        // Mirrors applyTheme's test: stores the choice in the session through setUnusedFlag and
        // gives the button the matching background.
        if (preferences.contains("Theme") && preferences.getBoolean("Theme", true)) {
            UserSession.getInstance().setUnusedFlag(true);
            submitButton.setBackgroundResource(R.drawable.button_border_shadow_dark_bottom);
        } else {
            UserSession.getInstance().setUnusedFlag(false);
            submitButton.setBackgroundResource(R.drawable.button_border_shadow_bottom);
        }

    }

    private void loadSurvey(int type, int surveyID) {
        Map<String, Object> params = new HashMap<>();
        // Only the forced request takes these parameters; the other branch does not pass them.
        params.put("ParticipationType", "1");
        Call<Survey> call;
        // Type 0 asks for the survey at a fixed path with the parameters; any other type fetches
        // the survey whose id is in the path, e.g. surveyID 12 gives "api/v0/Survey/12".
        if (type == 0) {
            call = apiService.getSurveyForcedDetail("api/v0/SurveyAnswer", params, "Bearer " +token);
        } else {
            call = apiService.getSurveyOptionalDetail("api/v0/Survey/" + surveyID, "Bearer " +token);
        }

        call.enqueue(new Callback<Survey>() {
            @Override
            public void onResponse(Call<Survey> call, Response<Survey> response) {
                // Dismissed before checking the result so the dialog closes on success and error
                // alike.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Handle success response
                    Survey survey = response.body();
                    titleView.setText(survey.getTitle());
                    // Saved for the submit handler. The three builders then run in this order, so
                    // on screen all single-choice questions come first, then multiple-choice, then
                    // text, whatever the server's order.
                    surveyId = survey.getId();
                    addRadioQuestions(survey);
                    addCheckBoxQuestions(survey);
                    addTextQuestions(survey);

                } else {
                    Intent intent;
                    // The default label is written first, but switch still sends 401 to its own
                    // case; both build the same login intent and differ only in the toast text.
                    switch (response.code()) {
                        default:
                            Toast.makeText(ActivitySurveyAnswer.this, "Unknown Error !", Toast.LENGTH_LONG).show();
                            intent = new Intent(ActivitySurveyAnswer.this, ActivityLoginNew.class);
                            break;
                        case 401:
                            Toast.makeText(ActivitySurveyAnswer.this, "اتمام اعتبار اکانت لطفا دوباره وارد شوید", Toast.LENGTH_LONG).show();
                            intent = new Intent(ActivitySurveyAnswer.this, ActivityLoginNew.class);
                            break;
                    }
                    // Clear our activity task stack
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivitySurveyAnswer.this.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<Survey> call, Throwable t) {
                progressDialog.dismiss();
                ToastHelper.showToast(ActivitySurveyAnswer.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
                // A network failure closes the screen instead of leaving an empty form.
                finish();
            }
        });
    }


    /**
     * Scans the full question list and builds only answer type 1; questions whose type is not 1, 2
     * or 3 are shown by none of the three builders.
     */
    private void addRadioQuestions(Survey survey) {
        for (int questionIndex = 0; questionIndex < survey.getQuestionList().size(); questionIndex++) {
            if (survey.getQuestionList().get(questionIndex).getAnswerType() == 1) {
                TextView question_text = new TextView(this);
                // The heading id is the question id plus 10000000, e.g. question 7 gets 10000007;
                // the RadioGroup below is given the same number.
                question_text.setId(survey.getQuestionList().get(questionIndex).getId() + 10000000);
                question_text.setText(survey.getQuestionList().get(questionIndex).getTextQuestion());

                question_text.setTextColor
                        (Color.parseColor("#1b91b3"));
                question_text.setTypeface(font, Typeface.BOLD);
                question_text.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        AppCompatResources.getDrawable(this, R.drawable.ic_arrow_right), null);
                question_text.setCompoundDrawablePadding(10);
                question_text.setPadding(0, 5, 0, 0);
                container.addView(question_text);

                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setId(survey.getQuestionList().get(questionIndex).getId() + 10000000);
                radioGroup.setOrientation(RadioGroup.VERTICAL);
                // Registered before its buttons are added; the submit handler reads the group's
                // checked id later.
                radioGroups.add((new RadioOptions(survey.getQuestionList().get(questionIndex).getId(), radioGroup)));

                // Each answer becomes a button whose view id is the answer id, which is what the
                // submit handler sends back.
                for (int answerIndex = 0; answerIndex < survey.getQuestionList().get(questionIndex).getAnswerList().size(); answerIndex++) {
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setId(survey.getQuestionList().get(questionIndex).getAnswerList().get(answerIndex).getId());
                    radioButton.setText(survey.getQuestionList().get(questionIndex).getAnswerList().get(answerIndex).getTextAnswer());
                    radioButton.setTypeface(font);
                    radioGroup.addView(radioButton);
                }
                container.addView(radioGroup);
            }
        }
    }

    /**
     * Same scan for answer type 2, but the checkboxes are added straight to the container rather
     * than into a group, so several can be ticked at once.
     */
    private void addCheckBoxQuestions(Survey survey) {
        for (int questionIndex = 0; questionIndex < survey.getQuestionList().size(); questionIndex++) {
            if (survey.getQuestionList().get(questionIndex).getAnswerType() == 2) {
                TextView question_text = new TextView(this);
                question_text.setId(survey.getQuestionList().get(questionIndex).getId() + 10000000);
                question_text.setText(survey.getQuestionList().get(questionIndex).getTextQuestion());

                question_text.setTextColor
                        (Color.parseColor("#1b91b3"));
                question_text.setTypeface(font, Typeface.BOLD);
                question_text.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        AppCompatResources.getDrawable(this, R.drawable.ic_arrow_right), null);
                question_text.setCompoundDrawablePadding(10);
                question_text.setPadding(0, 5, 0, 0);
                container.addView(question_text);

                List<CheckBox> checkBoxList = new ArrayList<>();
                for (int answerIndex = 0; answerIndex < survey.getQuestionList().get(questionIndex).getAnswerList().size(); answerIndex++) {
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setId(survey.getQuestionList().get(questionIndex).getAnswerList().get(answerIndex).getId());
                    checkBox.setText(survey.getQuestionList().get(questionIndex).getAnswerList().get(answerIndex).getTextAnswer());
                    checkBox.setTypeface(font);
                    // The text color follows the theme applyTheme picked: white when "Theme" is
                    // stored as true, dark grey otherwise.
                    checkBox.setTextColor(preferences.contains("Theme") && preferences.getBoolean("Theme", true) ?
                            Color.parseColor("#ffffff") : Color.parseColor("#323337"));
                    checkBoxList.add(checkBox);
                    container.addView(checkBox);
                }
                // The question is recorded after all its boxes exist, so the list handed to
                // CheckedOptions is complete.
                checkBoxGroups.add(new CheckedOptions(survey.getQuestionList().get(questionIndex).getId(), checkBoxList));
            }
        }
    }

    /**
     * Builds answer type 3 with one EditText per entry in the question's answer list, so a
     * question with two answers shows two boxes, each validated and sent on its own.
     */
    private void addTextQuestions(Survey survey) {
        for (int questionIndex = 0; questionIndex < survey.getQuestionList().size(); questionIndex++) {
            if (survey.getQuestionList().get(questionIndex).getAnswerType() == 3) {
                TextView question_text = new TextView(this);
                question_text.setId(survey.getQuestionList().get(questionIndex).getId() + 10000000);
                question_text.setText(survey.getQuestionList().get(questionIndex).getTextQuestion());

                question_text.setTextColor
                        (Color.parseColor("#1b91b3"));
                question_text.setTypeface(font, Typeface.BOLD);
                question_text.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        AppCompatResources.getDrawable(this, R.drawable.ic_arrow_right), null);
                question_text.setCompoundDrawablePadding(10);
                question_text.setPadding(0, 5, 0, 0);
                container.addView(question_text);

                for (int answerIndex = 0; answerIndex < survey.getQuestionList().get(questionIndex).getAnswerList().size(); answerIndex++) {
                    EditText answer_edit_text = new EditText(this);
                    answer_edit_text.setId(survey.getQuestionList().get(questionIndex).getAnswerList().get(answerIndex).getId());
                    answer_edit_text.setTypeface(font);
                    InputFilter[] filterArray = new InputFilter[1];
                    // Caps typed input at 250 characters; the submit check adds the lower bound of
                    // 3.
                    filterArray[0] = new InputFilter.LengthFilter(250);
                    answer_edit_text.setFilters(filterArray);
                    // Keeps question id, answer id and the box together so the handler can build
                    // the request without looking anything up.
                    textAnswers.add(new InputField(survey.getQuestionList().get(questionIndex).getId()
                            , survey.getQuestionList().get(questionIndex).getAnswerList().get(answerIndex).getId(), answer_edit_text));
                    container.addView(answer_edit_text);
                }
            }
        }
    }

    /**
     * Posts the whole batch in one call through AuthApi, with its own loading dialog held in a
     * local that shadows the field.
     */
    private void submitAnswers(List<SurveyAnswerRequest> surveyAnswerRequestList) {
        ProgressDialog progressDialog = ProgressDialogHelper.showLoadingDialog(this);
        AuthApi authService = ApiClient.createService(AuthApi.class);

        Call<String> call = authService.submitSurveyReturn(surveyAnswerRequestList, "api/v0/SurveyAnswer", "Bearer " +token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                // Success needs both a 2xx status and a body of exactly "0"; a 2xx with any other
                // body falls to the else branch, where its code hits the default label.
                if (response.isSuccessful() && response.body().equals("0")) {
                    ToastHelper.showToast(ActivitySurveyAnswer.this, "نظر شما با موفقیت ثبت شد", Toast.LENGTH_SHORT, 0);
                    // Navigate to the main screen
                    Intent intent = new Intent(ActivitySurveyAnswer.this, ActivityMain.class);
                    // Clear our activity task stack
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivitySurveyAnswer.this.startActivity(intent);
                } else {
                    Intent intent;
                    // As with loading, label order doesn't matter: 401 shows the account expiry
                    // message, every other code the generic one, and both clear the task and open
                    // login.
                    switch (response.code()) {
                        default:
                            Toast.makeText(ActivitySurveyAnswer.this, "Unknown Error !", Toast.LENGTH_LONG).show();
                            intent = new Intent(ActivitySurveyAnswer.this, ActivityLoginNew.class);
                            break;
                        case 401:
                            Toast.makeText(ActivitySurveyAnswer.this, "اتمام اعتبار اکانت لطفا دوباره وارد شوید", Toast.LENGTH_LONG).show();
                            intent = new Intent(ActivitySurveyAnswer.this, ActivityLoginNew.class);
                            break;
                    }
                    // Clear our activity task stack
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivitySurveyAnswer.this.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                // Unlike a load failure, a submit failure leaves the form and its answers on
                // screen so the user can press submit again.
                ToastHelper.showToast(ActivitySurveyAnswer.this, "خطا در ثبت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }
}
