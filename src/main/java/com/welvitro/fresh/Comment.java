/*
 * Lets the user rate an order with one to five stars and a text review, listing the order's items
 * above the form. The item list arrives as a serializable intent extra and feeds
 * CommentGoodsAdapter. The rating listener keeps star in step with the bar. The submit button
 * sends the user id, order id, text and star through baseActivity.netRequest with code 1. result()
 * closes the loading dialog and finishes the activity when the server answers with code "200".
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.OrderItemBean;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myview.CircleImageView;
import com.welvitro.myview.MyListView;
import com.welvitro.myview.MyRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*  说明:订单评价Activity
* */
public class Comment extends Activity implements BaseActivity.DealWithResult{

    MyListView comment_listView;
    MyRatingBar ratingBar;
    TextView rating_textView;
    EditText comment_editText;
    LinearLayout back_layout;
    CommentGoodsAdapter adapter;
    BaseActivity baseActivity;
    Button commentButton;
    Map<String,String> map;
    List<OrderItemBean> itemBeanList;
    /**
     * Sent as is when the user never changes the bar.
     */
    int star = 5;//默认评分星级
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        Window window = getWindow();
        // The flag lets setStatusBarColor apply, and the light flag darkens the status icons so
        // they stay readable on white.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        // Without the extra the list is empty, so the adapter reports zero rows instead of failing
        // on a null list.
        if(getIntent().getSerializableExtra("itemBeanList")!= null){
            itemBeanList = (List<OrderItemBean>) getIntent().getSerializableExtra("itemBeanList");
        }else{
            itemBeanList = new ArrayList<>();
        }
        initialization();
    }
    private void initialization(){
        // The dialog is created here so that the submit handler and result() can both check
        // isShowing on it.
        loadingDialog = LoadingDialog.showDialog(this);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        comment_editText = (EditText) findViewById(R.id.comment_editText);
        rating_textView = (TextView) findViewById(R.id.rating_textView);
        ratingBar = (MyRatingBar) findViewById(R.id.myRatingBar);
        ratingBar.setClickable(true);//设置允许用户点击
        // Full steps keep ratings whole, which the integer switch below relies on.
        ratingBar.setStepSize(MyRatingBar.StepSize.Full);//设置是否允许有半个星星或者小星星出现
        ratingBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                // The float is truncated to an int. Any value outside 1 to 5, such as 0, leaves
                // star and the label unchanged.
                switch ((int)ratingCount){
                    case 1:
                        rating_textView.setText("非常不满意");
                        star = 1;
                        break;
                    case 2:
                        rating_textView.setText("不满意");
                        star = 2;
                        break;
                    case 3:
                        rating_textView.setText("一般");
                        star = 3;
                        break;
                    case 4:
                        rating_textView.setText("满意");
                        star = 4;
                        break;
                    case 5:
                        rating_textView.setText("非常满意");
                        star = 5;
                        break;
                }
            }
        });
        comment_listView = (MyListView) findViewById(R.id.comment_listView);
        adapter = new CommentGoodsAdapter(this,itemBeanList);
        comment_listView.setAdapter(adapter);
        commentButton = (Button) findViewById(R.id.commentButton);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty review is rejected before any request, so the rating alone is never
                // sent.
                if(comment_editText.getText().toString().equals("")){
                    Toast.makeText(Comment.this,"评论不能为空",Toast.LENGTH_LONG).show();
                }else {
                    // The dialog is only shown when not already up, so repeated taps do not call
                    // show again.
                    if(!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    map.clear();
                    map.put("user_id", SharePreferencesUtil.getValue(Comment.this,"userId",""));
                    // The order id comes from the "orderId" intent extra, and star goes out as
                    // text, for example "4".
                    map.put("order_id",getIntent().getStringExtra("orderId"));
                    map.put("evaluate",comment_editText.getText().toString());
                    map.put("star",String.valueOf(star));
                    baseActivity.netRequest(Comment.this,map,"http://203.0.113.10:8082/api/order/evaluate",1);
                }
            }
        });
    }
    @Override
    public void result(String result, int netRequestCode) {
        // The dialog is closed before the code switch, so it goes away for every reply, including
        // ones that fail to parse.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        switch (netRequestCode){
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On code "200" the screen closes. Other codes show the server's "message",
                    // and JSON errors show a failure toast, both leaving the form open for another
                    // try.
                    if(jsonObject.getString("code").equals("200")){
                        Toast.makeText(this,"已提交",Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this,"提交失败",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * Adapter over the order items passed in, holding the caller's list by reference.
     */
    class CommentGoodsAdapter extends BaseAdapter{
        Context context;
        List<OrderItemBean> itemBeanList;
        public CommentGoodsAdapter(Context context,List<OrderItemBean> itemBeanList){
            this.context = context;
            this.itemBeanList = itemBeanList;
        }
        @Override
        public int getCount() {
            // Both branches yield the list size, so an empty list gives 0 rows.
            return itemBeanList.size() != 0?itemBeanList.size():0;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given, and the ViewHolder stored in the
            // tag saves repeated findViewById calls on reuse.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.myordergoods_itemlayout,null);
                holder.order_imageView = (CircleImageView) convertView.findViewById(R.id.order_imageView);
                holder.orderName_textView =(TextView)convertView.findViewById(R.id.orderName_textView);
                holder.orderFormat_textView =(TextView)convertView.findViewById(R.id.orderFormat_textView);
                holder.orderPrice_textView =(TextView)convertView.findViewById(R.id.orderPrice_textView);
                holder.orderNum_textView=(TextView)convertView.findViewById(R.id.orderNum_textView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Each row's text comes from the item at its position, and recycled rows are
            // overwritten field by field so no values from an earlier item remain.
            holder.orderName_textView.setText(itemBeanList.get(position).getName());
            holder.orderFormat_textView.setText(itemBeanList.get(position).getFormat());
            holder.orderPrice_textView.setText(itemBeanList.get(position).getPrice());
            holder.orderNum_textView.setText(itemBeanList.get(position).getNum());
            // Absolute image URLs load as given. Any other path is treated as relative and
            // prefixed with the server base address, so "img/a.jpg" becomes the base plus
            // "img/a.jpg".
            if(itemBeanList.get(position).getImage().startsWith("http")){
                Glide.with(context).load(itemBeanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
            }else{
                Glide.with(context).load("http://203.0.113.10:8082/"+itemBeanList.get(position).getImage()).fitCenter().into(holder.order_imageView);
            }
            return convertView;
        }
        /**
         * Caches the five row views found on inflation.
         */
        class ViewHolder{
            CircleImageView order_imageView;
            TextView orderName_textView,orderFormat_textView,orderPrice_textView,orderNum_textView;
        }
    }
}
