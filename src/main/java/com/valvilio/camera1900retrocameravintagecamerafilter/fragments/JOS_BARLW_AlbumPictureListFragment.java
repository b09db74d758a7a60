/*
 * Shows the photos of one album in a four-column grid. The album id travels in the fragment's
 * arguments: getInstance writes it under KEY_ALBUM_ID, and getAlbumId reads it back when setup
 * asks JOS_BARLW_FileUtils for that album's photos. Tapping a photo opens
 * JOS_BARLW_PreparePictureFragment with the selected string, and the info button opens the app
 * info dialog.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_OnSelectAction;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.adapters.JOS_BARLW_PictureAdapter;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_Dialogs;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_absBaseManagingFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FileUtils;

public class JOS_BARLW_AlbumPictureListFragment extends JOS_BARLW_absBaseManagingFragment {

    private final static String KEY_ALBUM_ID = "KEY_ALBUM_ID";
    private View mainView;
    private JOS_BARLW_PictureAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.jos_barlw_fragment_picture_list, container, false);
        setup();
        return mainView;
    }

    private void setup() {
        RecyclerView pictureList = mainView.findViewById(R.id.filters);
        pictureList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        pictureList.setVisibility(View.VISIBLE);
        // getAlbumId returns null when the fragment was built without arguments, so getInstance is
        // the intended way to create this screen.
        adapter = new JOS_BARLW_PictureAdapter(getContext(), JOS_BARLW_FileUtils.getAllPhotosInAlbum(getActivity(), getAlbumId()), new AlbumPictureSelectListener());
        pictureList.setAdapter(adapter);

        mainView.findViewById(R.id.info).setOnClickListener(new AlbumPictureInfoClickListener());
    }

    /**
     * The id goes into the arguments Bundle rather than a field, so the framework restores it when
     * it recreates the fragment.
     */
    public static JOS_BARLW_absBaseManagingFragment getInstance(String albumId) {
        JOS_BARLW_absBaseManagingFragment fragment = new JOS_BARLW_AlbumPictureListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ALBUM_ID, albumId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null if no arguments were set, or if the Bundle has no value under KEY_ALBUM_ID.
     */
    public String getAlbumId () {
        if (getArguments() != null) {
            return getArguments().getString(KEY_ALBUM_ID);
        }
        return null;
    }

    class AlbumPictureSelectListener implements JOS_BARLW_OnSelectAction<String> {

        @Override
        public void onSelect(String item) {
            // The selected string is stored by getInstance(String) under KEY_PICTURE_URL, so the
            // next screen treats it as a file path.
            showFragment(JOS_BARLW_PreparePictureFragment.getInstance(item), true);
        }
    }

    class AlbumPictureInfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            JOS_BARLW_Dialogs.showAppInfoDialog(activity);
        }
    }
}
