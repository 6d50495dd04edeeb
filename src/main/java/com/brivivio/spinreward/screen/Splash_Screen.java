package com.brivivio.spinreward.screen;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The launcher activity, and what a tapped notification opens: hosts HomeFragment and opens the
 * chosen link in DetailActivity on the back stack, so that its back arrow returns to the list.
 */
public class Splash_Screen extends AppCompatActivity implements FragmentActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        }
    }

    // Also reached for a HomeFragment restored after the activity is recreated.
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).setFragmentActionListener(this);
        }
    }

    @Override
    public void onLinkSelected(Bundle bundle) {
        DetailActivity detailActivity = new DetailActivity();
        detailActivity.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, detailActivity).addToBackStack(null).commit();
    }
}
