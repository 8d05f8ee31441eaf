/*
 * Shows the transaction report layout and sets the host toolbar's title; it loads nothing and
 * holds no state.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.callenor.Activity.ActivityMain;
import com.callenor.R;

public class TransactionReportFragment extends Fragment {

    /**
     * Hosts must implement this empty interface, and onAttach enforces that.
     */
    public interface TransactionReportListener {



    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_report, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to any context that is not a TransactionReportListener throws at once.
        if (context instanceof TransactionReportListener) {
            TransactionReportListener listener = (TransactionReportListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The cast that follows assumes the host is ActivityMain; any other host throws
        // ClassCastException here.
        super.onViewCreated(view, savedInstanceState);
        ((ActivityMain) getActivity()).toolbarTitle.setText("پیگیری تراکنش ها");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
