/*
 * Drives the forum screens end to end: it seeds posts and replies with direct form posts to the
 * backend, logs a user in, then walks from the menu to the type grid, the paged post list, a
 * post's details and the image viewer, and checks paging, replying and publishing on the way.
 * Network loss is made by clearing the active NetworkInfo, and backend loss by stopping the
 * server. Each such block puts the network or server back, either right after or in a finally,
 * because later steps and tests need it. The helpers at the end find on-screen rows, read the
 * picture preview and write JPEG files.
 */
package com.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** The forum (types, posts, a post with its replies, replying) and writing a new post. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private static final String IMG = "http://203.0.113.10:89/files/cover.png";
    /**
     * Holds a double quote and a backslash, so the assertions that compare it verbatim show the
     * text survives the form post, the JSON reply and the app's parsing with its escapes neither
     * lost nor doubled.
     */
    private static final String Q = "说\"好\"\\路径";

    @Test
    public void forumShowsTypesPagedPostsAndRepliesAndSendsReplies() throws Exception {
        // A second account writes all the content, so the posts and replies appear under an author
        // other than the user who logs in at the end.
        String otherId = Host.data(Host.reg("李四"), "UID");
        // Eleven posts, one more than a page of ten, so the list needs a second page; post 10
        // carries the escaped text and post 11 the only picture.
        for (int i = 1; i <= 11; i++) {
            Host.post("AddForum", "UID", otherId, "FTID", "2", "CTxt", i == 10 ? Q : "病例" + i, "CImg", i == 11 ? IMG : "");
        }
        // With a page size of 1 the reply holds a single post, the newest, which is post 11; the
        // greedy pattern keeps the last FID digits in the reply.
        String fid = Host.post("GetForum", "FTID", "2", "PageIndex", "1", "PageSize", "1").replaceAll(".*\"FID\":\"(\\d+)\".*", "$1");
        for (int i = 1; i <= 10; i++) {
            Host.post("AddReply", "UID", otherId, "FID", fid, "CTxt", i == 10 ? Q : "楼" + i, "CImg", "");
        }
        // Added after the ten numbered replies, so it is the newest reply and comes first in the
        // details list.
        Host.post("AddReply", "UID", otherId, "FID", fid, "CTxt", "先回一句", "CImg", "");
        Host.login(Host.reg("王五"));

        Host.click(Host.open(MenuActivity.class, null), R.id.layout_tlq);
        Activity types = Host.next();
        GridView grid = types.findViewById(R.id.gridView);
        // Three forum types; the second cell leads to the posts seeded above.
        assertEquals(3, grid.getCount());
        View cell = grid.getChildAt(1);
        assertEquals("病例讨论", Host.text(cell, R.id.tv_name));
        grid.performItemClick(cell, 1, 0);
        DiscussionListActivity posts = (DiscussionListActivity) Host.next();
        assertEquals("病例讨论", Host.text(posts, R.id.tv_title));
        PullToRefreshListView ptr = posts.findViewById(R.id.pullListView);
        ListView lv = ptr.getRefreshableView();
        // Only the first page is loaded yet: 10 of the 11 posts.
        assertEquals(10, posts.mAdapter.getCount());
        // List positions are one past adapter positions, so position 1 is the newest post, post
        // 11.
        View row = row(lv, 1);
        assertEquals("李四", Host.text(row, R.id.tv_name));
        assertEquals("病例11", Host.text(row, R.id.tv_content));
        assertTrue(Host.text(row, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_content).getVisibility());
        // Position 2 is post 10, which has no picture and carries the escaped text.
        assertEquals(View.GONE, row(lv, 2).findViewById(R.id.img_content).getVisibility());
        assertEquals(Q, Host.text(row(lv, 2), R.id.tv_content));
        // a failed pull ends its refresh and loses no page
        ConnectivityManager cm = (ConnectivityManager) posts.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be given back at the resend step below.
        NetworkInfo net = cm.getActiveNetworkInfo();
        Host.offline(() -> Host.pull(ptr, false));
        // The offline pull-up must not advance the page index: with 11 posts and pages of 10, page
        // 2 holds one post, so the count reaches 11 only if this pull asks for page 2 and not page
        // 3.
        Host.pull(ptr, false);
        assertEquals(11, posts.mAdapter.getCount());
        // Position 11 is the oldest post, loaded by the second page.
        assertEquals("病例1", Host.text(lv.getAdapter().getView(11, null, lv), R.id.tv_content));
        // Once a short page has come back the list offers only pull-down, so a further pull-up is
        // refused.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

        lv.performItemClick(row, 1, 0);
        DiscussionDetailsActivity details = (DiscussionDetailsActivity) Host.next();
        // The title is the author's name followed by a fixed suffix.
        assertEquals("李四的话题", Host.text(details, R.id.tv_title));
        PullToRefreshListView dptr = details.findViewById(R.id.pullListView);
        ListView dl = dptr.getRefreshableView();
        View post = row(dl, 1);
        assertEquals("病例11", Host.text(post, R.id.tv_content));
        // Position 1 is the post itself, and the replies follow newest first, so the 11th reply is
        // at 2 and the 10th, with the escaped text, at 3.
        assertEquals("先回一句", Host.text(dl.getAdapter().getView(2, null, dl), R.id.tv_content));
        assertEquals(Q, Host.text(dl.getAdapter().getView(3, null, dl), R.id.tv_content));

        Host.click(details, R.id.send);
        assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
        Host.type(details, R.id.et_content, "我来回复");
        // Clicked without settling so the reply can be seen before the call returns: it is
        // inserted at once, with its progress bar showing.
        details.findViewById(R.id.send).performClick();
        View mine = dl.getAdapter().getView(2, null, dl);
        assertEquals("我来回复", Host.text(mine, R.id.tv_content));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.pb).getVisibility());
        Host.settle();
        mine = dl.getAdapter().getView(2, null, dl);
        assertEquals(View.GONE, mine.findViewById(R.id.pb).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.fail).getVisibility());

        // without network: the reply fails and is resent; the forum opens without a crash
        shadowOf(cm).setActiveNetworkInfo(null);
        // Opening the type grid without a network must not crash.
        Host.open(DiscussionActivity.class, null);
        // Opened while offline, so its first load fails; it is used at the end of this block.
        DiscussionDetailsActivity early = Host.open(DiscussionDetailsActivity.class, new Intent().putExtra("fid", fid).putExtra("title", "话题"));
        Host.pull(dptr, false);
        assertEquals("网络不可用，请检查网络设置！", ShadowToast.getTextOfLatestToast());
        // Typed into the earlier details screen, which is still online-loaded but now without a
        // network.
        Host.type(details, R.id.et_content, "再回一次");
        Host.click(details, R.id.send);
        mine = dl.getAdapter().getView(2, null, dl);
        // The failed reply stays in the list with its failure marker in place of the progress bar.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.fail).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.pb).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(net);
        // Tapping the failure marker resends the reply, which succeeds now that the network is
        // back.
        mine.findViewById(R.id.fail).performClick();
        Host.settle();
        assertEquals(View.GONE, dl.getAdapter().getView(2, null, dl).findViewById(R.id.fail).getVisibility());
        String replies = Host.post("GetOneForum", "FID", fid, "PageIndex", "1", "PageSize", "10");
        // The backend lists replies newest first, so this order shows the resent reply was stored
        // after the first one.
        assertTrue(replies, replies.matches(".*再回一次.*我来回复.*先回一句.*"));
        Host.pull(dptr, false);
        assertEquals(16, details.mAdapter.getCount());
        // a reply sent before the post has loaded reaches the post
        Host.type(early, R.id.et_content, "先到一步");
        // This screen's post never loaded, but the reply still goes to the fid from its intent.
        Host.click(early, R.id.send);
        PullToRefreshListView eptr = early.findViewById(R.id.pullListView);
        Host.pull(eptr, true);
        // After the reload the reply appears first, at position 2, just below the post.
        assertEquals("先到一步", Host.text(eptr.getRefreshableView().getAdapter().getView(2, null, null), R.id.tv_content));

        post.findViewById(R.id.img).performClick();
        ShowWebImageActivity image = (ShowWebImageActivity) Host.next();
        // A single picture on the post gives the viewer a single page, showing the post's image
        // address.
        assertEquals(1, image.viewPager.getAdapter().getCount());
        assertEquals(IMG, image.imagePath);

        // With the server stopped, Host.pull still requires both lists to end their refresh.
        Host.backend().stop();
        try {
            Host.pull(dptr, true);
            Host.pull(ptr, true);
        } finally {
            // Brings the backend back even when a pull fails, for the steps and tests that follow.
            Host.backend();
        }
    }

    @Test
    public void newPostWithAndWithoutPictureShowsInTheListItReturnsTo() throws Exception {
        Host.login(Host.reg("王五"));
        // Built here rather than through Host.open so the controller stays at hand: newIntent
        // below hands the list the intent the create screen starts when it finishes.
        ActivityController<DiscussionListActivity> c = Robolectric.buildActivity(DiscussionListActivity.class,
                new Intent().putExtra("fid", "3").putExtra("title", "考试交流")).setup();
        Host.settle();
        DiscussionListActivity list = c.get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pullListView)).getRefreshableView();

        Host.click(list, R.id.img_ft);
        CreatePosttingActivity create = (CreatePosttingActivity) Host.next();
        Host.click(create, R.id.tv_right);
        // An empty post is refused with a dialog and no request is started, so the progress dialog
        // never shows.
        assertEquals("发表内容不能为空！", Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_cotent));
        assertFalse(create.progressDialog.isShowing());
        Host.type(create, R.id.et_content, "只有文字");
        Host.click(create, R.id.tv_right);
        assertTrue(create.isFinishing());
        // The publish screen closes by starting the list again; delivering that intent to the open
        // list makes it reload, and the new post comes first.
        c.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Host.settle();
        assertEquals("只有文字", Host.text(row(lv, 1), R.id.tv_content));

        Host.click(list, R.id.img_ft);
        create = (CreatePosttingActivity) Host.next();
        // Mounted storage is needed for the camera output file and the album path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File album = new File(create.getCacheDir(), "album.jpg");
        Host.click(create, R.id.add_pic);
        Host.tap(create, "相册");
        RoboCursor none = new RoboCursor();   // the picked image is neither JPEG nor PNG
        none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        shadowOf(create.getContentResolver()).setCursor(none);
        shadowOf(create).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        // The cursor has no rows, so the app finds no file path and the preview stays hidden.
        assertEquals(View.GONE, create.findViewById(R.id.pic).getVisibility());
        // From here an album query answers with album.jpg, and the camera's scan call returns the
        // file's own URI.
        Host.mediaStore(album.getPath());
        Host.click(create, R.id.add_pic);
        Host.tap(create, "拍照");
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Written after the camera intent was started and before its result is handed back, at the
        // external path the app reads the shot from.
        jpeg(640, 480, new File(Environment.getExternalStorageDirectory(), "qimg.jpg"));
        jpeg(300, 210, album);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap shot = picture(create);
        // The 640 by 480 shot is shown at 160 pixels wide, a quarter of its width.
        assertEquals(160, shot.getWidth());
        Host.click(create, R.id.add_pic);
        Host.tap(create, "相册");
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Picking from the album replaces the camera preview with a new bitmap.
        assertNotSame(shot, picture(create));
        Host.click(create, R.id.tv_right);
        // A picture without text is refused like an empty post, with no progress dialog.
        assertFalse(create.progressDialog.isShowing());
        Host.type(create, R.id.et_content, "带一张图");
        // An effectively final copy for the lambda, since create is reassigned later.
        CreatePosttingActivity picked = create;
        Host.offline(() -> Host.click(picked, R.id.tv_right));
        // The offline publish fails and must close its progress dialog.
        assertFalse(create.progressDialog.isShowing());
        Host.click(create, R.id.tv_right);
        c.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Host.settle();
        // The text-only post and this one.
        assertEquals(2, list.mAdapter.getCount());
        View row = row(lv, 1);
        assertEquals("带一张图", Host.text(row, R.id.tv_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_content).getVisibility());
        String forum = Host.post("GetForum", "FTID", "3", "PageIndex", "1", "PageSize", "1");
        // The backend stored the uploaded picture as a jpg file under its files path.
        assertTrue(forum, forum.matches(".*带一张图.*CImg.*http://[^/]+/files/\\w+\\.jpg.*"));

        // a failed publish, text only or with a picture, closes its dialog and says so
        Host.click(list, R.id.img_ft);
        create = (CreatePosttingActivity) Host.next();
        Host.type(create, R.id.et_content, "发不出去");
        Host.backend().stop();
        try {
            for (int i = 0; i < 2; i++) {
                // Cleared each round so the toast read below belongs to this attempt.
                ShadowToast.reset();
                Host.click(create, R.id.tv_right);
                assertFalse(create.progressDialog.isShowing());
                assertEquals("网络状况不佳，请检查网络！", ShadowToast.getTextOfLatestToast());
                // Handing back the camera result again loads the existing shot, so the second
                // round publishes with a picture.
                shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
            }
        } finally {
            Host.backend();
        }
        // A failed publish leaves the screen open so the post is not lost.
        assertFalse(create.isFinishing());
    }

    /** The row the list shows on screen for a position. */
    private static View row(ListView lv, int position) {
        // getChildAt counts only children on screen, so the first visible position is subtracted;
        // for a position off screen the result is null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static Bitmap picture(Activity a) {
        // Requires the preview to hold a BitmapDrawable, which the app sets once a picture is
        // chosen.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.pic)).getDrawable()).getBitmap();
    }

    private static void jpeg(int w, int h, File file) throws Exception {
        // A solid-colour bitmap of the given size, written as a quality-90 JPEG that overwrites
        // the file.
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366AA);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

}
