/*
 * Shows every image returned by JOS_BARLW_FileUtils.getAllShownImagesPath in a four-column grid,
 * and opens JOS_BARLW_PreparePictureFragment for the chosen one. The albums and camera buttons
 * pass their clicks to the hosting activity, which therefore has to implement
 * View.OnClickListener. Back does not pop this screen; it sends the user to the home screen.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.fragments;

import android.content.Intent;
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

public class JOS_BARLW_PictureListFragment extends JOS_BARLW_absBaseManagingFragment {

    private View mainView;
    private JOS_BARLW_PictureAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.jos_barlw_fragment_picture_list, container, false);
        setup();
        // Keeps this fragment instance across configuration changes; it is called after setup,
        // once the views and adapter exist.
        setRetainInstance(true);
        return mainView;
    }

    private void setup() {

        RecyclerView pictureList = mainView.findViewById(R.id.filters);
        pictureList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        pictureList.setVisibility(View.VISIBLE);
        adapter = new JOS_BARLW_PictureAdapter(getContext(), JOS_BARLW_FileUtils.getAllShownImagesPath(getActivity()), new PictureSelectListener());
        pictureList.setAdapter(adapter);

        // The activity tells these two buttons apart by view id in its own onClick.
        mainView.findViewById(R.id.albums).setOnClickListener(activity);
        mainView.findViewById(R.id.camera).setOnClickListener(activity);
        mainView.findViewById(R.id.info).setOnClickListener(new PictureInfoClickListener());

    }

    @Override
    public void doBack() {
        // Starts the launcher's home activity, so the app goes to the background instead of
        // leaving this list.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * A constant true; it goes with the doBack override above and marks this screen as handling
     * back presses itself.
     */
    @Override
    protected boolean needToHandleBackPressed() {
        return true;
    }

    class PictureSelectListener implements JOS_BARLW_OnSelectAction<String> {

        @Override
        public void onSelect(String item) {
            // Picture entries are file paths, so they go through the String factory, which stores
            // them under KEY_PICTURE_URL.
            showFragment(JOS_BARLW_PreparePictureFragment.getInstance(item), true);
        }
    }

    class PictureInfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            JOS_BARLW_Dialogs.showAppInfoDialog(activity);
        }
    }
}
