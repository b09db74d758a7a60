/*
 * Shows a list of picture locations as image tiles. Each string is handed to Glide to load into
 * the row's image. Tapping the image passes that same string back to the optional callback.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_OnSelectAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;

import java.util.List;

public class JOS_BARLW_PictureAdapter extends RecyclerView.Adapter<JOS_BARLW_PictureAdapter.ViewHolder> {

    private final List<String> images;
    private final Context context;
    /**
     * May be null, in which case taps are ignored.
     */
    private final JOS_BARLW_OnSelectAction<String> onClickAction;

    public JOS_BARLW_PictureAdapter(Context context, List<String> images, JOS_BARLW_OnSelectAction<String> onClickAction) {
        this.images = images;
        this.context = context;
        this.onClickAction = onClickAction;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jos_barlw_picture_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The string at the position serves both as the Glide source and as the value reported on
        // tap.
        holder.bindData(context, images.get(position));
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
        private final ImageView image;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            image = view.findViewById(R.id.image);
        }

        /**
         * Rebinding replaces the listener, so a recycled row reports only the string it currently
         * shows.
         */
        public void bindData(Context context, final String item) {
            Glide.with(context).load(item).into(image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets the adapter work as a display-only grid with no tap
                    // handling.
                    if (onClickAction != null) {
                        onClickAction.onSelect(item);
                    }
                }
            });
        }
    }
}
