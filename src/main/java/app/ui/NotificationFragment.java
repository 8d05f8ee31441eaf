/*
 * Loads the active notification list after the view is created and shows it in a RecyclerView
 * through a NotificationAdapter, with a loading dialog open while the request runs. onViewCreated
 * shows the dialog and then starts the Retrofit call. The callback dismisses the dialog and either
 * fills the list or shows an error toast. The call is kept in loading so onDestroyView can cancel
 * it and close the dialog. A cancelled call's onFailure returns without touching either.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NotificationAdapter;
import app.api.ServiceApi;
import app.api.ApiClient;
import app.model.NewsItem;
import app.util.ProgressDialogHelper;
import app.util.ToastHelper;
import app.util.UserSession;

import com.callenor.R;
import com.callenor.Activity.ActivityMain;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class NotificationFragment extends Fragment {

    RecyclerView notificationList;
    NotificationAdapter notificationAdapter;
    /**
     * Created in onViewCreated before the load starts. Both callbacks and onDestroyView dismiss
     * it.
     */
    ProgressDialog progressDialog;

    private ServiceApi apiService;
    private String token;
    /**
     * The call in flight, cancelled in onDestroyView.
     */
    private Call<?> loading;

    public NotificationFragment() {
        apiService = ApiClient.createService(ServiceApi.class);
        token = UserSession.getInstance().getToken();
    }

    private void loadNotifications() {

        // Unlike the week program request in MainFragment, this request sends the token with the
        // "Bearer " prefix.
        Call<List<NewsItem>> call = apiService.getNotificationList("api/v0/ActiveNotification", "Bearer " + token);
        loading = call;

        call.enqueue(new Callback<List<NewsItem>>() {
            @Override
            public void onResponse(Call<List<NewsItem>> call, Response<List<NewsItem>> response) {

                // The dialog is dismissed before the success check. An unsuccessful response
                // therefore closes it with the failure's toast and leaves the list unchanged.
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    ToastHelper.showToast(requireContext(), "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
                    return;
                }

                // The body goes straight to a new adapter. No filtering or empty-state handling is
                // done here.
                List<NewsItem> notificationsList = response.body();

                notificationAdapter = new NotificationAdapter(notificationsList, requireContext());
                notificationList.setAdapter(notificationAdapter);
                notificationList.setLayoutManager(new LinearLayoutManager(requireContext()));
            }

            @Override
            public void onFailure(Call<List<NewsItem>> call, Throwable error) {
                // Leaving the screen cancels the load; its callback then has nothing to show.
                if (call.isCanceled()) return;

                progressDialog.dismiss();
                ToastHelper.showToast(requireContext(), "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }


    /**
     * Cancels a load still running, so that its reply touches no released view or context.
     */
    @Override
    public void onDestroyView() {
        loading.cancel();
        // Dismissed here as well, so a dialog left open by a cancelled load closes together with
        // the view.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attachment throws a RuntimeException when the host does not implement
        // NotificationListener.
        if (context instanceof NotificationFragment.NotificationListener) {
            NotificationFragment.NotificationListener listener = (NotificationFragment.NotificationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ActivityMain) getActivity()).toolbarTitle.setText("اطلاعیه ها");

        notificationList = view.findViewById(R.id.Notification_List);

        // Created before loadNotifications, so both callbacks find the dialog already set when
        // they dismiss it.
        progressDialog = ProgressDialogHelper.showLoadingDialog(view.getContext());

        loadNotifications();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface NotificationListener {
    }

}
