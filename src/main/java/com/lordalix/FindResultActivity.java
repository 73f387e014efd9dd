/*
 * Shows a paged list of nearby users that starts from the list passed in the intent and loads more
 * pages from the server. Pulling up from the list end calls getData, which posts the current
 * user's UID, location, page index, page size and sex filter. It then appends the returned users
 * and decides whether another pull-up is allowed. The filter popup changes the sex value and
 * resets paging to page 1, so the next response replaces the list instead of extending it. Tapping
 * a row opens that user's profile in PersonCenterActivity by UID.
 */
package com.lordalix;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.mibelix.frame.base.BaseActivity;
import com.mibelix.frame.utils.GsonQuick;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.adapter.FindResultAdapter;
import com.lordalix.bean.EntityUser;
import com.lordalix.bean.data.BodyUserList;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.Tools;

import java.util.List;

public class FindResultActivity extends BaseActivity {

    @ViewInject(R.id.img_bk)
    private ImageView mIvBack;

    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;

    @ViewInject(R.id.lv_find_result)
    private PullToRefreshListView mLvFind;

    @ViewInject(R.id.tv_right)
    private TextView mTvRight;

    private List<EntityUser> mListUsers;

    private FindResultAdapter mAdapterFind;

    /**
     * Starts at 2 because page 1 arrives through the intent, so the first pull-up asks for page 2.
     * The filter resets it to 1, and each non-empty response advances it by one.
     */
    private int miIndex = 2;

    /**
     * Sent as PageSize and also used as the test for more data: a batch of exactly this size keeps
     * pull-up enabled, and a shorter batch disables it.
     */
    private int miPageSize = 10;

    /**
     * Sent as the Sex parameter; it stays 0 until a row in the filter popup sets it from
     * Constant.Gender.
     */
    private int miSex = 0;

    private PopupWindow mPopupWindow;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.equals(mIvBack)) {

                finish();

            } else if (v.equals(mTvRight)) {
                //筛选
                mPopupWindow.showAsDropDown(mTvRight);

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_result);

        // Fills the @ViewInject fields; it must run after setContentView and before initViews,
        // which dereferences them.
        ViewUtils.inject(this);

        initViews();

        // The filter popup is built only here, and the right title button's click handler shows it
        // as a dropdown under that button.
        initPopup();

    }

    /**
     * 获取传入的用户集合并初始化控件
     */
    @Override
    public void initViews() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // The first page is expected as a Serializable list under the "result" extra; without
            // it the adapter starts empty and the refresh mode is left unset.
            mListUsers = (List<EntityUser>) bundle.getSerializable("result");

        }

        mTvTitle.setText("摇一摇");

        mTvRight.setText("筛选");
        mTvRight.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(mOnClickListener);
        mTvRight.setOnClickListener(mOnClickListener);

        mLvFind.setScrollingWhileRefreshingEnabled(false);

        // Only pull-up loads data. The pull-down handler is empty, and the code only ever sets the
        // mode to PULL_FROM_END or DISABLED.
        mLvFind.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                getData();
            }
        });

        mLvFind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because the pull-to-refresh list places its header row before the
                // adapter's items, so adapter item 0 arrives as position 1.
                EntityUser user = mAdapterFind.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("id", "" + user.userInfo_UID);

                toActivity(PersonCenterActivity.class, bundle);

            }
        });
        mAdapterFind = new FindResultAdapter(this, null);
        mLvFind.setAdapter(mAdapterFind);

        //适配器中添加数据
        if (mListUsers != null) {
            mAdapterFind.addAll(mListUsers);
            // Example: 10 users in the intent equal miPageSize, so pull-up is enabled and requests
            // page 2; with 6 users there can be no further page, so pulling is disabled.
            if (mListUsers.size() == miPageSize) {
                mLvFind.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                mLvFind.setMode(PullToRefreshBase.Mode.DISABLED);
            }

        }


    }


    private void initPopup() {

        View view = getLayoutInflater().inflate(R.layout.layout_popup_refresh, null);
        // The last argument makes the popup focusable, so it takes touches and key events while
        // shown.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable, even an empty one, lets the popup close on an outside touch or
        // the back key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        LinearLayout llMan = (LinearLayout) view.findViewById(R.id.linear_man);
        LinearLayout llWoman = (LinearLayout) view.findViewById(R.id.linear_women);
        llMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miSex = Constant.Gender.MAN.getType();
                // Resetting to page 1 makes the success handler clear the adapter, so the filtered
                // results replace the old ones.
                miIndex = 1;
                getData();
                mPopupWindow.dismiss();
            }
        });
        llWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                miSex = Constant.Gender.WOMEN.getType();
                miIndex = 1;
                getData();
                mPopupWindow.dismiss();

            }
        });

    }


    private void getData() {


        // With no network, no request is sent; the refresh indicator is just stopped so the list
        // does not stay in its loading state.
        if (Tools.checkNetwork(this)) {

            BDLocation mLocation = MyApplication.getInstance().mLocation;

            RequestParams params = new RequestParams();

            params.addBodyParameter("UID", "" + GetUserInfoObject.getObject(this).UID);
            // Longitude goes out as GeographyX and latitude as GeographyY, both read from the
            // location held by MyApplication.
            params.addBodyParameter("GeographyX", "" + mLocation.getLongitude());
            params.addBodyParameter("GeographyY", "" + mLocation.getLatitude());
            params.addBodyParameter("PageIndex", "" + miIndex);
            params.addBodyParameter("PageSize", "" + miPageSize);
            params.addBodyParameter("Sex", "" + miSex);

            Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, Constant.Find.NearbyPeo, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    String result = responseInfo.result;
                    LogUtils.i("nearby->" + result);
                    // The indicator is stopped before parsing, so it ends even when the body is
                    // empty or its ErrCode is not OK; in those cases the list is left unchanged.
                    mLvFind.onRefreshComplete();
                    if (!TextUtils.isEmpty(result)) {
                        BodyUserList body = GsonQuick.fromJsontoBean(result, BodyUserList.class);
                        if (body != null && Constant.RESULT_CODE.OK.equals(body.ErrCode)) {
                            List<EntityUser> lists = body.data;
                            // Page 1 means a new filter was chosen, so old rows are dropped before
                            // the new ones are added.
                            if (miIndex == 1) {
                                mAdapterFind.clear();
                            }
                            if (lists != null && lists.size() > 0) {
                                // The index advances only when rows came back, so it always names
                                // the next page to request.
                                miIndex++;
                                mAdapterFind.addAll(body.data);

                                // Example: with page size 10, a batch of 4 is the last page and
                                // disables pull-up, while a batch of 10 keeps it on.
                                if (lists.size() < miPageSize) {
                                    mLvFind.setMode(PullToRefreshBase.Mode.DISABLED);
                                } else {
                                    mLvFind.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                }

                            } else {

                                mLvFind.setMode(PullToRefreshBase.Mode.DISABLED);
                            }

                        }

                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mLvFind.onRefreshComplete();
                    show("网络状况不佳，请检查网络！");
                }
            });

        } else {
            mLvFind.onRefreshComplete();
        }

    }

}
