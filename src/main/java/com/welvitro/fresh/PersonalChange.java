/*
 * Shows the signed-in user's name, phone number and avatar from shared preferences, links to the
 * name, password and account pages, and signs the user out. To change the avatar, camera and
 * storage permissions are checked first, then a bottom dialog offers camera, album or cancel. The
 * album path or camera file goes to UserHeadImageChange. When that page returns OK, the file is
 * uploaded with request code 1, and result() stores the returned head_image path and reloads the
 * avatar. The fields imagePath, mediaFile and photoUri carry the chosen image across these
 * activity round trips, so each must be set before its matching result arrives.
 */
package com.welvitro.fresh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.PermissionsActivity;
import com.welvitro.myutils.PermissionsChecker;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myview.BottomDialog;
import com.welvitro.myview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, bottom-dialog item listener and request callback, so
 * onClick, onBottomMenuItemClick and result each dispatch on a view id or request code.
 */
public class PersonalChange extends Activity implements BottomDialog.OnBottomMenuItemClickListener, View.OnClickListener, BaseActivity.DealWithResult {

    /**
     * Created in initialization(); shown only when an avatar upload starts and dismissed at the
     * top of result().
     */
    private LoadingDialog loadingDialog;
    //图片本地路径
    private String imagePath;
    //底部对话框对象
    BottomDialog bottomDialog;
    //基础Activity类对象
    private BaseActivity baseActivity;
    //存储网络请求的参数
    private Map<String, Object> map;

    /**
     * 布局文件控件种类申明
     */
    //返回布局
    LinearLayout back_layout;
    //用户头像布局
    RelativeLayout headImage_layout;
    //更改用户名布局
    RelativeLayout changeName_layout;
    //修改密码布局
    RelativeLayout passwordChange_layout;
    //账号与安全布局
    RelativeLayout account_layout;
    //退出登录按钮
    Button exitLoginButton;

    //用户头像控件
    CircleImageView headImage_imageView;
    //用户名称控件
    TextView userName_textView;
    //用户电话控件
    TextView phoneNum_textView;

    /**
     * 运行动态权限管理
     */
    //动态权限管理对象
    private PermissionsChecker checker;
    //所申请权限结果请求码
    private static final int PERMISSION_REQUEST_CODE = 250;
    //所申请权限列表
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 打开本地图片
     */
    //打开本地图片请求码
    private static final int REQUEST_CODE_PICK_IMAGE = 101;
    //打开本地照相请求码
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 102;
    //本地图片或照片的保存路径
    private File mediaFile;
    //照相保存临时文件
    private Uri photoUri;
    //用于判断返回图片或照片
    private final int HEAD_IMAGE_PICTURE = 1001;
    /**
     * Request codes for the crop page. They differ from 101, 102 and 250, so onActivityResult can
     * tell each return apart and choose whether to upload imagePath (1001) or mediaFile (1002).
     */
    private final int HEAD_IMAGE_CAMERA = 1002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalchange_layout);
        //沉浸式状态栏
        Window window = getWindow();
        // Needed for setStatusBarColor to apply; the light flag keeps the status bar icons dark on
        // the white bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        // Request helper; registering this activity means upload replies arrive in result().
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();

        // Used by onClick to decide between the permission page and the avatar dialog.
        checker = new PermissionsChecker(this);
        initialization();
    }

    /**
     * 方法
     * 功能：布局文件定义的控件种类初始化
     * 参数：void
     * 返回值：void
     */
    private void initialization() {
        // Only created here, not shown.
        loadingDialog = LoadingDialog.showDialog(this);

        //返回布局
        back_layout = findViewById(R.id.back_layout);
        //用户头像布局
        headImage_layout = findViewById(R.id.headImage_layout);
        //更改密码布局
        passwordChange_layout = findViewById(R.id.passwordChange_layout);
        //更改用户名布局
        changeName_layout = findViewById(R.id.changeName_layout);
        //账号与安全布局
        account_layout = findViewById(R.id.account_layout);

        //用户头像
        headImage_imageView = findViewById(R.id.headImage_imageView);
        //用户名
        userName_textView = findViewById(R.id.userName_textView);
        //手机号
        phoneNum_textView = findViewById(R.id.phoneNum_textView);

        //退出登录
        exitLoginButton = findViewById(R.id.exitLoginButton);

        // All five rows and the button share onClick, which dispatches on the view id.
        back_layout.setOnClickListener(this);
        headImage_layout.setOnClickListener(this);
        passwordChange_layout.setOnClickListener(this);
        changeName_layout.setOnClickListener(this);
        account_layout.setOnClickListener(this);
        exitLoginButton.setOnClickListener(this);
        //定义底部弹出对话框
        bottomDialog = new BottomDialog(this, R.layout.dialog_headimage, new int[]{R.id.fromCamera_textView, R.id.fromAlbum_textView, R.id.cancelSelect_textView});
        // The three ids given to the dialog above are the items reported to onBottomMenuItemClick.
        bottomDialog.setOnBottomMenuItemClickListener(this);

    }

    /**
     * 方法
     * 功能：从SharePreferences中取出用户姓名，若用户不存在，显示电话号码
     * 参数：onStart
     * 返回值：void
     */
    @Override
    protected void onStart() {
        // Reading the preferences in onStart rather than onCreate means a name changed on
        // UsernameChange shows after coming back. The name falls back to the stored phone number,
        // and then to "未登录".
        super.onStart();
        //从SharePreferences中取出用户姓名，若用户不存在，显示电话号码
        userName_textView.setText(SharePreferencesUtil.getValue(PersonalChange.this, "username", SharePreferencesUtil.getValue(PersonalChange.this, "phoneNum", "未登录")).toString());
        //从SharePreferences中取出电话号码
        phoneNum_textView.setText(SharePreferencesUtil.getValue(PersonalChange.this, "phoneNum", "未登录").toString());
        // A stored value starting with "http" is loaded as a full URL; anything else, such as the
        // path saved by result(), gets the server root prepended. An empty value leaves just the
        // root, and a failed load shows the personal_nologin drawable.
        if (SharePreferencesUtil.getValue(PersonalChange.this, "headImage", "").startsWith("http")) {
            Glide.with(this)
                    .load(SharePreferencesUtil.getValue(PersonalChange.this, "headImage", ""))
                    .fitCenter()
                    .error(R.drawable.personal_nologin)
                    .into(headImage_imageView);
        } else {
            //头像显示
            Glide.with(this)
                    .load("http://203.0.113.10:8082/" + SharePreferencesUtil.getValue(PersonalChange.this, "headImage", ""))
                    .fitCenter()
                    .error(R.drawable.personal_nologin)
                    .into(headImage_imageView);
        }
    }

    /**
     * 方法
     * 功能：处理点击事件
     * 参数：View v
     * 返回值：void
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.back_layout:
                finish();
                break;
            //选择头像的来源
            case R.id.headImage_layout:
                //检查权限
                if (checker.lacksPermissions(PERMISSIONS)) {
                    // If any of the three permissions is missing, the permission page opens with
                    // code 250. onActivityResult has no case for 250, so after granting, the row
                    // has to be tapped again to open the dialog.
                    PermissionsActivity.startActivityForResult(this, PERMISSION_REQUEST_CODE, PERMISSIONS);
                } else {
                    //选择完成后显示底部弹出框
                    bottomDialog.show();
                }
                break;
            //个人用户名更改
            case R.id.changeName_layout:
                //跳转到更改用户名
                Intent intentUsername = new Intent(PersonalChange.this, UsernameChange.class);
                // Passes the name as shown, which may be the phone-number fallback, as the
                // "username" extra.
                intentUsername.putExtra("username", userName_textView.getText().toString());
                startActivity(intentUsername);
                break;
            //密码更改
            case R.id.passwordChange_layout:
                Intent intentPassword = new Intent(PersonalChange.this, PasswordChange.class);
                startActivity(intentPassword);
                break;
            //账号与安全
            case R.id.account_layout:
                Intent intentAccount = new Intent(this, AccountActivity.class);
                startActivity(intentAccount);
                break;
            //退出登录
            case R.id.exitLoginButton:
                // Clears every stored value, then writes isFirst back as false so that flag is
                // still set after sign-out.
                SharePreferencesUtil.clear(this);
                SharePreferencesUtil.putValue(this, "isFirst", false);
                // Removes the push alias through the push library before leaving.
                JPushInterface.deleteAlias(this, 0);
                Toast.makeText(this, "退出登录", Toast.LENGTH_LONG).show();
                finish();
            // The sign-out case has no break and falls through to here, which only breaks.
            default:
                break;
        }
    }

    /**
     * 方法
     * 功能：底部对话框点击事件
     * 参数：BottomDialog dialog,View view:定义布局文件中的视图对象
     * 返回值：void
     */
    @Override
    public void onBottomMenuItemClick(BottomDialog dialog, View view) {
        switch (view.getId()) {
            //从相机获取
            case R.id.fromCamera_textView:
                //判断安卓版本
                if (Build.VERSION.SDK_INT >= 24) {
                    Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //保存图片的获取路径
                    photoUri = get24MediaFileUri();
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    //给目标应用一个临时授权
                    takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    //跳转到照相页面
                    startActivityForResult(takeIntent, REQUEST_CODE_CAPTURE_CAMERA);
                } else {
                    Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //保存图片的获取路径
                    photoUri = getMediaFileUri();
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    //给目标应用一个临时授权
                    takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    //跳转到照相页面
                    startActivityForResult(takeIntent, REQUEST_CODE_CAPTURE_CAMERA);
                }
                break;
            //从相册获取
            case R.id.fromAlbum_textView:
                // Picks from external images; onActivityResult turns the returned data Uri into a
                // file path with getPath().
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                break;
            //取消
            case R.id.cancelSelect_textView:
                // Cancel only shows a toast.
                Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * 方法
     * 功能：处理头像上传的网络请求结果
     * 参数：String result,int netRequestCode:请求码和网络处理结果
     * 返回值：void
     */
    @Override
    public void result(String result, int netRequestCode) {
        // Dismissed before the reply is parsed, so it closes on success and on failure alike.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        switch (netRequestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        // On success, head_image is taken from the first element of the data
                        // array, stored, and loaded with the server root prepended, as in onStart.
                        SharePreferencesUtil.putValue(this, "headImage", jsonObject.getJSONArray("data").getJSONObject(0).getString("head_image"));
                        Toast.makeText(this, "上传成功", Toast.LENGTH_LONG).show();
                        Glide.with(this)
                                .load("http://203.0.113.10:8082/" + SharePreferencesUtil.getValue(PersonalChange.this, "headImage", ""))
                                .fitCenter()
                                .error(R.drawable.personal_nologin)
                                .into(headImage_imageView);
                    } else {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A non-JSON reply, or one missing data or head_image, ends here with a
                    // failure toast; the stored avatar is left unchanged.
                    e.printStackTrace();
                    Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 方法
     * 功能：处理相册选图、相机拍照及头像裁剪页面的返回结果
     * 参数：int requestCode:请求码,int resultCode:操作结果反馈码,Intent data:界面跳转数据传递
     * 返回值：void
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //来自从相册获取图片的信息(避免为0，REQUEST_CODE不应太小)
            case REQUEST_CODE_PICK_IMAGE:
                // The album result needs both OK and data, because the chosen image's Uri comes in
                // data.
                if (data != null && resultCode == RESULT_OK) {
                    // Kept in a field because the upload happens in a later callback, under
                    // HEAD_IMAGE_PICTURE.
                    imagePath = getPath(data);
                    Intent intent = new Intent(PersonalChange.this, UserHeadImageChange.class);
                    intent.putExtra("image", imagePath);
                    startActivityForResult(intent, HEAD_IMAGE_PICTURE);
                    // 页面之间切换渐变效果
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            //来自相机拍摄获取图片的信息(避免为0，REQUEST_CODE不应太小)
            case REQUEST_CODE_CAPTURE_CAMERA:
                //OK
                if (resultCode == RESULT_OK) {
                    // If the camera app returns a thumbnail in "data", it is only shown; that
                    // branch opens no crop page and starts no upload.
                    if (data != null && data.hasExtra("data")) {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        //设置图片
                        headImage_imageView.setImageBitmap(bitmap);
                    } else {
                        //拍摄之后页面跳转（没有缩略图时也是）
                        Intent intent = new Intent(PersonalChange.this, UserHeadImageChange.class);
                        // mediaFile was set by get24MediaFileUri or getMediaFileUri when the
                        // camera was launched, and is the file the camera wrote to.
                        intent.putExtra("image", mediaFile.getPath());
                        startActivityForResult(intent, HEAD_IMAGE_CAMERA);
                        // 页面之间切换渐变效果
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        //拍摄的照片显示到照片的地方
                        if (Build.VERSION.SDK_INT >= 24) {
                            Bitmap bitmap = null;
                            // Try-with-resources closes the stream even when decoding fails.
                            try (InputStream in = getContentResolver().openInputStream(photoUri)) {
                                bitmap = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //设置图片
                            headImage_imageView.setImageBitmap(bitmap);
                        } else {
                            // Below 24, photoUri is a file Uri, so its path is the file path.
                            Bitmap bitmap = BitmapFactory.decodeFile(photoUri.getPath());
                            //设置图片
                            headImage_imageView.setImageBitmap(bitmap);
                        }
                    }
                }
                break;
            //图像上传
            case HEAD_IMAGE_PICTURE:
                // Uploads only when the crop page returns OK; backing out leaves the avatar as it
                // was.
                if (resultCode == RESULT_OK) {
                    if(!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    /**
                     * 网络请求
                     */
                    map.clear();
                    // Sends the stored phone number and username with the image as a File. This
                    // netRequest overload takes the code before the URL and a map with Object
                    // values.
                    map.put("phone", SharePreferencesUtil.getValue(this, "phoneNum", ""));
                    map.put("username", SharePreferencesUtil.getValue(this, "username", ""));
                    map.put("head_image", new File(imagePath));
                    // Code 1 routes the reply to result(); album and camera uploads share this
                    // endpoint and code.
                    baseActivity.netRequest(PersonalChange.this, 1, "http://203.0.113.10:8082/api/changeUsername", map);
                }
                break;
            case HEAD_IMAGE_CAMERA:
                if (resultCode == RESULT_OK) {
                    if(!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    /**
                     * 网络请求
                     */
                    map.clear();
                    map.put("phone", SharePreferencesUtil.getValue(this, "phoneNum", ""));
                    map.put("username", SharePreferencesUtil.getValue(this, "username", ""));
                    // The camera path uploads mediaFile itself instead of imagePath.
                    map.put("head_image", mediaFile);
                    baseActivity.netRequest(PersonalChange.this, 1, "http://203.0.113.10:8082/api/changeUsername", map);
                }
                break;
        }
    }

    /**
     * 方法
     * 功能：获取本地图片路径地址
     * 参数：Intent intent:界面跳转数据传递
     * 返回值：String
     */
    private String getPath(Intent intent) {
        //获取所选择的图片的Uri
        Uri selectImageUri = intent.getData();
        //获取所选择的照片的绝对路径
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Asks the content provider for the DATA column, which holds the file path of the picked
        // image.
        Cursor cursor = getContentResolver().query(selectImageUri,
                filePathColumn, null, null, null);
        // 移动到第一行
        cursor.moveToFirst();
        // 取得路径列的索引
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // Picture对应的路径，没有该列时为空
        String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
        // 关闭游标
        cursor.close();

        // Null when the provider offers no DATA column.
        return picturePath;
    }

    /**
     * 方法
     * 功能：获取图片保存路径（>=24）
     * 参数：void
     * 返回值：Uri
     */
    private Uri get24MediaFileUri() {
        // The returned Uri is also written to the photoUri field by the caller, and mediaFile is
        // set as a side effect.
        Uri photoUri = null;
        // 在公共图片目录中建一个xinxianzhidao目录存放图片，创建失败则返回null
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "xinxianzhidao");
        // If the directory neither exists nor can be created, null is returned and mediaFile keeps
        // its previous value.
        if (mediaStorageDir.exists()
                || mediaStorageDir.mkdirs()) {
            // 创建一个以时间为名称的文件
            @SuppressLint("SimpleDateFormat")
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new java.util.Date());
            // The name is IMG_ plus a 14-digit timestamp accurate to the second, so two shots in
            // the same second map to the same file.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            // The authority package name plus ".fileProvider" must match a provider declared in
            // the manifest, or getUriForFile throws.
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mediaFile);
        }
        return photoUri;
    }

    /**
     * 方法
     * 功能：获取图片保存路径（<24）
     * 参数：void
     * 返回值：Uri
     */
    private Uri getMediaFileUri() {
        Uri photoUri = null;
        // 在公共图片目录中建一个xinxianzhidao目录存放图片，创建失败则返回null
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "xinxianzhidao");
        if (mediaStorageDir.exists()
                || mediaStorageDir.mkdirs()) {
            // 创建一个以时间为名称的文件
            @SuppressLint("SimpleDateFormat")
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new java.util.Date());
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            // A plain file Uri, used only below API 24, where sharing it with the camera app is
            // allowed.
            photoUri = Uri.fromFile(mediaFile);
        }
        return photoUri;
    }
}
