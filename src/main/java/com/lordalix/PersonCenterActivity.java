/*
 * Shows one user's profile, looked up by the UID in the "id" extra, with the user's photos in a
 * horizontal strip and their class records in a list. initViews picks one of two modes by
 * comparing that UID with the logged-in user's. Another user's profile gets chat and add-friend
 * buttons. The user's own profile hides those buttons and lets the photo strip start a camera or
 * gallery pick. A picked image is decoded small, scaled by PictureUtil, written to a file and
 * uploaded. Its returned URL is appended to the strip, and the whole image list is posted back as
 * the user's ImgList. initData fills mEntityModel, which the chat and add-friend buttons need
 * before they act.
 */
package com.lordalix;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelix.frame.base.BaseActivity;
import com.mibelix.frame.utils.GsonQuick;
import com.mibelix.frame.utils.LogUtils;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.adapter.PhotoAdapter;
import com.lordalix.adapter.RecordAdapter;
import com.lordalix.bean.ClassInfo;
import com.lordalix.bean.EntityUserModel;
import com.lordalix.bean.FileInfoTotal;
import com.lordalix.bean.data.BodyUserCenter;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.PictureUtil;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;
import com.lordalix.view.ActionSheet;
import com.lordalix.view.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心
 */
public class PersonCenterActivity extends BaseActivity implements PhotoAdapter.OnTakePhotoListener, ActionSheet.ActionSheetListener {

    @ViewInject(R.id.tv_center_name)
    private TextView mTvName;

    @ViewInject(R.id.tv_center_city)
    private TextView mTvCity;

    @ViewInject(R.id.tv_center_age)
    private TextView mTvAge;

    @ViewInject(R.id.tv_center_sex)
    private TextView mTvSex;

    @ViewInject(R.id.tv_center_ative)
    private TextView mTvActive;

    @ViewInject(R.id.tv_center_remark)
    private TextView mTvRemark;

    @ViewInject(R.id.lv_person)
    private ListView mLvRecord;

    @ViewInject(R.id.hlv_dev)
    private HorizontalListView mHlvImgList;

    @ViewInject(R.id.linear_chat)
    private LinearLayout mLlChat;

    @ViewInject(R.id.linear_add)
    private LinearLayout mLlAdd;

    @ViewInject(R.id.linear_bottom)
    private LinearLayout mLlBottom;

    @ViewInject(R.id.scroll_person)
    private ScrollView mScrollViewPerson;

    private RecordAdapter mAdapterClass;

    private PhotoAdapter mAdapterPhoto;

    /**
     * Stays null until the profile request succeeds; the button handler does nothing while it is
     * null.
     */
    private EntityUserModel mEntityModel;

    /**
     * UID of the profile being shown, taken from the "id" extra; it is sent to the server and
     * compared with the logged-in user's UID.
     */
    private String mStrUid;

    private ProgressDialog mDialogWait;

    Context mContext;

    /**
     * Head image URL from the loaded profile, "" until then; it is put first in the photo list and
     * passed to getImgLists when the list is posted back.
     */
    String mStrHeadImg = "";

    /**
     * MIME type for the gallery picker, matching any image subtype.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEntityModel == null) {
                // 资料还没加载成功，没有对方的账号
                return;
            }

            if (v.equals(mLlChat)) {

                Bundle bundle = new Bundle();
                bundle.putString("userId", mEntityModel.uLoginID);
                toActivity(ChatActivity.class, bundle);

            } else if (v.equals(mLlAdd)) {
                //加为好友
                mDialogWait.setMessage("正在发送请求...");
                mDialogWait.show();

                // addContact runs on a worker thread because it blocks. The dialog and toast are
                // touched only through runOnUiThread, since views may only change on the main
                // thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String s = getResources().getString(R.string.Add_a_friend);
                            EMContactManager.getInstance().addContact(mEntityModel.uLoginID, s);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mDialogWait.dismiss();
                                    String s1 = getResources().getString(R.string.send_successful);
                                    Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mDialogWait.dismiss();
                                    String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                                    // The failure toast appends the exception's own message to the
                                    // localized prefix.
                                    Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person);
        ViewUtils.inject(this);
        mContext = this;

        initViews();

        initData();

    }

    @Override
    public void initViews() {
        // Scrolls the page to the top, so it opens at the profile header rather than at a focused
        // child further down.
        mScrollViewPerson.smoothScrollTo(0, 0);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            mStrUid = bundle.getString("id");

        }

        mLlAdd.setOnClickListener(mOnClickListener);
        mLlChat.setOnClickListener(mOnClickListener);

        mHlvImgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String stringExtra = mAdapterPhoto.getItem(position);

                // Empty entries are skipped, such as the "" placeholder added for the user's own
                // profile, so tapping it does not open the viewer.
                if (stringExtra != null && !"".equals(stringExtra)) {
                    // The viewer gets the whole list from getImgLists("") and the tapped index
                    // under "poi", so it opens at the tapped image.
                    mContext.startActivity(new Intent(mContext, ShowWebImageActivity.class)
                            .putStringArrayListExtra("list", (ArrayList<String>) mAdapterPhoto.getImgLists(""))
                            .putExtra("poi", position));
                }
            }
        });

        // Shown while the profile loads; initData's success and failure callbacks dismiss it.
        mDialogWait = new ProgressDialog(this);
        mDialogWait.setMessage("请等待...");
        mDialogWait.setCanceledOnTouchOutside(false);
        mDialogWait.show();

        // Own profile: the chat and add-friend bar is hidden, the adapter is editable, and it
        // starts with one "" entry so the strip has a cell for taking a photo; the adapter reports
        // that through take().
        if (mStrUid.equals(GetUserInfoObject.getObject(this).UID)) {
            mLlBottom.setVisibility(View.GONE);
            List<String> imgList = new ArrayList<>();
            //为了显示图片添加图片数量
            imgList.add("");
            mAdapterPhoto = new PhotoAdapter(this, imgList, true);
            mAdapterPhoto.setOnTakePhotoListener(this);
        } else {
            // Another user's profile gets a read-only adapter with no initial list and no photo
            // listener.
            mAdapterPhoto = new PhotoAdapter(this, null, false);
        }

        mHlvImgList.setAdapter(mAdapterPhoto);

    }

    @Override
    public void initData() {
        super.initData();

        if (Tools.checkNetwork(this)) {

            RequestParams params = new RequestParams();
            params.addBodyParameter("UID", "" + mStrUid);

            Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, Constant.User.GetUserInfo, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    // The wait dialog is closed before parsing, so it goes away whatever the body
                    // contains.
                    if (mDialogWait.isShowing()) {
                        mDialogWait.dismiss();
                    }
                    String result = responseInfo.result;

                    LogUtils.d("result:" + result);

                    if (!TextUtils.isEmpty(result)) {
                        BodyUserCenter body = GsonQuick.fromJsontoBean(result, BodyUserCenter.class);
                        if (body != null && Constant.RESULT_CODE.OK.equals(body.ErrCode)) {
                            // Both parts of the reply are applied: the user model fills the header
                            // and photos, and cLists fills the record list.
                            mEntityModel = body.data.uModel;

                            initModel(mEntityModel);

                            List<ClassInfo> classLists = body.data.cLists;

                            initClasss(classLists);


                        }

                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                    if (mDialogWait.isShowing()) {
                        mDialogWait.dismiss();
                    }
                    // The message from the HTTP library is shown to the user as is.
                    show(msg);


                }
            });

        }


    }


    /**
     * 显示用户信息
     *
     * @param model
     */
    private void initModel(EntityUserModel model) {
        if (model != null) {

            mTvName.setText(model.uName);
            mTvRemark.setText(model.remark);
            mTvCity.setText(model.city_CID);
            mTvAge.setText("" + model.age);
            // The sex value is used as an index into Constant.Gender.values(), so it must be a
            // valid ordinal of that enum.
            mTvSex.setText(Constant.Gender.values()[model.sex].getDisplayName());
            mTvActive.setText(model.office);


            //加载图片
            if (!TextUtils.isEmpty(model.imgList)) {
                // imgList holds a JSON array of URL strings; if parsing yields null, an empty list
                // is used so the head image can still be added.
                List<String> lists = GsonQuick.toList(model.imgList, String.class);

                if (lists == null) {
                    lists = new ArrayList<>();
                }

                mStrHeadImg = model.headImg;

                if (!TextUtils.isEmpty(mStrHeadImg)) {
                    // Putting the head image at index 0 makes it the first photo; this only
                    // happens when imgList is non-empty.
                    lists.add(0, mStrHeadImg);
                }

                mAdapterPhoto.addAll(lists);

            }

        }
    }

    private void initClasss(List<ClassInfo> classList) {

        if (classList == null || classList.size() != 0) {
            // The record list lives inside a ScrollView, so after setting the adapter its height
            // is fixed to fit every row.
            mAdapterClass = new RecordAdapter(this, classList);
            mLvRecord.setAdapter(mAdapterClass);

            getTotalHeightofListView(mLvRecord);
        }

    }

    /**
     * Sets the list's height to the sum of all its rows and dividers, so a ListView nested in a
     * ScrollView shows every row instead of one row's height. Each row is built once through the
     * adapter and measured without limits.
     */
    public static void getTotalHeightofListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            // UNSPECIFIED in both directions lets each row report its natural size, not one
            // limited by the parent.
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers only sit between rows, hence count minus one. Example: 3 rows of 120px with a
        // 2px divider give 360 + 2 × 2 = 364px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    @Override
    public void take(ImageView iv) {
        // The ActionSheet style is applied to the activity theme before the sheet is built, so the
        // sheet picks it up.
        setTheme(R.style.ActionSheetStyleIOS7);
        showActionSheet();
    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {


    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

        // Index 0 is the first listed title and falls to default with no action; 1 opens the
        // camera and 2 opens the gallery, and their request codes match onActivityResult.
        switch (index) {
            case 1:
                if (Environment.getExternalStorageState().equals(

                        Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to qimg.jpg on external storage;
                    // onActivityResult reads back the same path, so the two names must match.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(),
                                    "qimg.jpg")));
                    startActivityForResult(intent, 1);
                } else {
                    new ShowCommonDialog().showNoticeDialog("未检测到SD卡", mContext);
                }
                break;
            case 2:
                Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                pickIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                startActivityForResult(pickIntent, 2);
                break;
            default:
                break;
        }

    }

    public void showActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("选择", "拍照", "相册")
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Set by onActivityResult and read by upLoadFile, which writes it to disk; it must be set
     * before each upload.
     */
    Bitmap bitmap_new;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, and no upload starts.
        if (resultCode == RESULT_OK) {
            // 若是拍照调用，直接从保存的路径读取图片
            if (requestCode == 1) {
                File picture = new File(Environment
                        .getExternalStorageDirectory() + "/qimg.jpg");
                BitmapFactory.Options op = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of the width and height; for example a
                // 4000×3000 photo becomes 1000×750, cutting memory before scaling.
                op.inSampleSize = 4;
                Bitmap originalBitmap = BitmapFactory.decodeFile(
                        picture.getAbsolutePath(), op);
                // 进行大小调整
                bitmap_new = PictureUtil.imageZoom(originalBitmap, 200);
                upLoadFile();
            }
            // 相册选择图片
            if (data != null) {

                if (requestCode == 2) {
                    // 得到图片的全路径
                    ContentResolver resolver = getContentResolver();
                    // 照片的原始资源地址
                    Uri originalUri = data.getData();

                    String[] proj = {MediaStore.Images.Media.DATA};
                    // 好像是android多媒体数据库的封装接口，具体的看Android文档
                    Cursor cursor = resolver.query(originalUri, proj,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"}, null);
                    // 获得用户选择的图片的索引值
                    if (null != cursor) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // 将光标移至开头，选的不是JPEG或PNG时没有这一行
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            return;
                        }
                        // 最后根据索引值获取图片路径
                        String path = cursor.getString(column_index);
                        cursor.close();


                        File picture = new File(path);
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        // The decoder rounds sample sizes down to a power of two, so 3 acts as 2:
                        // a 3000×2000 image decodes as 1500×1000.
                        op.inSampleSize = 3;
                        Bitmap originalBitmap = BitmapFactory.decodeFile(
                                picture.getAbsolutePath(), op);
                        // 进行大小调整
                        bitmap_new = PictureUtil.imageZoom(originalBitmap, 200);
                        upLoadFile();
                    }

                }
            }


        }

    }

    /**
     * URL of the most recent upload, taken from the first Data entry of the reply.
     */
    String imgStr;

    private void upLoadFile() {

        mDialogWait.show();

        File zoomHead = new File(Environment.getExternalStorageDirectory() + "/zoomHead.jpg");
        try {
            FileOutputStream out = new FileOutputStream(zoomHead);
            // Written as JPEG at quality 100 to zoomHead.jpg, overwriting any earlier file; the
            // request then sends this file.
            bitmap_new.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be written, the dialog is closed, a notice is shown and nothing
            // is uploaded.
            mDialogWait.dismiss();
            new ShowCommonDialog().showNoticeDialog("未检测到SD卡", mContext);
            return;
        }


        RequestParams params = new RequestParams();

        // The written file is sent as the "file" body parameter of the upload request.
        params.addBodyParameter("file", zoomHead);


        if (Tools.checkNetwork(mContext)) {
            Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:89/WebServer/WebServerApi.ashx/UplodFile", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    mDialogWait.dismiss();
                    String code = responseInfo.result;
                    LogUtils.i("code" + code);
                    Gson gson = new Gson();
                    FileInfoTotal fit = gson.fromJson(code, FileInfoTotal.class);
                    if (fit != null && Constant.RESULT_CODE.OK.equals(fit.ErrCode)) {
                        // The first Data entry's FileUrl is taken as the uploaded image's address
                        // and appended to the strip.
                        imgStr = fit.Data.get(0).FileUrl;
                        mAdapterPhoto.add(imgStr);

                        // After the append, the adapter's full list is serialized as JSON and
                        // posted back, so the server stores the list as shown in the strip.
                        String json = GsonQuick.toJsonFromList(mAdapterPhoto.getImgLists(mStrHeadImg));
                        updateImageList(json);
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mDialogWait.dismiss();


                }
            });

        } else {
            mDialogWait.dismiss();
        }


    }

    private void updateImageList(String json) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("UID", GetUserInfoObject.getObject(this).UID + "");
        params.addBodyParameter("ImgList", json);

        // The request is sent with no callback, so its result is not checked and the strip is not
        // rolled back on failure.
        Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, Constant.User.UpdateImgList, params, null);
    }

}
