/*
 * Runs a shake-to-match screen: a ShakeListener detects a shake, which plays the split-image
 * animation and a sound, pauses the listener and posts the user's location to the shake endpoint.
 * A non-empty user list opens FindResultActivity with the list in the bundle; every other outcome
 * (no network, no location yet, empty, non-OK or failed reply) restarts the listener so the user
 * can shake again. The listener follows the fragment's resume, pause and hidden state, and the
 * SoundPool built in loadSound is released when the view is destroyed.
 */
package com.lordalix.fragment.find;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.mibelix.frame.utils.GsonQuick;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.FindResultActivity;
import com.lordalix.MenuActivity;
import com.lordalix.MyApplication;
import com.lordalix.R;
import com.lordalix.bean.data.BodyUserList;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.ShakeListener;
import com.lordalix.utils.Tools;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class SnakeFrgt extends Fragment {

    /**
     * The cast in onAttach requires the host to be a MenuActivity; its toActivity opens the result
     * screen.
     */
    private MenuActivity mActivity;
    /**
     * Stays null until initViews runs, which is why the lifecycle callbacks check it.
     */
    ShakeListener mShakeListener = null;

    /**
     * Upper and lower halves that startAnim moves apart and back.
     */
    @ViewInject(R.id.shakeImgUp)
    private RelativeLayout mImgUp;
    @ViewInject(R.id.shakeImgDown)
    private RelativeLayout mImgDn;

    private SoundPool sndPool;
    /**
     * Maps a sound slot to its SoundPool id: slot 0 holds the shake sound, slot 1 the match sound.
     * It is filled from a background thread, hence the concurrent map and the containsKey check
     * before playing.
     */
    private ConcurrentHashMap<Integer, Integer> soundPoolMap = new ConcurrentHashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MenuActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgt_find_snake, null);
        ViewUtils.inject(this, view);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    private void initViews() {
        // Sound loading finishes asynchronously; a shake before slot 0 is stored plays no sound.
        loadSound();

        mShakeListener = new ShakeListener(SnakeFrgt.this.getActivity());
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            public void onShake() {
                // The listener is stopped right after a shake so more shakes send no further
                // requests while this one is pending; each path in getData that does not open the
                // result screen starts it again.
                startAnim();
                mShakeListener.stop();

                if (soundPoolMap.containsKey(0)) {
                    // Plays slot 0 at full left and right volume, priority 0, no loop, at 1.2
                    // times normal rate.
                    sndPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
                }

                getData();
            }
        });
    }

    private void getData() {
        if (Tools.checkNetwork(getActivity())) {
            // With no location yet the user is told and the listener restarts without a request.
            BDLocation location = MyApplication.getInstance().mLocation;
            if (location == null) {
                Toast.makeText(getActivity(), "正在获取您的位置...", Toast.LENGTH_SHORT).show();

                mShakeListener.start();
            } else {
                RequestParams params = new RequestParams();
                params.addBodyParameter("UID", GetUserInfoObject.getObject(mActivity).UID + "");
                params.addBodyParameter("GeographyX", location.getLongitude() + "");
                params.addBodyParameter("GeographyY", location.getLatitude() + "");
                // Paging and filter are fixed: one page of 10 users with sex 0.
                params.addBodyParameter("PageIndex", "1");
                params.addBodyParameter("PageSize", "10");
                params.addBodyParameter("Sex", "0");

                Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, Constant.Find.Shake, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.i("nearby->" + result);
                        if (!TextUtils.isEmpty(result)) {
                            BodyUserList body = GsonQuick.fromJsontoBean(result, BodyUserList.class);
                            if (body != null && Constant.RESULT_CODE.OK.equals(body.ErrCode)) {
                                if (body.data == null || body.data.size() == 0) {
                                    Toast.makeText(getActivity(), "没有匹配到,请重新搜索...", Toast.LENGTH_SHORT).show();
                                    mShakeListener.start();
                                } else {
                                    // Kept stopped as the result screen opens; onResume starts it
                                    // again on return.
                                    mShakeListener.stop();

                                    Bundle bundle = new Bundle();
                                    // The cast requires the list object itself to implement
                                    // Serializable.
                                    bundle.putSerializable("result", (Serializable) body.data);
                                    mActivity.toActivity(FindResultActivity.class, bundle);
                                }
                            } else {
                                mShakeListener.start();
                            }
                        } else {
                            mShakeListener.start();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(getActivity(), "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT).show();
                        mShakeListener.start();
                    }
                });

            }
        } else {
            mShakeListener.start();
        }
    }

    private void loadSound() {
        // At most two sounds play at once, on the system audio stream.
        sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        // Loading runs on a separate thread and reaches the fragment only through soundPoolMap.
        new Thread() {
            public void run() {
                try {
                    soundPoolMap.put(0, sndPool.load(getActivity().getAssets().openFd("sound/shake_sound_male.mp3"), 1));
                    soundPoolMap.put(1, sndPool.load(getActivity().getAssets().openFd("sound/shake_match.mp3"), 1));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Each half moves 30% of its own height apart for 600 ms, then a second 600 ms step starting
     * at 600 ms moves it back, 1200 ms in all; the upper half goes up first (-0.3), the lower half
     * down (+0.3).
     */
    public void startAnim() {

        // true makes both steps share the set's interpolator.
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.3f);
        mytranslateanimup0.setDuration(600);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, +0.3f);
        mytranslateanimup1.setDuration(600);
        // The offset equals the first step's duration, so the return starts as the outward move
        // ends; the two displacements add up to 0, leaving the half where it began.
        mytranslateanimup1.setStartOffset(600);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, +0.3f);
        mytranslateanimdn0.setDuration(600);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.3f);
        mytranslateanimdn1.setDuration(600);
        mytranslateanimdn1.setStartOffset(600);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mImgDn.startAnimation(animdn);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mShakeListener != null)
            mShakeListener.stop();
        } else {
            if (mShakeListener != null)
            mShakeListener.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts shake detection on each resume, including return from FindResultActivity.
        if (mShakeListener != null)
        mShakeListener.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops on pause so shakes are not detected while another screen is in front.
        if (mShakeListener != null)
        mShakeListener.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The pool goes with the view; onActivityCreated runs again for a new view, so initViews
        // builds a fresh pool and listener.
        if (sndPool != null)
        sndPool.release();
    }
}
