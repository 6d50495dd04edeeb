/*
 * Displays a list of link entries in a RecyclerView, one inflated row per entry, with title, date,
 * description, view count and an image loaded through Glide. The adapter keeps the same list
 * object its creator passes in. HomeFragment fills and clears that list, then calls
 * notifyDataSetChanged so the rows follow. Tapping a row reports its position back to the owning
 * fragment, which opens the detail screen.
 */
package com.brivivio.spinreward.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivivio.spinreward.GT.List.LatestArray;
import com.brivivio.spinreward.R;
import com.brivivio.spinreward.screen.HomeFragment;

import java.util.ArrayList;

public class LinkListAdapter extends RecyclerView.Adapter<LinkListAdapter.ViewHolder> {
    private Context context;
    private Fragment fragment;
    private ArrayList<LatestArray> links;

    /**
     * Stores the list reference without copying it, so changes made through the caller's reference
     * appear here once the adapter is notified.
     */
    public LinkListAdapter(Context context, Fragment fragment, ArrayList<LatestArray> links) {
        this.links = links;
        this.context = context;
        this.fragment = fragment;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_spin_coin2, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {

        // A null entry still counts toward getItemCount, so its row stays in place but is
        // collapsed with GONE rather than removed.
        if (links.get(i) != null) {
            holder.layoutData.setVisibility(View.VISIBLE);
            holder.txt_title.setText(links.get(i).title);
            holder.txt_posted_on.setText(links.get(i).created_at);
            holder.txt_description.setText(links.get(i).detail);
            holder.txt_view_count.setText(links.get(i).views);


            // viewed links get a white background, new ones are highlighted
            if(links.get(i).is_view.equals("1")){
                // is_view must be non-null, or this check throws NullPointerException;
                // HomeFragment sets it to "0" or "1" on each entry before adding it.
                holder.layoutData.setBackgroundColor(Color.WHITE);
            }
            else {
                holder.layoutData.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            }



            // Glide loads the image string asynchronously into the row's ImageView, using the
            // adapter's context.
            Glide.with(context)
                    .load(links.get(i).image)
                    .into(holder.img_logo);

        } else {
            holder.layoutData.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return links.size();
    }


    /**
     * This is a non-static inner class so that the click listener can read the adapter's list and
     * fragment fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_title, txt_view_count, txt_description, txt_posted_on;
        ImageView img_logo;
        LinearLayout layoutData;

        public ViewHolder(View view) {

            super(view);


            txt_title = view.findViewById(R.id.txt_title);
            txt_description = view.findViewById(R.id.txt_description);
            txt_view_count = view.findViewById(R.id.txt_view_count);
            txt_posted_on = view.findViewById(R.id.txt_posted_on);
            layoutData = view.findViewById(R.id.layoutData);


            img_logo = view.findViewById(R.id.img_logo);

            // The position goes back to the fragment. It must be a HomeFragment, or the cast
            // throws ClassCastException. Clicks on null entries, or while the list is being
            // refreshed and the row has no position, are ignored.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // the reported index matches the row's current place in the list.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && links.get(getAdapterPosition()) != null) {
                        ((HomeFragment) fragment).onclick(getAdapterPosition());
                    }
                }
            });


        }
    }
}
