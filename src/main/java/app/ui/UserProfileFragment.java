/*
 * Shows the signed-in user's name, card number and expiry from the shared session, and lets the
 * user change one of two passwords through a dialog. Each button opens the same dialog with its
 * own title and records in changeAccountPassword which password is being changed. The dialog's OK
 * button validates the three fields; if they pass, it closes the dialog, shows a loading dialog
 * and sends one of three requests. Each reply checks that the fragment is still attached,
 * dismisses the loading dialog and reports the outcome in a toast.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.ApiClient;
import app.api.AuthApi;
import app.model.ApiResponse;
import app.util.ProgressDialogHelper;
import app.util.ToastHelper;
import app.util.UserSession;

import com.callenor.Activity.ActivityMain;
import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class UserProfileFragment extends Fragment {
    /**
     * True after the first button and false after the second; submitPasswordChange reads it to
     * choose which request to send.
     */
    boolean changeAccountPassword;
    TextView nameText;
    TextView idText;
    TextView expireText;
    /**
     * Replaced each time the change dialog opens, along with the title and the three field
     * references, so those fields always point at the latest dialog.
     */
    Dialog dialog;
    TextView titleText;
    TextView oldPasswordField;
    TextView newPasswordField;
    TextView repeatPasswordField;
    Button changePassButton;
    Button changeFishButton;
    /**
     * Created only when a validated change is sent, and dismissed by the reply that request gets.
     */
    ProgressDialog progressDialog;
    private AuthApi userApi;

    public interface ProfileListener {

    }

    public UserProfileFragment() {
        // One auth service proxy is built with the fragment and shared by all three change
        // requests.
        userApi = ApiClient.createService(AuthApi.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement ProfileListener throws at once.
        if (context instanceof ProfileListener) {
            ProfileListener profileListener = (ProfileListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ActivityMain) getActivity()).toolbarTitle.setText("پروفایل");

        nameText = view.findViewById(R.id.Profile_TxtNameFamily);
        idText = view.findViewById(R.id.Profile_TxtStid);
        expireText = view.findViewById(R.id.Profile_TxtExpireDate);

        // The three detail texts are read from the session singleton each time the view is
        // created, so they show the session's values at that moment.
        nameText.setText(UserSession.getInstance().getFullName());
        idText.setText("شماره کارت : " + UserSession.getInstance().getCardNumber());
        expireText.setText("تاریخ انقضا : " + UserSession.getInstance().getExpireDate());

        changePassButton = view.findViewById(R.id.Profile_BtnChangePass);
        changeFishButton = view.findViewById(R.id.Profile_BtnChangePassFish);

        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePasswordDialog("تغییر رمز عبور");
                // The flag is set after the dialog is shown, but OK can only be pressed later, so
                // submitPasswordChange sees the new value.
                changeAccountPassword = true;
            }
        });

        changeFishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePasswordDialog("تغییر رمز فیش فراموشی");
                changeAccountPassword = false;
            }
        });
        // A software type of "0" keeps the two detail rows and the second button visible; any
        // other value hides them. getSoftwareType() must not return null here, or equals throws.
        if (!UserSession.getInstance().getSoftwareType().equals("0")) {
            idText.setVisibility(View.GONE);
            expireText.setVisibility(View.GONE);
            changeFishButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void showChangePasswordDialog(String title) {
        // requireContext throws if the fragment is detached, so this dialog can only open while
        // the fragment is attached.
        dialog = new Dialog(requireContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature must be requested before setContentView on the next line, because
        // the window refuses feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_pass);

        titleText = dialog.findViewById(R.id.ChangePass_TxtTitle);
        titleText.setText(title);

        oldPasswordField = dialog.findViewById(R.id.ChangePass_TxtOld);
        newPasswordField = dialog.findViewById(R.id.ChangePass_TxtNew);
        repeatPasswordField = dialog.findViewById(R.id.ChangePass_TxtRepeatNew);

        newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        repeatPasswordField.setTransformationMethod(new PasswordTransformationMethod());

        Button btnCancel = dialog.findViewById(R.id.btn_cancel_dialog);
        Button btnOk = dialog.findViewById(R.id.btn_ok_dialog);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed through the tapped button's window token before
                // validation runs.
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                submitPasswordChange();
            }
        });

        dialog.show();
    }

    private void submitPasswordChange() {
        // Earlier errors are cleared first, so only the field that fails on this attempt shows a
        // message.
        oldPasswordField.setError(null);
        newPasswordField.setError(null);
        repeatPasswordField.setError(null);

        String oldPass = oldPasswordField.getText().toString();
        String newPass = newPasswordField.getText().toString();
        String repeatNewPass = repeatPasswordField.getText().toString();
        boolean flagErrorExist = false;
        View focusView = null;
        int step = 0;

        // Runs once; the first failed check marks its field and stops
        while (step < 1) {
            if (TextUtils.isEmpty(oldPass)) {
                oldPasswordField.setError(getString(R.string.error_password_Old));
                focusView = oldPasswordField;
                flagErrorExist = true;
                break;
            }

            if (TextUtils.isEmpty(newPass)) {
                newPasswordField.setError(getString(R.string.error_password_New));
                focusView = newPasswordField;
                flagErrorExist = true;
                break;
            }

            if (TextUtils.isEmpty(repeatNewPass)) {
                repeatPasswordField.setError(getString(R.string.error_password_RepeatNew));
                focusView = repeatPasswordField;
                flagErrorExist = true;
                break;
            }

            // The comparison is exact and case-sensitive, so for example new "abc" with repeat
            // "abC" fails here and marks the repeat field.
            if (!repeatNewPass.equals(newPass)) {
                repeatPasswordField.setError(getString(R.string.error_password_NotSame));
                focusView = repeatPasswordField;
                flagErrorExist = true;
                break;
            }

            step++;
        }
        // Every branch that sets flagErrorExist also sets focusView, so requestFocus here always
        // has a target.
        if (flagErrorExist) {
            focusView.requestFocus();
        } else {
            // The input dialog closes before the loading dialog opens; the typed values were
            // already copied into strings above.
            dialog.dismiss();
            progressDialog = ProgressDialogHelper.showLoadingDialog(requireContext());
            // Flag true with software type "0" goes to requestPasswordChange, flag true otherwise
            // goes to requestPasswordChangeStudent, and flag false goes to requestFishPasswordChange.
            if (changeAccountPassword) {
                if (UserSession.getInstance().getSoftwareType().equals("0"))
                    requestPasswordChange(oldPass, newPass);
                else
                    requestPasswordChangeStudent(oldPass, newPass);
            } else {
                requestFishPasswordChange(oldPass, newPass);
            }
        }
    }

    private void requestPasswordChange(String oldPassword, String newPassword) {
        String token = UserSession.getInstance().getToken();

        // The old and new passwords go as separate arguments, together with the path and a Bearer
        // header.
        retrofit2.Call<Object> call = userApi.changePassword(oldPassword, newPassword, "api/v0/ChangePassword", "Bearer " + token);

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // A reply that comes after the screen was left (the phone turned, say) has no
                // screen to show on.
                if (!isAdded()) return;
                progressDialog.dismiss();
                // Success needs a 2xx status and a body equal to Boolean true; a non-2xx status or
                // any other body value gives the error toast.
                if (response.isSuccessful() && response.body().equals(true))
                    ToastHelper.showToast(requireContext(), "رمز عبور با موفقیت تغییر کرد", Toast.LENGTH_LONG, 0);
                else
                    ToastHelper.showToast(requireContext(), "خطا در تغییر رمز لطفا دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable ex) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                // onFailure covers requests that got no reply at all, so its toast differs from
                // the one shown for an unsuccessful status.
                ToastHelper.showToast(requireContext(), "پاسخی از سرور دریافت نشد لطفا اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG, 1);
            }

        });
    }

    private void requestPasswordChangeStudent(String oldPassword, String newPassword) {
        // This variant sends both passwords in a field map, passes the raw token without a Bearer
        // prefix, and uses a path that begins with a slash.
        Map<String, Object> fields = new HashMap<>();
        fields.put("oldPassword", oldPassword);
        fields.put("newPassword", newPassword);
        String token = UserSession.getInstance().getToken();
        retrofit2.Call<ApiResponse> call = userApi.changePasswordStudent("/api/ApiStudentUtils/ChangePassword1", fields, token);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                // Success here means a 2xx status with errorCode 0 in the body; any other code
                // gives the error toast.
                if (response.isSuccessful() && response.body().getErrorCode() == 0)
                    ToastHelper.showToast(requireContext(), "رمز عبور با موفقیت تغییر کرد", Toast.LENGTH_LONG, 0);
                else
                    ToastHelper.showToast(requireContext(), "خطا در تغییر رمز لطفا دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable ex) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                ToastHelper.showToast(requireContext(), "پاسخی از سرور دریافت نشد لطفا اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG, 1);
            }

        });
    }

    private void requestFishPasswordChange(String oldPassword, String newPassword) {
        String token = UserSession.getInstance().getToken();

        // Uses the same path as requestPasswordChange but goes through the changePasswordFish
        // call, and shows its own success toast.
        retrofit2.Call<Object> call = userApi.changePasswordFish(oldPassword, newPassword, "api/v0/ChangePassword", "Bearer " + token);

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                // Judged the same way as requestPasswordChange: success needs a 2xx status and a
                // body equal to Boolean true.
                if (response.isSuccessful() && response.body().equals(true))
                    ToastHelper.showToast(requireContext(), "رمز فیش فراموشی با موفقیت تغییر کرد", Toast.LENGTH_LONG, 0);
                else
                    ToastHelper.showToast(requireContext(), "خطا در تغییر رمز لطفا دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable ex) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                ToastHelper.showToast(requireContext(), "پاسخی از سرور دریافت نشد لطفا اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG, 1);
            }

        });
    }
}
