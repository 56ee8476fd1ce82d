/*
 * Shows every animation record in a grid. onCreateView inflates the layout and fills the grid from
 * a cursor over all rows from AnimationDao. Taps go to a click listener that shares the grid's
 * adapter and the hosting activity.
 */
package com.renrelio.aurabulb.fragment.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.adapter.AnimationGridViewAdapter;
import com.renrelio.aurabulb.adapter.AnimationGridViewOnItemClickListener;
import com.renrelio.aurabulb.sqlite.AnimationDao;

public class AnimationFragment extends Fragment {
    private GridView gridView;

    public AnimationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_animation, container,false);
        gridView = (GridView) view.findViewById(R.id.locat_grid_view);
        Cursor cursor = AnimationDao.queryAll();
        AnimationGridViewAdapter adapter = new AnimationGridViewAdapter(cursor);
        gridView.setAdapter(adapter);
        // The listener is built after the adapter because it takes that adapter as a constructor
        // argument, together with the activity from getActivity.
        AnimationGridViewOnItemClickListener animationGridViewOnItemClickListener=new AnimationGridViewOnItemClickListener(adapter,getActivity());
        gridView.setOnItemClickListener(animationGridViewOnItemClickListener);
        return view;
    }
}
