/*
 * Lists filter previews with lazily rendered thumbnails and a selection highlight. When a row
 * binds an item that has no stored bitmap, a background task asks the supplied renderer for a
 * preview built from the bitmap at index 0. The task stores the result on the item and then shows
 * it, so later binds reuse the stored bitmap. Taps always report the tapped index to the callback.
 * The selected field moves only when the item is free, the user holds a licence or purchasing is
 * turned off.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_OnSelectAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_Settings;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.dto.JOS_BARLW_PreviewFilter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class JOS_BARLW_ProcessedPictureAdapter extends RecyclerView.Adapter<JOS_BARLW_ProcessedPictureAdapter.ViewHolder> {

    private final List<JOS_BARLW_PreviewFilter> images;
    private final Context context;
    private final JOS_BARLW_OnSelectAction<String> onClickAction;
    /**
     * Index of the highlighted item. setSelected changes it without refreshing, so the caller has
     * to notify the adapter afterwards.
     */
    int selected = 0;
    /**
     * Renderer that the background task uses to produce each missing preview.
     */
    private JOS_BARLW_IFilterPreview iFilter;

    public JOS_BARLW_ProcessedPictureAdapter(Context context, List<JOS_BARLW_PreviewFilter> images, JOS_BARLW_OnSelectAction<String> onClickAction, JOS_BARLW_IFilterPreview iFilter) {
        this.images = images;
        this.context = context;
        this.onClickAction = onClickAction;
        this.iFilter = iFilter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jos_barlw_processed_picture_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bindData(context, images.get(position), position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setSelected(int selected) {
        this.selected = selected;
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
        }

        public void bindData(Context context, final JOS_BARLW_PreviewFilter item, final int position) {

            // A null bitmap starts the render task; once a bitmap is stored on the item, it is
            // shown directly.
            if (item.getBitmap() == null) {
                new PreparePreview().execute(position);
            } else {
                image.setImageBitmap(item.getBitmap());
            }

            name.setText(item.getName());

            if (selected == images.indexOf(item)) {
                overlay.setVisibility(View.VISIBLE);
                // Index 0 is highlighted by the border colour only, with no overlay. Other chosen
                // items also get the effect_option overlay.
                if (images.indexOf(item) == 0) {
                    overlay.setVisibility(View.GONE);
                    image.setBorderColor(ContextCompat.getColor(context, R.color.colorAccent));
                } else {
                    image.setBorderColor(ContextCompat.getColor(context, R.color.colorAccent));
                    overlay.setImageResource(R.drawable.effect_option);
                }
                name.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                overlay.setVisibility(View.GONE);
                image.setBorderColor(Color.WHITE);
                name.setTextColor(ContextCompat.getColor(context, R.color.black));

            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A locked item keeps the previous selection, but it still reaches the
                    // callback below, so the caller sees taps on locked items too.
                    if (JOS_BARLW_Settings.hasUserExpressVersionLicence() || !item.isPaid() || !JOS_BARLW_Settings.IS_PURCHASING_ACTIVE) {
                        selected = images.indexOf(item);
                    }

                    if (onClickAction != null) {
                        onClickAction.onSelect(String.valueOf(images.indexOf(item)));
                    }
                    // Rebinding all rows repaints borders and overlays for the current selection,
                    // whether or not it changed.
                    notifyDataSetChanged();
                }
            });
        }

        private class PreparePreview extends AsyncTask<Integer, Void, Bitmap> {
            /**
             * Remembers which item this task renders, so onPostExecute can compare it with the
             * row's current adapter position.
             */
            private int position;

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before rendering and shows the launcher icon as a
                // placeholder.
                image.setImageResource(R.mipmap.ic_launcher);
            }

            @Override
            protected Bitmap doInBackground(Integer... params) {
                // Runs off the main thread, and the result is written back into the shared list
                // item so it outlives both this task and the row.
                position = params[0];
                // The base is whatever bitmap item 0 holds at that moment, null included, so every
                // preview is derived from that one picture.
                Bitmap b = iFilter.getFilterPreview(context, images.get(params[0]), params[0], images.get(0).getBitmap());
                images.get(params[0]).setBitmap(b);
                return b;
            }

            @Override
            protected void onPostExecute(Bitmap b) {
                // A row reused for another item meanwhile keeps that item's picture.
                if (getAdapterPosition() == position) {
                    image.setImageBitmap(b);
                }
            }
        }


    }
}
