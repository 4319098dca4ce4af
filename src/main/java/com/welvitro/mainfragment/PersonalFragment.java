/*
 * Builds the personal-centre tab: it inflates the layout, finds every row and sends all their
 * clicks to one handler, which opens a screen according to the login flag stored in shared
 * preferences. Each time the tab starts or is shown again, the header is refilled from stored user
 * fields, and a coupon-and-points request goes out with code 1. The reply to that request comes
 * back into result(). The BaseActivity instance is used only as a network helper that routes
 * replies to this fragment. onCreateView must run before onStart or onHiddenChanged, because both
 * use the views and the map it sets up.
 */
package com.welvitro.mainfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitro.fresh.Connection;
import com.welvitro.fresh.LoginActivity;
import com.welvitro.fresh.MyAddress;
import com.welvitro.fresh.MyCollection;
import com.welvitro.fresh.MyDiscount;
import com.welvitro.fresh.MyOrder1;
import com.welvitro.fresh.MyOrder2;
import com.welvitro.fresh.MyOrder3;
import com.welvitro.fresh.MyOrder4;
import com.welvitro.fresh.MyPoint;
import com.welvitro.fresh.MyRecommend;
import com.welvitro.fresh.Notify;
import com.welvitro.fresh.PersonalChange;
import com.welvitro.fresh.R;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*个人中心*/

public class PersonalFragment extends Fragment implements View.OnClickListener,BaseActivity.DealWithResult{
    /**
     * Inflated root view; initialization looks up every child view from it, so it must be set
     * first.
     */
    View view;
    //我的订单，全部，待付款等等
    LinearLayout myOrder1_layout,myOrder2_layout,myOrder3_layout,myOrder4_layout;
    //个人信息修改，优惠券，积分，我的地址，收藏，推荐
    RelativeLayout personalChange_layout,myDiscount_layout,myPoint_layout,myAddress_layout,myCollection_layout,myRecommend_layout;
    //服务电话
    RelativeLayout serviceNum_layout;
    /**
     * Shared across clicks; onClick resets it to null each time, so a click whose id matches no
     * case starts nothing.
     */
    Intent intent;
    ImageView notify_imageView;
    ImageView personal_imageView;
    TextView userName_textView;
    TextView phoneNum_textView;
    TextView coupon_textView;
    TextView point_textView;
    //未登录的时候隐藏
    LinearLayout couponAndPointLayout;

    /**
     * Not shown as a screen; its netRequest hands each reply to this fragment's result() once
     * setDealWithResult has registered the fragment.
     */
    private BaseActivity baseActivity;
    /**
     * Request parameters reused by onStart and onHiddenChanged; both clear it before adding
     * user_id, so no key from an earlier request carries over.
     */
    private Map<String,String>map;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view=LayoutInflater.from(getActivity()).inflate(R.layout.personal_layout,container,false);
        baseActivity=new BaseActivity();
        // Registered before any request can be sent, so replies always find a listener.
        baseActivity.setDealWithResult(this);
        map=new HashMap<>();
        initialization();
        return view;
    }

    /**
     * Finds every child view and makes this fragment the click listener for the notify icon and
     * all rows. It also sizes the status-bar spacer, so it must run after the view is inflated.
     */
    private void initialization(){
        notify_imageView=(ImageView)view.findViewById(R.id.notify_imageView);
        personal_imageView=(ImageView) view.findViewById(R.id.personal_imageView);
        userName_textView=(TextView)view.findViewById(R.id.userName_textView);
        phoneNum_textView=(TextView)view.findViewById(R.id.phoneNum_textView);
        coupon_textView=(TextView)view.findViewById(R.id.coupon_textView);
        point_textView=(TextView)view.findViewById(R.id.point_textView);
        personalChange_layout=(RelativeLayout)view.findViewById(R.id.personalChange_layout);
        myDiscount_layout=(RelativeLayout)view.findViewById(R.id.myDiscount_layout);
        myPoint_layout=(RelativeLayout)view.findViewById(R.id.myPoint_layout);
        myAddress_layout=(RelativeLayout)view.findViewById(R.id.myAddress_layout);
        myCollection_layout=(RelativeLayout)view.findViewById(R.id.myCollection_layout);
        myRecommend_layout=(RelativeLayout)view.findViewById(R.id.myRecommend_layout);
        serviceNum_layout=(RelativeLayout)view.findViewById(R.id.serviceNum_layout);
        myOrder1_layout=(LinearLayout)view.findViewById(R.id.myOrder1_layout);
        myOrder2_layout=(LinearLayout)view.findViewById(R.id.myOrder2_layout);
        myOrder3_layout=(LinearLayout)view.findViewById(R.id.myOrder3_layout);
        myOrder4_layout=(LinearLayout)view.findViewById(R.id.myOrder4_layout);
        couponAndPointLayout=(LinearLayout)view.findViewById(R.id.couponAndPointLayout);

        notify_imageView.setOnClickListener(this);
        personalChange_layout.setOnClickListener(this);
        myDiscount_layout.setOnClickListener(this);
        myPoint_layout.setOnClickListener(this);
        myAddress_layout.setOnClickListener(this);
        myCollection_layout.setOnClickListener(this);
        myRecommend_layout.setOnClickListener(this);
        serviceNum_layout.setOnClickListener(this);
        myOrder1_layout.setOnClickListener(this);
        myOrder2_layout.setOnClickListener(this);
        myOrder3_layout.setOnClickListener(this);
        myOrder4_layout.setOnClickListener(this);

        // The spacer at the top is given the system status bar height, so content is not drawn
        // under the status bar once onHiddenChanged lets the layout extend behind it. The existing
        // LayoutParams object is changed in place while the view is not yet laid out, so the first
        // layout uses the new height.
        View statusBarView=view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams=statusBarView.getLayoutParams();
        layoutParams.height=getStatusBarHeight();
    }
    /**
     * The notify icon opens its screen whether or not the user is logged in. Any other view opens
     * LoginActivity when loginState is false. Otherwise the switch picks the target screen. For
     * example, tapping the points row while logged out opens LoginActivity, not MyPoint.
     */
    @Override
    public void onClick(View v) {
        intent=null;
        if (v.getId()==R.id.notify_imageView){
            intent=new Intent(getActivity(),Notify.class);
        }else if (!SharePreferencesUtil.getValue(getActivity(),"loginState",false)){
            intent=new Intent(getActivity(),LoginActivity.class);
        }else {
            switch (v.getId()){
                case R.id.personalChange_layout:
                    intent=new Intent(getActivity(),PersonalChange.class);
                    break;
                case R.id.myDiscount_layout:
                    intent=new Intent(getActivity(),MyDiscount.class);
                    intent.putExtra("SIGN","show");
                    break;
                case R.id.myPoint_layout:
                    intent=new Intent(getActivity(),MyPoint.class);
                    // Passes the point count shown right now: either "0" or the value from the
                    // last coupon-and-points reply. Nothing is fetched again here.
                    intent.putExtra("point",point_textView.getText().toString());
                    break;
                case R.id.myOrder1_layout:
                    intent=new Intent(getActivity(), MyOrder1.class);
                    break;
                case R.id.myOrder2_layout:
                    intent=new Intent(getActivity(), MyOrder2.class);
                    break;
                case R.id.myOrder3_layout:
                    intent=new Intent(getActivity(), MyOrder3.class);
                    break;
                case R.id.myOrder4_layout:
                    intent=new Intent(getActivity(), MyOrder4.class);
                    break;
                case R.id.myAddress_layout:
                    intent=new Intent(getActivity(),MyAddress.class);
                    intent.putExtra("SIGN","show");
                    break;
                case R.id.myCollection_layout:
                    intent=new Intent(getActivity(),MyCollection.class);
                    break;
                case R.id.myRecommend_layout:
                    intent=new Intent(getActivity(),MyRecommend.class);
                    break;
                case R.id.serviceNum_layout:
                    intent=new Intent(getActivity(),Connection.class);
                    break;
            }
        }
        // Stays null when the clicked id matched no case in the switch.
        if (intent!=null){
            startActivity(intent);
        }
    }
    /**
     * Runs each time the fragment starts, such as after returning from LoginActivity or
     * PersonalChange, so the header shows the current login state.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!SharePreferencesUtil.getValue(getActivity(),"loginState",false)){
            // Logged-out view: the phone number and the coupon/points row are hidden, and both
            // counts go back to "0" so numbers from an earlier session cannot show later.
            userName_textView.setText("未登录");
            phoneNum_textView.setVisibility(View.GONE);
            couponAndPointLayout.setVisibility(View.GONE);
            personal_imageView.setImageResource(R.drawable.personal_nologin);
            coupon_textView.setText("0");
            point_textView.setText("0");
        }else {
            // Shows the stored username, or the stored phone number when there is no username;
            // both default to an empty string.
            userName_textView.setText(SharePreferencesUtil.getValue(getActivity(),"username",SharePreferencesUtil.getValue(getActivity(),"phoneNum","")));
            phoneNum_textView.setVisibility(View.VISIBLE);
            phoneNum_textView.setText(SharePreferencesUtil.getValue(getActivity(),"phoneNum",""));
            // The stored head image is a relative path added to the server base URL. If loading
            // fails, Glide shows the logged-out placeholder.
            Glide.with(getActivity()).load("http://203.0.113.10:8082/"+SharePreferencesUtil.getValue(getActivity(),"headImage",""))
                .fitCenter().error(R.drawable.personal_nologin).into(personal_imageView);
            couponAndPointLayout.setVisibility(View.VISIBLE);

            // The map is cleared and only user_id is sent; request code 1 matches case 1 in
            // result().
            map.clear();
            map.put("user_id",SharePreferencesUtil.getValue(getActivity(),"userId",""));
            baseActivity.netRequest(getActivity(), "http://203.0.113.10:8082/api/getCouponIntergral",1,map);
        }
    }

    /**
     * Show and hide through fragment transactions do not call onStart, so the header refresh is
     * repeated here whenever the fragment becomes visible. The window belongs to the hosting
     * activity, so the transparent, full-screen status bar setting is applied again each time.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            Window window=getActivity().getWindow();
            // This flag is needed for setStatusBarColor to take effect. The layout-fullscreen flag
            // lets content extend under the bar, which the spacer then pads.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (!SharePreferencesUtil.getValue(getActivity(),"loginState",false)){
                userName_textView.setText("未登录");
                phoneNum_textView.setVisibility(View.GONE);
                couponAndPointLayout.setVisibility(View.GONE);
                personal_imageView.setImageResource(R.drawable.personal_nologin);
                coupon_textView.setText("0");
                point_textView.setText("0");
            }else {
                userName_textView.setText(SharePreferencesUtil.getValue(getActivity(),"username",SharePreferencesUtil.getValue(getActivity(),"phoneNum","")));
                phoneNum_textView.setVisibility(View.VISIBLE);
                phoneNum_textView.setText(SharePreferencesUtil.getValue(getActivity(),"phoneNum",""));
                Glide.with(getActivity()).load("http://203.0.113.10:8082/"+SharePreferencesUtil.getValue(getActivity(),"headImage",""))
                        .fitCenter().error(R.drawable.personal_nologin).into(personal_imageView);
                couponAndPointLayout.setVisibility(View.VISIBLE);

                map.clear();
                map.put("user_id",SharePreferencesUtil.getValue(getActivity(),"userId",""));
                baseActivity.netRequest(getActivity(), "http://203.0.113.10:8082/api/getCouponIntergral",1,map);
            }
        }
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name. Returns 0 when no such resource
     * exists, which collapses the spacer.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Code 1 expects data.coupon and data.integral and shows them as strings. If the JSON is
     * malformed or a key is missing, the exception is printed and both labels keep their previous
     * text.
     */
    @Override
    public void result(String result, int netRequestCode) {
        switch (netRequestCode){
            case 1:
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    coupon_textView.setText(jsonObject.getJSONObject("data").getString("coupon"));
                    point_textView.setText(jsonObject.getJSONObject("data").getString("integral"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
