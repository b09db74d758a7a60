/*
 * Drives a picker of filter thumbnails in one of two layouts, chosen once by the isColorFilter
 * flag. In tint mode each thumbnail is a drawable tinted by the item's colour resource. In
 * background mode the item's resource is the thumbnail itself. The chosen index is kept in the
 * shared selected field. A tap stores the item's index there, reports it to the callback as a
 * string and rebinds every row, so the highlight moves to the tapped row.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_OnSelectAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_ColorFilter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class JOS_BARLW_ColorFilterAdapter extends RecyclerView.Adapter<JOS_BARLW_ColorFilterAdapter.ViewHolder> {

    private final List<JOS_BARLW_ColorFilter> images;
    private final Context context;
    private final JOS_BARLW_OnSelectAction<String> onClickAction;
    /**
     * Index of the chosen item, starting at 0; it is compared with each item's list index on every
     * bind.
     */
    int selected = 0;
    /**
     * Fixed at construction; it picks both the row layout and the branch taken in bindData.
     */
    private boolean colorFilter;

    public JOS_BARLW_ColorFilterAdapter(Context context, List<JOS_BARLW_ColorFilter> images, JOS_BARLW_OnSelectAction<String> onClickAction, Boolean isColorFilter) {
        this.images = images;
        this.context = context;
        this.onClickAction = onClickAction;
        this.colorFilter = isColorFilter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate((colorFilter ? R.layout.jos_barlw_color_filter_item : R.layout.jos_barlw_processed_picture_item), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bindData(context, images.get(position), position, colorFilter);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final View selection;
        public final TextView name;
        private final CircleImageView image;
        private final ImageView overlay;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            image = view.findViewById(R.id.image);
            selection = view.findViewById(R.id.main_layout);
            name = view.findViewById(R.id.name);
            overlay = view.findViewById(R.id.overlay);
            // The circle border is cleared once here, and neither branch of bindData sets it
            // again.
            image.setBorderColor(Color.TRANSPARENT);
        }

        public void bindData(Context context, final JOS_BARLW_ColorFilter item, int position, boolean isColorFilter) {
            if (isColorFilter) {
                // Position 0 is the untinted entry. Its tint is cleared, and unless it is chosen
                // it shows the none1 drawable instead of none.
                if (position != 0) {
                    image.setColorFilter(ContextCompat.getColor(context, item.getThumbResId()));
                } else {
                    image.setColorFilter(null);
                }

                name.setText(item.getName());
                // The name is set but kept invisible, so it still takes up its space in the row.
                name.setVisibility(View.INVISIBLE);

                // A chosen row shows the overlay on top of the plain none drawable, while the tint
                // set above still applies.
                if (selected == images.indexOf(item)) {
                    image.setImageResource(R.drawable.none);
                    overlay.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    overlay.setVisibility(View.GONE);
                    if (position != 0) {
                        image.setImageResource(R.drawable.none);
                    } else {
                        image.setImageResource(R.drawable.none1);
                    }
                    name.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
            } else {
                // Sizes are given in raw pixels: a 150-pixel box holding a 130-pixel image.
                selection.setLayoutParams(new RelativeLayout.LayoutParams(150, 150));
                image.setLayoutParams(new RelativeLayout.LayoutParams(130, 130));
                overlay.setVisibility(View.GONE);
                image.setBackgroundResource(item.getThumbResId());
                name.setText(item.getName());
                name.setVisibility(View.INVISIBLE);
                if (selected == images.indexOf(item)) {
                    // The highlight drawable depends only on the chosen index. Indexes 0 and 1
                    // each have their own, and every index from 2 up shares the third, so choosing
                    // index 4 shows the same frame as index 2.
                    if (selected == 0) {
                        image.setBackgroundResource(R.drawable.none_select);
                    } else if (selected == 1) {
                        image.setBackgroundResource(R.drawable.yellow_select);
                    } else {
                        image.setBackgroundResource(R.drawable.oreng_select);
                    }
                    name.setTextColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    // Unselected rows get a fully transparent tint, which leaves the background
                    // thumbnail visible unchanged.
                    image.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
                    name.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes from indexOf on the bound item, which returns the first
                    // equal element in the list.
                    selected = images.indexOf(item);
                    if (onClickAction != null) {
                        onClickAction.onSelect(String.valueOf(selected));
                    }
                    // Every row is rebound so that the old highlight is cleared and the new one is
                    // drawn.
                    notifyDataSetChanged();
                }
            });
        }

    }
}
