/*
 * Loads link entries and remote settings from the root of a Firebase Realtime Database and shows
 * the links in a RecyclerView through LinkListAdapter. initUI gives the adapter the same ArrayList
 * this fragment holds. It then registers a root listener that, on each data change, rebuilds that
 * list, marks entries already opened using an id string kept in Preferences, saves ad flags, and
 * may swap the screen for a download panel. A row tap comes back through onclick, which records
 * the id as viewed and hands a Bundle to the FragmentActionListener. onDestroyView removes the
 * database listener.
 */
package com.brivivio.spinreward.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brivivio.spinreward.GT.List.LatestArray;
import com.brivivio.spinreward.R;
import com.brivivio.spinreward.adapter.LinkListAdapter;
import com.brivivio.spinreward.tools.FinalClass;
import com.brivivio.spinreward.tools.Preferences;
import com.brivivio.spinreward.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class HomeFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private LinkListAdapter adapter;
    /**
     * This list is created once and only cleared in place, never reassigned, because the adapter
     * holds this same object.
     */
    private ArrayList<LatestArray> link_array = new ArrayList<>();
    private TextView txt_no_data;
    private RelativeLayout layoutConnection;
    /**
     * Holds the database's live value as text. It stays "false" until the first snapshot arrives,
     * and it is forwarded to the detail screen in each click Bundle.
     */
    private String live = "false";
    private FragmentActionListener fragmentActionListener;
    private ValueEventListener valueEventListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initUI();
        return rootView;

    }

    public void setFragmentActionListener(FragmentActionListener fragmentActionListener) {
        this.fragmentActionListener = fragmentActionListener;
    }

    public void initUI() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutConnection = rootView.findViewById(R.id.layoutConnection);
        txt_no_data = rootView.findViewById(R.id.txt_no_data);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);


        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LinkListAdapter(getActivity(), this, link_array);
        recyclerView.setAdapter(adapter);
        link_array.clear();

        getLatestList();
    }

    private void getLatestList() {

        // With no connection, nothing is requested, no listener is stored and the list stays
        // empty.
        if (Tools.isConnectingToInternet(getActivity())) {
            layoutConnection.setVisibility(View.VISIBLE);
            // This listener stays registered until the view is destroyed and fires again on every
            // change under the root. Each call clears and rebuilds the list.
            valueEventListener = FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // A missing root leaves the list and the loading layout as they were, since
                    // everything below, including hiding layoutConnection, sits inside this check.
                    if (dataSnapshot.exists()) {

                        link_array.clear();
                        live = Objects.requireNonNull(dataSnapshot.child("live").getValue()).toString();
                        // comma separated ids of links the user already opened
                        String view_array = Preferences.getStoreArray();

                        // Splitting keeps the empty pieces between commas. For example, a stored
                        // ",3,7" gives "", "3" and "7", so an id "7" from the database matches and
                        // is marked as viewed.
                        List<String> list = new ArrayList<String>(Arrays.asList(view_array.split(",")));


                        for (DataSnapshot s : dataSnapshot.child("Link").getChildren()) {
                            // Each child under Link is mapped to LatestArray by property name. Its
                            // id must be non-null for trim to work.
                            LatestArray model = s.getValue(LatestArray.class);
                            if (list.contains(model.id.trim())) {

                                model.is_view = "1";

                            } else {
                                model.is_view = "0";
                            }
                            link_array.add(model);

                        }


                        // Each ad flag is stored as true only when the value's text is exactly
                        // true; a missing child makes requireNonNull throw.
                        Preferences.set_AdmobFbBanner(Objects.requireNonNull(dataSnapshot.child("AdmobBanner").getValue()).toString().equals("true"));
                        Preferences.set_AdmobFbInter(Objects.requireNonNull(dataSnapshot.child("AdmobInter").getValue()).toString().equals("true"));


                        // last_id is the id of the last child under Link in snapshot order, or
                        // empty when there are no links, which skips this block.
                        String last_id = link_array.isEmpty() ? "" : link_array.get(link_array.size()-1).id;
                        if (!last_id.isEmpty()) {
                            int int_id = Integer.parseInt(last_id);
                            String last_array = "";
                            for (int i = 0; i < list.size(); i++) {
                                // Empty pieces, such as the one before a leading comma, are
                                // skipped so they never reach parseInt. Non-empty ids must be
                                // decimal integers, or NumberFormatException is thrown.
                                if (!list.get(i).isEmpty()) {
                                    if (Integer.parseInt(list.get(i)) > int_id) {

                                        last_array = last_array + "," + list.get(i);
                                    }
                                }


                            }
                            Preferences.setStoreArray(view_array);


                        }


                        // Notifying only after the list is fully rebuilt lets the adapter redraw
                        // from the shared list in one pass.
                        adapter.notifyDataSetChanged();


                        if (link_array.size() == 0) {
                            txt_no_data.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            txt_no_data.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }


                        // applive must exist, or getValue().toString() throws. Only the exact text
                        // false switches the screen to the download panel.
                        String applive = dataSnapshot.child("applive").getValue().toString();

                        // app disabled remotely: show the download screen for the new app
                        if (applive.equals("false")) {

                            ((TextView) rootView.findViewById(R.id.txt_text)).setText(dataSnapshot.child("infotext").getValue().toString());
                            rootView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // newurl is read from the captured snapshot when the button is
                                    // clicked and is used as a store package id. The market scheme
                                    // opens the store app, and the web store page is the fallback
                                    // when no app handles that scheme.
                                    String url = dataSnapshot.child("newurl").getValue().toString();
                                    Uri uri = Uri.parse("market://details?id=" + url);
                                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21. The
                                    // flags that open the store in its own task, kept out of
                                    // history, are therefore added only on those versions.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    }
                                    try {
                                        startActivity(myAppLinkToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + dataSnapshot.child("newurl").getValue().toString())));
                                    }
                                }
                            });
                            rootView.findViewById(R.id.li_download).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.li_main).setVisibility(View.GONE);

                        }


                        layoutConnection.setVisibility(View.GONE);

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A cancelled read, such as one denied by database rules, hides the loading
                    // layout and shows the no-data text.
                    layoutConnection.setVisibility(View.GONE);
                    txt_no_data.setVisibility(View.VISIBLE);
                }
            });

        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (valueEventListener != null) {
            // The listener was added on the root reference, so it is removed from the root too.
            // Otherwise, later changes would keep updating views of the destroyed layout.
            FirebaseDatabase.getInstance().getReference().removeEventListener(valueEventListener);
        }
    }

    private void privacy() {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy.html")));


    }


    /**
     * position is the adapter position. It indexes link_array directly because the adapter shows
     * that same list.
     */
    public void onclick(int position) {
        link_array.get(position).is_view = "1";
        // The id is appended, not substituted. For example, a stored "" plus id 5 gives ",5", and
        // id 8 then gives ",5,8". A repeat tap adds the id again, which the contains check in
        // onDataChange tolerates.
        String array=Preferences.getStoreArray()+","+link_array.get(position).id;
        Preferences.setStoreArray(array);
        LatestArray arBean = link_array.get(position);




        // These keys match the ones DetailActivity reads from its arguments, and live carries the
        // most recent snapshot value.
        Bundle bundle = new Bundle();
        bundle.putString("title", arBean.title);
        bundle.putString("created_at", arBean.created_at);
        bundle.putString("detail", arBean.detail);
        bundle.putString("image", arBean.image);
        bundle.putString("views", arBean.views);
        bundle.putString("link", arBean.link);
        bundle.putString(FinalClass.live, live);

        // Without a registered listener, the tap only records the view and opens nothing.
        if (fragmentActionListener != null) {
            fragmentActionListener.onLinkSelected(bundle);
        }




    }
}
