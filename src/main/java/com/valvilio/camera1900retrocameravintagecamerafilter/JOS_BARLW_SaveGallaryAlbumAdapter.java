/*
 * Backs a grid of saved image paths with square thumbnails, each with a delete button. The adapter
 * keeps its own copy of the paths, so removals here do not change the list passed in. Tapping a
 * thumbnail stores its position and File in the static displayPosition and selectedFile fields,
 * then opens JOS_BARLW_PlayAnimation with the path. Delete asks for confirmation, then removes the
 * file, its MediaStore row, the adapter entry and the matching entry in
 * JOS_BARLW_creation.imgList, and refreshes the grid.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class JOS_BARLW_SaveGallaryAlbumAdapter extends BaseAdapter {
    /**
     * Written on each thumbnail tap so the opened screen can read the chosen file and its index.
     * They stay static and shared until the next tap.
     */
    public static File selectedFile;
    public static int displayPosition;
    String bucket;
    ArrayList<String> data = new ArrayList<>();
    String id;
    ImageLoader imageLoader;
    private LayoutInflater inflater;
    private final Context mContext;
    int height;
    int width = 0;

    public JOS_BARLW_SaveGallaryAlbumAdapter(Context context, ArrayList<String> albumFiles, ImageLoader loader) {
        this.mContext = context;
        this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data.addAll(albumFiles);
        this.imageLoader = loader;
        // Each cell is half the screen width, so a 1080 px wide display gives 540 px cells.
        this.width = this.mContext.getResources().getDisplayMetrics().widthPixels / 2;
        this.height = this.width + 73;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        return this.data.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Removes by index, so every later entry moves down by one position.
     */
    void remove(int position) {
        this.data.remove(position);
    }

    private class ViewHolder {
        Button btnDel;
        FrameLayout fl;
        ImageView ivThumb;

        private ViewHolder() {
        }
    }

    public View getView(final int position, View rowview, ViewGroup viewGroup) {
        ViewHolder holder;
        if (rowview == null) {
            rowview = this.inflater.inflate(R.layout.jos_barlw_main_row_image_listadapter, null);
            holder = new ViewHolder();
            holder.ivThumb = rowview.findViewById(R.id.ivImageThumb);
            holder.btnDel = rowview.findViewById(R.id.btnDelete);
            holder.fl = rowview.findViewById(R.id.flThumbContainer);
            rowview.setTag(holder);
        } else {
            holder = (ViewHolder) rowview.getTag();
        }
        // The frame is a width-sided square, and the centred thumbnail is 20 px smaller, leaving a
        // 10 px margin on each side. For example, a 540 px frame holds a 520 px image.
        holder.fl.setLayoutParams(new LinearLayout.LayoutParams(this.width, this.width));
        FrameLayout.LayoutParams ivthumb = new FrameLayout.LayoutParams(this.width - 20, this.width - 20);
        ivthumb.gravity = Gravity.CENTER;
        holder.ivThumb.setLayoutParams(ivthumb);
        this.imageLoader.displayImage("file://" + this.data.get(position), holder.ivThumb);
        // Listeners are bound again on every getView, because recycled rows would otherwise keep a
        // stale position. After a delete, notifyDataSetChanged rebinds them with the shifted
        // positions.
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                displayPosition = position;
                selectedFile = new File(JOS_BARLW_SaveGallaryAlbumAdapter.this.data.get(position));
                Intent intent = new Intent(mContext, JOS_BARLW_PlayAnimation.class);
                intent.putExtra("ImagePath", JOS_BARLW_SaveGallaryAlbumAdapter.this.data.get(position));
                intent.putExtra("sr", "cr");
                mContext.startActivity(intent);
            }
        });
        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ask for confirmation before deleting
                DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only "Yes" deletes; "No" just closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                deleteTmpFile(position);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:


                                break;
                        }


                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Delete this Photo?").setPositiveButton("Yes",
                        mOnClickListener).setNegativeButton("No", mOnClickListener).show();


            }
        });
        return rowview;
    }

    /**
     * The list entry is removed, the grid refreshed and the toast shown only if the file was
     * deleted.
     */
    public void deleteTmpFile(int position) {
        String fpath = this.data.get(position);
        File file = new File(fpath);
        if (file.delete()) {
            deleteFileFromMediaStore(this.mContext.getContentResolver(), file);
            remove(position);
            // The pager reads JOS_BARLW_creation.imgList at the grid's positions.
            JOS_BARLW_creation.imgList.remove(fpath);
            notifyDataSetChanged();
            Toast.makeText(this.mContext, "Delete Successfully..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the MediaStore row matching the canonical path. If no row matched and the absolute
     * path differs, it tries the absolute path.
     */
    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }
}
