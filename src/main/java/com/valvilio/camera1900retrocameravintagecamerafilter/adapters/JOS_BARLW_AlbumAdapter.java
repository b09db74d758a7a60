/*
 * Feeds a RecyclerView with album rows. Each row inflates the album item layout, loads the album's
 * cover through Glide and shows the album's name and photo count. Tapping a row reports the album
 * id to the supplied callback. The adapter reads the list it was given directly, so changes to
 * that list appear only after the caller notifies the adapter.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_OnSelectAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_Album;

import java.util.List;

public class JOS_BARLW_AlbumAdapter extends RecyclerView.Adapter<JOS_BARLW_AlbumAdapter.ViewHolder> {

    private final List<JOS_BARLW_Album> items;
    private final Context context;
    /**
     * Receives the tapped album's id as a String.
     */
    private final JOS_BARLW_OnSelectAction<String> onClickAction;

    public JOS_BARLW_AlbumAdapter(Context context, List<JOS_BARLW_Album> items, JOS_BARLW_OnSelectAction<String> onClickAction) {
        this.items = items;
        this.context = context;
        this.onClickAction = onClickAction;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jos_barlw_album_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide is given the adapter's context rather than the row's.
        holder.bindData(context, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name;
        private final ImageView image;
        private final TextView photoCount;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            photoCount = view.findViewById(R.id.photo_count);
        }

        /**
         * The click listener is set again on every bind, so a recycled row reports the album it
         * now shows and not the one it was created for.
         */
        public void bindData(Context context, final JOS_BARLW_Album item) {
            Glide.with(context).load(item.getCoverUri()).into(image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAction.onSelect(item.getId());
                }
            });
            name.setText(item.getName());
            // The count is turned into a string first, because passing an int to setText would be
            // read as a string resource id.
            photoCount.setText(String.valueOf(item.getCount()));
        }
    }


}
