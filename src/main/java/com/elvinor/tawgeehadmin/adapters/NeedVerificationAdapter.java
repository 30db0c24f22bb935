/*
 * Lists users awaiting verification as rows showing an image and a seat id, and turns a tap on a
 * row's image into an event on the default EventBus. Row creation and binding follow the same
 * inflate, wrap and cast pattern as the attendance list, but the image keeps the size set by the
 * layout. The adapter holds no reference to whoever handles the tap; any subscriber to
 * VerifiedUserListener on the default bus receives the tapped item.
 */
package com.elvinor.tawgeehadmin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinor.tawgeehadmin.R;
import com.elvinor.tawgeehadmin.model.NeedVerified;
import com.elvinor.tawgeehadmin.model.VerifiedUserListener;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NeedVerificationAdapter extends ParentRecyclerAdapter<NeedVerified> {

    public NeedVerificationAdapter(Context context, List<NeedVerified> data,
                                   int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public ParentRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(this.layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ParentRecyclerViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final NeedVerified item = data.get(position);
        // The image address is a fixed base path followed by the item's image code, with the
        // default drawable shown while loading and on error.
        Picasso.get().load("https://mobile.ministry.example/mob_mol/server/api/images/" + item.getImageCode())
                .placeholder(context.getResources().getDrawable(R.drawable.default_image))
                .error(context.getResources().getDrawable(R.drawable.default_image))
                .into(viewHolder.ivImage);
        viewHolder.tvSeat.setText(item.getSeatId());
        // The click listener is replaced on every bind and captures the item for this position, so
        // a recycled row posts the item it shows now, not one from an earlier bind.
        viewHolder.ivImage.setOnClickListener(v-> EventBus.getDefault().post(new VerifiedUserListener(item)));

    }


    /**
     * Finds the image and seat views once per inflated row, so binds can reuse them.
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
