/*
 * Shows the user's list of surveys fetched from the server, or an empty-state logo and text when
 * the server returns none. When the view is created, it sets the host toolbar title, opens a
 * loading dialog, finds its views and starts one asynchronous request. The reply hides the dialog
 * and then either fills the list or shows an error toast. The pending request is kept in a field
 * so that leaving the screen can cancel it, and tapping a row opens the answer screen for that
 * survey.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SurveyAdapter;
import app.api.ApiClient;
import app.api.ServiceApi;
import app.model.SurveySummary;
import app.util.ProgressDialogHelper;
import app.util.RecyclerItemClickListener;
import app.util.ToastHelper;
import app.util.UserSession;

import com.callenor.Activity.ActivityMain;
import com.callenor.Activity.ActivitySurveyAnswer;
import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyListFragment extends Fragment {
    TextView emptyText;
    ProgressDialog progressDialog;
    RecyclerView surveyList;
    ImageView emptyLogo;
    private ServiceApi apiService;
    /**
     * Read once in the constructor, so every request from this instance carries the token the
     * session held when the fragment was built.
     */
    private String token;
    private Call<?> loading;


    public SurveyListFragment() {
        // The service proxy is built at construction, before any view exists, so loadSurveyAnswers
        // can use it as soon as it runs.
        apiService = ApiClient.createService(ServiceApi.class);
        token = UserSession.getInstance().getToken();
    }

    /**
     * The host must implement this empty interface; onAttach checks for it, and it declares
     * nothing to call.
     */
    public interface SurveyListListener {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_survey_list, container, false);
    }

    /**
     * Cancels a load still running, so that its reply touches no released view or context.
     */
    @Override
    public void onDestroyView() {
        loading.cancel();
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement SurveyListListener throws at once, so
        // this fragment can only live in hosts that declare it.
        if (context instanceof SurveyListListener) {
            SurveyListListener surveyListListener = (SurveyListListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActivityMain) getActivity()).toolbarTitle.setText("لیست نظرسنجی ها");
        // The loading dialog is shown before the request starts. Each reply path dismisses it,
        // except a cancelled failure, where onDestroyView has already dismissed it.
        progressDialog = ProgressDialogHelper.showLoadingDialog(getActivity());
        emptyLogo = view.findViewById(R.id.SurveyEmptyLogo);
        emptyLogo.setBackground(androidx.appcompat.content.res.AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_survey_orange_big));
        emptyText = view.findViewById(R.id.SurveyTxtEmptyList);
        surveyList = view.findViewById(R.id.Survey_List);
        // The request starts only after every view field is set, because the callbacks write to
        // those fields.
        loadSurveyAnswers();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void loadSurveyAnswers() {
        Map<String, Object> fields = new HashMap<>();
        // The query sends participation type "2" to the api/v0/SurveyAnswer path with a Bearer
        // header built from the stored token.
        fields.put("ParticipationType", "2");

        retrofit2.Call<List<SurveySummary>> call = apiService.getSurveyOptionalList("api/v0/SurveyAnswer", fields, "Bearer " + token);
        // Kept so that onDestroyView can cancel it if the user leaves before the reply arrives.
        loading = call;

        call.enqueue(new Callback<List<SurveySummary>>() {
            @Override
            public void onResponse(Call<List<SurveySummary>> call, Response<List<SurveySummary>> response) {
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    // An empty list hides the RecyclerView and shows the empty logo and text; a
                    // non-empty list does the reverse, so the two states never show together.
                    if (response.body().isEmpty()) {
                        surveyList.setVisibility(View.GONE);
                        emptyLogo.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        surveyList.setVisibility(View.VISIBLE);
                        emptyLogo.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);

                        // The same list is passed to the adapter and captured by the click
                        // handler, so a tapped position indexes the row the adapter drew there;
                        // for example, tapping the third row reads surveys.get(2).
                        final List<SurveySummary> surveys = response.body();
                        SurveyAdapter adapter = new SurveyAdapter(surveys, getActivity());
                        surveyList.setAdapter(adapter);
                        surveyList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        surveyList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), surveyList, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                SurveySummary survey = surveys.get(position);
                                Intent intent = new Intent(getActivity(), ActivitySurveyAnswer.class);
                                // The answer screen receives type 1 and the tapped survey's id as
                                // extras.
                                intent.putExtra("type", 1);
                                intent.putExtra("surveyID", survey.getSurveyId());
                                startActivity(intent);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }));
                    }
                } else {
                    // A non-2xx reply leaves the list and empty views as they were and only shows
                    // an error toast.
                    progressDialog.dismiss();
                    ToastHelper.showToast(requireContext(), "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
                }
            }

            @Override
            public void onFailure(Call<List<SurveySummary>> call, Throwable ex) {
                // Leaving the screen cancels the load; its callback then has nothing to show.
                if (call.isCanceled()) return;
                progressDialog.dismiss();
                ToastHelper.showToast(requireContext(), "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }

        });
    }

}
