/*
 * Shows one link entry on its own screen and lets the user open the entry's link. All content
 * comes from the fragment's argument Bundle, whose keys HomeFragment.onclick fills. initUI runs
 * from onCreateView, binds the views, then wires the back button, the claim button and the dialog
 * buttons. A claim first goes through a bottom-sheet confirmation unless a stored preference says
 * to skip it. The link is then handed to the system as a view intent, but only when a particular
 * app package is installed.
 */
package com.brivivio.spinreward.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.brivivio.spinreward.R;
import com.brivivio.spinreward.tools.FinalClass;
import com.brivivio.spinreward.tools.Preferences;

import java.util.Objects;

public class DetailActivity extends Fragment {
    private Button btn_claim;
    private ImageView img_logo;
    private TextView txt_title, txt_view_count, txt_description, txt_posted_on;
    private Bundle bundle;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initUI, because IdFinder and every view lookup below search
        // inside it.
        rootView = inflater.inflate(R.layout.activity_detail, container, false);
        initUI();


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    public void initUI() {


        // getArguments must be non-null and hold the FinalClass.live key, or the equals call below
        // throws NullPointerException. The claim button shows only when that value is exactly the
        // text true.
        bundle = getArguments();
        IdFinder();

        if (bundle.getString(FinalClass.live).equals("true")) {
            btn_claim.setVisibility(View.VISIBLE);
        } else {
            btn_claim.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping the fragment back stack closes this screen.
                getParentFragmentManager().popBackStack();
            }
        });



        txt_title.setText(bundle.getString("title"));
        txt_posted_on.setText(bundle.getString("created_at"));
        txt_description.setText(bundle.getString("detail"));
        Glide.with(this)
                .load(bundle.getString("image"))
                .into(img_logo);

        txt_view_count.setText(bundle.getString("views"));
        btn_claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // skip the confirmation sheet once the user chose not to see it again
                if (Preferences.getCheckBottomDialogue()) {
                    claim_click();
                } else {

                    isCheckedTrue();
                }
            }
        });
    }

    private void isCheckedTrue() {
        // A new sheet is built on each tap. The don't-show choice is saved only when Open is
        // pressed, so Cancel leaves the preference unchanged and the sheet appears again next
        // time.
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(R.layout.buttomlayout);
        mBottomSheetDialog.setTitle("Link Master");
        AppCompatButton btn_cancel = mBottomSheetDialog.findViewById(R.id.btn_cancel);
        AppCompatCheckBox chk_dont_show = mBottomSheetDialog.findViewById(R.id.chk_dont_show);
        AppCompatButton btn_open = mBottomSheetDialog.findViewById(R.id.btn_open);


        // requireNonNull throws at once if the sheet layout lacks either button, rather than
        // failing later inside a click.
        Objects.requireNonNull(btn_cancel).setOnClickListener(view -> mBottomSheetDialog.dismiss());

        Objects.requireNonNull(btn_open).setOnClickListener(view -> {
            if (chk_dont_show.isChecked()) {


                Preferences.setCheckBottomDialogue(true);

            }

            // The link is opened before the sheet is dismissed. The dismissal still runs, because
            // claim_click catches its own exceptions and returns normally.
            claim_click();
            mBottomSheetDialog.dismiss();
        });
        mBottomSheetDialog.show();
    }

    private void IdFinder() {
        txt_title = rootView.findViewById(R.id.txt_title);
        txt_description = rootView.findViewById(R.id.txt_description);
        txt_view_count = rootView.findViewById(R.id.txt_view_count);
        txt_posted_on = rootView.findViewById(R.id.txt_posted_on);
        btn_claim = rootView.findViewById(R.id.btn_claim);
        img_logo = rootView.findViewById(R.id.img_logo);
    }


    private void claim_click() {

        // A link with no host, such as a plain word with no scheme, parses to a Uri whose getHost
        // is null; in that case nothing happens, not even a toast.
        Uri uri = Uri.parse(bundle.getString("link"));


        if (uri.getHost() != null) {

            try {
                // the reward link only works when the game is installed
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.moonactive.coinmaster");
                if (launchIntent != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.reward_claim_success), Toast.LENGTH_LONG).show();

                        }
                    });


                    // ACTION_VIEW lets the system route the Uri to an app that declares it can
                    // handle it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);

                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.download_coin_master_app), Toast.LENGTH_LONG).show();

                        }
                    });


                }
            } catch (Exception e) {
                // Any failure here, including ActivityNotFoundException when no app handles the
                // Uri, is only logged.
                e.printStackTrace();
            }

        }


    }


}
