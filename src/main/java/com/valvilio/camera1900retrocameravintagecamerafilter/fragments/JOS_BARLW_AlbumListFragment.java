/*
 * Shows a single-column list of albums built from JOS_BARLW_FileUtils.getAlbumsList when the view
 * is created. Picking an album replaces this screen with the picture list for that album. The
 * close button hands control back to the hosting activity's back handling.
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
import com.valvilio.camera1900retrocameravintagecamerafilter.adapters.JOS_BARLW_AlbumAdapter;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_absBaseManagingFragment;
import com.valvilio.camera1900retrocameravintagecamerafilter.utils.JOS_BARLW_FileUtils;

public class JOS_BARLW_AlbumListFragment extends JOS_BARLW_absBaseManagingFragment {


    private View mainView;
    private JOS_BARLW_AlbumAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.jos_barlw_fragment_album_list, container, false);
        // setup looks up its views inside mainView, so the layout must be inflated and stored
        // first.
        setup();
        return mainView;
    }

    private void setup() {
        RecyclerView albumList = mainView.findViewById(R.id.filters);
        // A span count of 1 makes the grid lay out as a plain vertical list.
        albumList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        albumList.setVisibility(View.VISIBLE);
        adapter = new JOS_BARLW_AlbumAdapter(getContext(), JOS_BARLW_FileUtils.getAlbumsList(getActivity()), new AlbumSelectListener());
        albumList.setAdapter(adapter);

        mainView.findViewById(R.id.close_album).setOnClickListener(new CloseAlbumClickListener());
    }

    class AlbumSelectListener implements JOS_BARLW_OnSelectAction<String> {

        @Override
        public void onSelect(String item) {
            // The selected string becomes the album id that JOS_BARLW_AlbumPictureListFragment
            // stores in its arguments and later passes to getAllPhotosInAlbum.
            showFragment(JOS_BARLW_AlbumPictureListFragment.getInstance(item), false);
        }
    }

    class CloseAlbumClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // activity is inherited from the base fragment; closing behaves exactly like the
            // system back button.
            activity.onBackPressed();
        }
    }
}
