/*
 * Tests of the profile screens: the personal screen with its head image and logout, changing the
 * head image from the album or the camera (including the permission step and the confirm screen),
 * changing the username and the payment accounts, and the version text. personalScreen grants the
 * camera and storage permissions when asked and then builds PersonalChange; chooseHeadImage opens
 * the bottom dialog and taps one item in it. A picture travels from the pick or capture Intent,
 * through receiveResult, into a UserHeadImageChange Intent whose "image" extra holds a file path;
 * that screen's result is fed back to PersonalChange, which uploads the picture. widePicture's 2:1
 * shape lets awaitWidePicture tell the loaded image apart from any other drawable.
 */
package com.welvitro.fresh;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.welvitro.BackendTestBase;
import com.welvitro.myutils.PermissionsActivity;
import com.welvitro.myutils.SharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends BackendTestBase {
    /**
     * The order matters: the permission test compares these arrays element by element with what
     * PermissionsActivity receives and requests.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A picture twice as wide as high, so that the one shown can be told from the server's placeholder. */
    private static byte[] widePicture() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 × 20 PNG, so the check below holds with 40 == 2 × 20.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static void awaitWidePicture(ImageView view) throws InterruptedException {
        // Requiring a GlideBitmapDrawable means a placeholder set before Glide finishes loading
        // does not pass.
        await(() -> view.getDrawable() instanceof GlideBitmapDrawable
                && view.getDrawable().getIntrinsicWidth() == 2 * view.getDrawable().getIntrinsicHeight());
    }

    private PersonalChange personalScreen(boolean permitted) {
        if (permitted) {
            // Without the grant, tapping the head image row opens PermissionsActivity instead of
            // the dialog.
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        return Robolectric.buildActivity(PersonalChange.class).setup().get();
    }

    /** Taps the head image row and then the given item of the bottom dialog. */
    private static Dialog chooseHeadImage(PersonalChange screen, int item) {
        screen.findViewById(R.id.headImage_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only holds when the permissions were granted; otherwise no dialog opens.
        assertTrue(dialog.isShowing());
        dialog.findViewById(item).performClick();
        return dialog;
    }

    @Test
    public void personalScreenShowsTheUserAndLogsOut() throws Exception {
        JSONObject user = loggedInUser();
        // The file is put on the fake server, and the headImage preference tells the screen which
        // path to load.
        server.store.putFile("uploads/head/wide.png", widePicture());
        SharePreferencesUtil.putValue(app, "headImage", "uploads/head/wide.png");
        PersonalChange screen = personalScreen(false);
        assertEquals(user.getString("username"), text(screen, R.id.userName_textView));
        assertEquals(user.getString("phone"), text(screen, R.id.phoneNum_textView));
        awaitWidePicture(screen.findViewById(R.id.headImage_imageView));

        // Logging out finishes the screen, clears loginState and userId, and sets isFirst to
        // false.
        screen.findViewById(R.id.exitLoginButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("退出登录", toast());
        assertFalse(SharePreferencesUtil.getValue(app, "loginState", false));
        assertEquals("", SharePreferencesUtil.getValue(app, "userId", ""));
        assertFalse(SharePreferencesUtil.getValue(app, "isFirst", true));
    }

    @Test
    public void changeHeadImageFromTheAlbumUnlessTheConfirmIsCancelled() throws Exception {
        JSONObject user = loggedInUser();
        ContentValues album = new ContentValues();
        album.put(MediaStore.Images.Media.DISPLAY_NAME, "head.png");
        // Inserting a media row gives a Uri whose DATA column holds a file path. The picture bytes
        // are written there so the confirm screen gets a real file.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album);
        byte[] picture = widePicture();
        try (Cursor row = app.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), picture);
        }
        PersonalChange screen = personalScreen(true);

        // The first pass cancels on the confirm screen and the second confirms. Only the confirmed
        // pass uploads, and that is what shows the loading dialog.
        for (boolean confirmed : new boolean[]{false, true}) {
            chooseHeadImage(screen, R.id.fromAlbum_textView);
            Intent pick = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            Intent confirm = shadowOf(screen).getNextStartedActivity();
            // PersonalChange resolves the picked Uri to the file path it passes as "image", so the
            // bytes must match the picture that was written.
            assertArrayEquals(picture, Files.readAllBytes(new File(confirm.getStringExtra("image")).toPath()));
            UserHeadImageChange change = Robolectric.buildActivity(UserHeadImageChange.class, confirm).setup().get();
            // textView confirms and back_layout cancels. Either way the screen finishes, and its
            // result code is handed back to PersonalChange.
            change.findViewById(confirmed ? R.id.textView : R.id.back_layout).performClick();
            assertTrue(change.isFinishing());
            shadowOf(screen).receiveResult(confirm, shadowOf(change).getResultCode(), null);
            // an upload shows the loading dialog first
            assertEquals(confirmed, ShadowDialog.getLatestDialog().isShowing());
        }
        // The user object is waited on for head_image, so it reflects the upload made on the
        // server.
        await(() -> !user.optString("head_image").isEmpty());
        String path = user.getString("head_image");
        assertTrue(path.startsWith("uploads/"));
        assertArrayEquals(picture, server.store.file(path));
        await(() -> path.equals(SharePreferencesUtil.getValue(app, "headImage", "")));
        assertEquals("上传成功", toast());
        awaitWidePicture(screen.findViewById(R.id.headImage_imageView));
    }

    @Test
    public void headImageNeedsThePermissionsFirst() {
        PersonalChange screen = personalScreen(false);
        screen.findViewById(R.id.headImage_layout).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertArrayEquals(PERMISSIONS, ask.getStringArrayExtra("permissions"));
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
            assertArrayEquals(PERMISSIONS, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
            // The first result is always granted and the other two vary. The result is RESULT_OK
            // only when all three are granted, so {granted, denied, denied} gives RESULT_CANCELED.
            asking.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, answer, answer});
            assertTrue(asking.isFinishing());
            assertEquals(answer == PackageManager.PERMISSION_GRANTED ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    shadowOf(asking).getResultCode());
        }
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndCancelClosesTheDialog() {
        // Robolectric keeps the public picture folder outside external storage; a device has it inside
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Sets external storage to the parent of the pictures folder, so the pictures folder sits
        // inside it.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        PersonalChange screen = personalScreen(true);
        // Cancel dismisses the dialog and toasts.
        Dialog dialog = chooseHeadImage(screen, R.id.cancelSelect_textView);
        assertEquals("取消", toast());
        assertFalse(dialog.isShowing());

        chooseHeadImage(screen, R.id.fromCamera_textView);
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to a Uri from the app's file provider.
        assertEquals("com.welvitro.fresh.fileProvider", output.getAuthority());
        assertFalse(dialog.isShowing());
        // a camera app that answers an intent without a thumbnail has written the photo to the output
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // After the empty result, the confirm screen is started with the .jpg file the camera was
        // asked to fill.
        assertTrue(started(screen, UserHeadImageChange.class).getStringExtra("image").endsWith(".jpg"));
    }

    @Test
    public void userHeadImageChangeWithoutAPictureCloses() {
        // an album whose pictures have no file path
        Uri picked = Uri.parse("content://elsewhere/images/1");
        // This cursor reports a row but returns -1 for every column, so the picked Uri has no DATA
        // path; close does nothing.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return -1;
            }

            @Override
            public void close() {
            }
        });
        PersonalChange screen = personalScreen(true);
        chooseHeadImage(screen, R.id.fromAlbum_textView);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        Intent confirm = started(screen, UserHeadImageChange.class);
        UserHeadImageChange change = Robolectric.buildActivity(UserHeadImageChange.class, confirm).setup().get();
        // With no path to read, the confirm screen toasts the error and finishes by itself.
        assertEquals("选择文件时出错", toast());
        assertTrue(change.isFinishing());
    }

    @Test
    public void changeUserNameButNotToEmptyOrTheSame() throws Exception {
        JSONObject user = loggedInUser();
        Intent intent = new Intent(app, UsernameChange.class).putExtra("username", user.getString("username"));
        UsernameChange change = Robolectric.buildActivity(UsernameChange.class, intent).setup().get();
        // The field is prefilled from the username extra.
        assertEquals(user.getString("username"), text(change, R.id.userName_editText));
        // Submitting the same name, and then an empty one, is refused with a toast each time, and
        // the screen stays open.
        change.findViewById(R.id.confirm_button).performClick();
        assertEquals("您未做任何修改", toast());
        type(change, R.id.userName_editText, "");
        change.findViewById(R.id.confirm_button).performClick();
        assertEquals("请输入修改名称", toast());
        assertFalse(change.isFinishing());

        type(change, R.id.userName_editText, "菜篮子");
        change.findViewById(R.id.confirm_button).performClick();
        await(change::isFinishing);
        assertEquals("修改成功", toast());
        // A successful change updates both the server's user row and the username preference.
        assertEquals("菜篮子", user.getString("username"));
        assertEquals("菜篮子", SharePreferencesUtil.getValue(app, "username", ""));
    }

    @Test
    public void changeUserNameOfAnUnknownPhoneShowsTheServerMessage() throws Exception {
        // newPhone gives a number the server does not know, so the server's own message is shown
        // and the screen stays open.
        SharePreferencesUtil.putValue(app, "phoneNum", newPhone());
        UsernameChange change = Robolectric.buildActivity(UsernameChange.class).setup().get();
        type(change, R.id.userName_editText, "菜篮子");
        change.findViewById(R.id.confirm_button).performClick();
        await(() -> "该手机号未注册".equals(toast()));
        assertFalse(change.isFinishing());
    }

    @Test
    public void bindAlipayAndOrWeChatButNotNeither() throws Exception {
        JSONObject user = loggedInUser();
        // The cases are: both empty, Alipay only, WeChat only, and both.
        String[][] cases = {{"", ""}, {"ali@example.com", ""}, {"", "wx_one"}, {"ali2@example.com", "wx_two"}};
        for (String[] accounts : cases) {
            // Both preferences are reset before each case so the screen does not start prefilled
            // from the previous one.
            SharePreferencesUtil.putValue(app, "aLiPay", "");
            SharePreferencesUtil.putValue(app, "weChat", "");
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
            type(account, R.id.aLiPay_editText, accounts[0]);
            type(account, R.id.weChat_editText, accounts[1]);
            account.findViewById(R.id.confirmButton).performClick();
            if (accounts[0].isEmpty() && accounts[1].isEmpty()) {
                assertEquals("支付宝或微信不能为空", toast());
                assertFalse(account.isFinishing());
                continue;
            }
            await(account::isFinishing);
            assertEquals("修改成功", toast());
            assertEquals(accounts[0], SharePreferencesUtil.getValue(app, "aLiPay", ""));
            assertEquals(accounts[1], SharePreferencesUtil.getValue(app, "weChat", ""));
        }
        // Each save overwrites the server row, so the row ends with the last pair.
        assertEquals("ali2@example.com", user.getString("alipay"));
        assertEquals("wx_two", user.getString("wx_user"));
    }

    @Test
    public void versionScreenShowsTheManifestVersion() {
        MyRecommend version = Robolectric.buildActivity(MyRecommend.class).setup().get();
        assertEquals("当前版本  1.0", text(version, R.id.version_textView));
    }
}
