/*
 * Shows the about screen: it sets the host activity's toolbar title, loads a logo from app assets
 * according to the saved theme flag, shows a fixed version label, and wires two buttons to an
 * email chooser and a browser. The host must implement FragmentListener, or onAttach throws.
 * onViewCreated also casts the host to ActivityMain, so the host must be an ActivityMain as well.
 * Views are looked up in onViewCreated after onCreateView has inflated the layout.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.callenor.Activity.ActivityMain;
import com.callenor.R;

import java.io.IOException;
import java.io.InputStream;

public class AboutFragment extends Fragment {


    ImageView logoImage;
    Button webButton;
    Button emailButton;
    TextView versionText;

    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the asset through try-with-resources, so the stream closes even on failure; returns
     * null when opening throws IOException or when BitmapFactory cannot decode the data.
     */
    private Bitmap loadAssetBitmap(String path) {
        Bitmap bitmap = null;
        try (InputStream stream = requireActivity().getAssets().open(path)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with RuntimeException when the host does not implement
        // FragmentListener.
        if (context instanceof FragmentListener) {
            FragmentListener listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActivityMain) getActivity()).toolbarTitle.setText("درباره نرم افزار");

        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("Settings", Context
                .MODE_PRIVATE);
        // Theme defaults to true when the key was never saved, which selects logo_f1.
        boolean theme = sharedPreferences.getBoolean("Theme", true);

        logoImage = view.findViewById(R.id.Fragment_ImgLogo);

        String path;
        // true picks logo_f1.png and false picks logo_f2.png, both under the assets logo folder.
        if (theme) {
            path = "logo/logo_f1.png";
        } else {
            path = "logo/logo_f2.png";
        }
        Bitmap bitmap = loadAssetBitmap(path);
        // A null bitmap from loadAssetBitmap leaves the ImageView without an image.
        logoImage.setImageBitmap(bitmap);



        versionText = view.findViewById(R.id.Fragment_TxtVersion);
        versionText.setText("نسخه 1.9");


        webButton = view.findViewById(R.id.Fragment_BtnWeb);
        emailButton = view.findViewById(R.id.Fragment_BtnEmail);

        // The icon goes in the right-hand slot of the four compound drawables, and the padding of
        // 10 is in pixels.
        webButton.setCompoundDrawablesWithIntrinsicBounds(null, null, androidx.appcompat.content.res.AppCompatResources.getDrawable(requireContext(), R.drawable.ic_web_black), null);
        webButton.setCompoundDrawablePadding(10);

        emailButton.setCompoundDrawablesWithIntrinsicBounds(null, null, androidx.appcompat.content.res.AppCompatResources.getDrawable(requireContext(), R.drawable.ic_email_black), null);
        emailButton.setCompoundDrawablePadding(10);

        emailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits matches to email apps, and the chooser
                // asks the user to pick one every time.
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "info@vendor.example", null));

                //نمایش کتابخونه ارسال ایمیل
                startActivity(Intent.createChooser(selectorIntent, "نرم افزار ارسال ایمیل را انتخاب کنید :"));
            }
        });

        webButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri uriUrl = Uri.parse("https://www.vendor.example");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty interface that hosts implement only to pass the onAttach check.
     */
    public interface FragmentListener {

    }


}
