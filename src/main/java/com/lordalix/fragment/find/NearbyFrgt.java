/*
 * Shows a paged, pull-to-refresh list of nearby users and opens a tapped user's
 * PersonCenterActivity. onAttach keeps the host as a MenuActivity, onCreateView injects mLvNearBy
 * through ViewUtils, and onActivityCreated builds the adapter and loads the first page. getData
 * posts the user's UID, the known location, page index, page size and sex filter; a good reply
 * replaces the rows on page 1 or appends them, advances miIndex and turns off pull-up once a short
 * page arrives. miIndex and miSex are shared by the refresh callbacks, setIndexAndSex and the
 * response handler.
 */
package com.lordalix.fragment.find;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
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
import com.lordalix.MenuActivity;
import com.lordalix.MyApplication;
import com.lordalix.PersonCenterActivity;
import com.lordalix.R;
import com.lordalix.adapter.FindResultAdapter;
import com.lordalix.bean.EntityUser;
import com.lordalix.bean.data.BodyUserList;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.Tools;

import java.util.List;

public class NearbyFrgt extends Fragment {

    /**
     * The cast in onAttach requires the host to be a MenuActivity; its toActivity opens profiles.
     */
    private MenuActivity mActivity;
    private FindResultAdapter mAdapterFind;
    /**
     * Next page to request, starting at 1; reset to 1 by pull-down and advanced only after a
     * non-empty page.
     */
    private int miIndex = 1;
    private int miPageSize = 10;
    /**
     * Sent as is with every request; stays 0 unless setIndexAndSex changes it.
     */
    private int miSex = 0;

    @ViewInject(R.id.lv_nearby)
    private PullToRefreshListView mLvNearBy;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MenuActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgt_find_nearby, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        getData();
    }

    private void initViews() {
        // The adapter starts with no data; rows arrive through addAll in getData.
        mAdapterFind = new FindResultAdapter(mActivity, null);
        mLvNearBy.setAdapter(mAdapterFind);

        // BOTH allows pull-down to reload and pull-up to load the next page; getData narrows this
        // to PULL_FROM_START when no further page is expected.
        mLvNearBy.setMode(PullToRefreshBase.Mode.BOTH);
        mLvNearBy.setScrollingWhileRefreshingEnabled(false);

        mLvNearBy.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 makes the response handler clear the adapter before adding
                // the fresh rows.
                miIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up reuses miIndex as is, since it already points past the last loaded page.
                getData();
            }
        });

        mLvNearBy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The pull-to-refresh list adds a header row at position 0, so list position 1 is
                // adapter item 0.
                EntityUser user = mAdapterFind.getItem(position - 1);

                Bundle bundle = new Bundle();
                // Appending "" turns the UID into a string whatever its type.
                bundle.putString("id", user.userInfo_UID + "");
                mActivity.toActivity(PersonCenterActivity.class, bundle);
            }
        });
    }

    /**
     * Only sets the page and sex for the next getData call; it does not fetch.
     */
    public void setIndexAndSex(int index, int sex) {
        miIndex = index;
        miSex = sex;
    }

    public void getData() {
        // Each branch that sends no request calls onRefreshComplete so the pull indicator stops.
        if (Tools.checkNetwork(mActivity)) {
            // The location is read from the application object; while it is null no request is
            // sent and a toast asks the user to retry.
            BDLocation location = MyApplication.getInstance().mLocation;
            if (location == null) {
                mLvNearBy.onRefreshComplete();
                Toast.makeText(mActivity, "正在定位中,请稍后再试...", Toast.LENGTH_SHORT).show();
            } else {
                RequestParams params = new RequestParams();
                params.addBodyParameter("UID", GetUserInfoObject.getObject(mActivity).UID + "");
                // Longitude goes out as GeographyX and latitude as GeographyY.
                params.addBodyParameter("GeographyX", location.getLongitude() + "");
                params.addBodyParameter("GeographyY", location.getLatitude() + "");
                params.addBodyParameter("PageIndex", miIndex + "");
                params.addBodyParameter("PageSize", miPageSize + "");
                params.addBodyParameter("Sex", miSex + "");

                Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, Constant.Find.NearbyPeo, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.i("nearby->" + result);
                        // Refresh ends before parsing, so an empty, unparseable or non-OK reply
                        // still stops the indicator but leaves the rows and mode unchanged.
                        mLvNearBy.onRefreshComplete();
                        if (!TextUtils.isEmpty(result)) {
                            BodyUserList body = GsonQuick.fromJsontoBean(result, BodyUserList.class);
                            if (body != null && Constant.RESULT_CODE.OK.equals(body.ErrCode)) {
                                List<EntityUser> lists = body.data;

                                // Only a page-1 reply clears old rows; later pages append.
                                if (miIndex == 1)
                                    mAdapterFind.clear();

                                if (lists != null && lists.size() > 0) {
                                    miIndex ++;
                                    mAdapterFind.addAll(body.data);

                                    // A page shorter than miPageSize is taken as the last: with
                                    // size 10, a reply of 7 users disables pull-up, while 10 users
                                    // keeps BOTH so the next page can be asked for.
                                    if (lists.size() < miPageSize) {
                                        mLvNearBy.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    } else {
                                        mLvNearBy.setMode(PullToRefreshBase.Mode.BOTH);
                                    }
                                } else {
                                    // An empty page also disables pull-up and leaves miIndex
                                    // unchanged.
                                    mLvNearBy.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        mLvNearBy.onRefreshComplete();
                        // The toast shows the error string passed to onFailure.
                        Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            mLvNearBy.onRefreshComplete();
        }
    }
}
