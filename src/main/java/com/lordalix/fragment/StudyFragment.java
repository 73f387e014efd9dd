/*
 * Builds the study tab: three rows open ClassOnLineActivity, ClassOffLineActivity and
 * DiscussionActivity through one shared click listener. onCreateView only inflates the layout and
 * finds the rows; onActivityCreated then sets mContext and attaches the listener, so no click
 * reaches onClick before mContext is set.
 */
package com.lordalix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordalix.ClassOffLineActivity;
import com.lordalix.ClassOnLineActivity;
import com.lordalix.DiscussionActivity;
import com.lordalix.R;

/**
 * 学习fragment
 * 
 *
 */
public class StudyFragment extends Fragment  {
	RelativeLayout zxkc,xxkc,tlq;
	Context mContext;
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_zxkc:
				mContext.startActivity(new Intent(mContext,ClassOnLineActivity.class));
				break;
			case R.id.layout_xxkc:
				mContext.startActivity(new Intent(mContext,ClassOffLineActivity.class));
				break;
			case R.id.layout_tlq:
				mContext.startActivity(new Intent(mContext,DiscussionActivity.class));
				break;
			default:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied.
		View view = inflater.inflate(R.layout.frag_study_laout, null);
		zxkc = (RelativeLayout) view.findViewById(R.id.layout_zxkc);
		xxkc = (RelativeLayout) view.findViewById(R.id.layout_xxkc);
		tlq = (RelativeLayout) view.findViewById(R.id.layout_tlq);
		return view;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assigned before the listeners are attached, which keeps mContext non-null inside
		// onClick.
		mContext = getActivity();
		zxkc.setOnClickListener(mClickListener);
		xxkc.setOnClickListener(mClickListener);
		tlq.setOnClickListener(mClickListener);
		
	}

    
}
