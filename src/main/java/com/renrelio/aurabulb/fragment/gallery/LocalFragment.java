/*
 * Shows the designs of one gallery type in a grid. The type travels in the fragment's argument
 * bundle, and onCreateView reads it back, queries DesignDao for matching rows and wires a grid
 * adapter and a click listener over that cursor. Because the type lives in the arguments and not
 * only in the field, a fragment recreated through the empty constructor shows the same gallery.
 */
package com.renrelio.aurabulb.fragment.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.adapter.LocalGridViewAdapter;
import com.renrelio.aurabulb.adapter.LocalGridViewOnItemClickListener;
import com.renrelio.aurabulb.sqlite.DesignData;
import com.renrelio.aurabulb.sqlite.DesignDao;
import com.renrelio.aurabulb.util.DLog;

public class LocalFragment extends Fragment {
    public static final String TAG = "octopus.LocalFragment";
    private GridView gridView;
    private DesignData.GALLERY_TYPE gallery_type;

    /**
     * Used by the fragment manager when it restores the fragment; the type comes back with its
     * arguments.
     */
    public LocalFragment() {
    }

    /**
     * Stores the type in the field and also in the arguments bundle, as a serializable under the
     * key gallery_type; the fragment manager keeps that bundle when it recreates the fragment.
     */
    public LocalFragment(DesignData.GALLERY_TYPE gallery_type){
        this.gallery_type = gallery_type;
        Bundle arguments = new Bundle();
        arguments.putSerializable("gallery_type", gallery_type);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_local, container,false);
        gridView = (GridView) view.findViewById(R.id.locat_grid_view);
        DLog.i(TAG, "初始化界面");
        // Reads the type from the arguments because the field is unset after recreation. This
        // needs arguments that carry gallery_type, as the one-argument constructor sets them.
        gallery_type = (DesignData.GALLERY_TYPE) getArguments().getSerializable("gallery_type");
        Cursor cursor = DesignDao.queryByGalleryType(gallery_type);
        LocalGridViewAdapter adapter = new LocalGridViewAdapter(cursor);
        gridView.setAdapter(adapter);
        LocalGridViewOnItemClickListener localGridViewOnItemClickListener=new LocalGridViewOnItemClickListener(adapter,getActivity());
        gridView.setOnItemClickListener(localGridViewOnItemClickListener);
        return view;
    }

}
