/*
 * Shows one hall booking per RecyclerView row as a square image fetched by the booked person's
 * code, next to the seat id. onCreateViewHolder inflates the parent adapter's layout id and wraps
 * it in the inner ViewHolder. onBindViewHolder casts the holder back, so it works only with
 * holders this adapter created. The image size given at construction is applied to both sides of
 * the image on every bind.
 */
package com.elvinor.tawgeehadmin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinor.tawgeehadmin.R;
import com.elvinor.tawgeehadmin.model.HallBooking;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AttendanceAdapter extends ParentRecyclerAdapter<HallBooking> {

    /**
     * Pixel length used for both width and height of each row image, so every image is square.
     */
    private int imageSize;

    public AttendanceAdapter(Context context, List<HallBooking> data,
                           int layoutId, int imageSize) {
        super(context, data, layoutId);
        this.imageSize = imageSize;
    }

    @Override
    public ParentRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(this.layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ParentRecyclerViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder returns only this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        final HallBooking item = data.get(position);
        // The existing layout params are changed in place on each bind, so a recycled row keeps
        // the same size.
        viewHolder.ivImage.getLayoutParams().height = imageSize;
        viewHolder.ivImage.getLayoutParams().width = imageSize;
        // Picasso loads the image asynchronously from a fixed base path followed by the person
        // code, and shows the default drawable while loading and when the load fails.
        Picasso.get().load("https://mobile.ministry.example/mob_mol/server/api/images/" + item.getBookedForPersonCode())
                .placeholder(context.getResources().getDrawable(R.drawable.default_image))
                .error(context.getResources().getDrawable(R.drawable.default_image))
                .into(viewHolder.ivImage);
        viewHolder.tvSeat.setText(item.getSeatId());
    }


    /**
     * Declared non-static so it can hand the adapter's context to the parent holder, and it looks
     * up the image and seat views once per inflated row.
     */
    class ViewHolder extends ParentRecyclerViewHolder {
        private ImageView ivImage;
        private TextView tvSeat;

        ViewHolder(View view) {
            super(context, view);
            ivImage = view.findViewById(R.id.iv_image);
            tvSeat = view.findViewById(R.id.tv_seat);
        }
    }
}
