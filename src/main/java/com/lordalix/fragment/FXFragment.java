/*
 * Hosts the discovery screen: a radio group swaps the child area between NearbyFrgt and SnakeFrgt
 * through the child fragment manager, starting with NearbyFrgt. The title's right button, visible
 * only on the nearby tab, opens a popup with two gender rows that reload NearbyFrgt for the chosen
 * gender. mCurrentFragment holds the shown child and is replaced by the return value of each
 * switch, so the popup's reload reaches the fragment on screen. Views are injected in
 * onCreateView, and onActivityCreated then sets up the views before the popup.
 */
package com.lordalix.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.R;
import com.lordalix.fragment.find.NearbyFrgt;
import com.lordalix.fragment.find.SnakeFrgt;
import com.lordalix.utils.Constant;
import com.lordalix.utils.FragmentUtils;

public class FXFragment extends Fragment {

    @ViewInject(R.id.img_bk)
    private ImageView mIvBack;
    @ViewInject(R.id.tv_title)
    private TextView mTvTtile;
    @ViewInject(R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(R.id.rg_nav)
    private RadioGroup mRgNav;
    /**
     * Created once in initPopup; a click on the right title button shows it just below that
     * button.
     */
    private PopupWindow mPopupWindow;

    FragmentManager mFragmentManager;
    /**
     * Child fragment currently displayed, or null before the first switch; refreshData only acts
     * when it is a NearbyFrgt.
     */
    private Fragment mCurrentFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgt_find, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initPopup();
    }

    private void initViews() {
        mIvBack.setVisibility(View.GONE);
        mTvTtile.setText("发现");
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText("筛选");

        mRgNav.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTvRight.setOnClickListener(mOnClickListener);

        // The manager must be set before the first replaceFragment call, which uses it to show
        // NearbyFrgt.
        mFragmentManager = getChildFragmentManager();
        replaceFragment(NearbyFrgt.class);
    }

    private void initPopup() {
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.layout_popup_refresh, null);
        // The last argument makes the popup focusable, so it takes key input such as back while it
        // is open.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable, even an empty one, is what lets outside touches dismiss the popup
        // on older Android releases.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        LinearLayout manLayout = (LinearLayout) popupView.findViewById(R.id.linear_man);
        LinearLayout womenLayout = (LinearLayout) popupView.findViewById(R.id.linear_women);

        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(Constant.Gender.MAN.getType());
            }
        });

        womenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(Constant.Gender.WOMEN.getType());
            }
        });
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbo_find:
                    mTvRight.setVisibility(View.VISIBLE);
                    replaceFragment(NearbyFrgt.class);
                    break;

                case R.id.rbo_snake:
                    // The filter button is hidden on this tab, since with no NearbyFrgt showing
                    // refreshData would only dismiss the popup.
                    mTvRight.setVisibility(View.GONE);
                    replaceFragment(SnakeFrgt.class);
                    break;

            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mTvRight)) {
                mPopupWindow.showAsDropDown(v);
            }
        }
    };

    /**
     * Restarts the nearby list with index 1 and the chosen gender type, then asks it to fetch; the
     * popup is dismissed in every case.
     */
    private void refreshData(int sex) {
        if (mCurrentFragment instanceof NearbyFrgt) {
            NearbyFrgt nearby = (NearbyFrgt) mCurrentFragment;
            nearby.setIndexAndSex(1, sex);
            nearby.getData();
        }
        mPopupWindow.dismiss();
    }

    private void replaceFragment(Class<? extends Fragment> newFragment) {
        // Passes the shown child and the wanted class, and keeps whatever switchFragment returns
        // as the new current child.
        mCurrentFragment = FragmentUtils.switchFragment(mFragmentManager, R.id.find_fragment, mCurrentFragment, newFragment, null, false);
    }

}
