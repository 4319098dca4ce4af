/*
 * Lists the comments left on one product as page 1 of a MyViewPager. On every onStart it requests
 * comments using only product_id, and BaseActivity returns the response to result() with code 1.
 * result() rebuilds beanList in place from the "data" array and keeps only entries that have a
 * comment, then the adapter shows each one's user name, time, text and a star rating.
 */
package com.welvitro.mainfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitro.fresh.R;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myview.CircleImageView;
import com.welvitro.myview.MyListView;
import com.welvitro.myview.MyRatingBar;
import com.welvitro.myview.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailsJudgeFragment extends Fragment implements BaseActivity.DealWithResult {

    View view;

    MyListView comment_listView;
    GoodsDetailsCommentAdapter commentAdapter;
    /**
     * Shared by reference with the adapter; result() clears and refills it rather than replacing
     * it.
     */
    List<BaseBean> beanList;
    BaseActivity baseActivity;
    Map<String,String> map;

    MyViewPager myViewPager;
    String goodsID,shopID;

    public GoodsDetailsJudgeFragment(MyViewPager myViewPager, String goodsID, String shopID) {
        this.myViewPager = myViewPager;
        this.goodsID = goodsID;
        this.shopID = shopID;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.goodsdetailsfragment2,container,false);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        beanList = new ArrayList<>();
        initialization();
        // Passes this page's root view to the pager under index 1.
        myViewPager.setObjectForPosition(view,1);
        return view;
    }

    private void initialization(){
        comment_listView = (MyListView) view.findViewById(R.id.comment_listView);
        commentAdapter = new GoodsDetailsCommentAdapter(getActivity(),beanList);
        comment_listView.setAdapter(commentAdapter);
        comment_listView.setFocusable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared so that the request carries only product_id.
        map.clear();
        map.put("product_id",goodsID);
        baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/product_comment",1);
    }

    @Override
    public void result(String result, int netRequestCode) {
        switch (netRequestCode){
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The list is cleared before the array is read, so if "data" is missing the
                    // list ends up empty and the catch block shows an empty list.
                    beanList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        // org.json returns the text "null" for a JSON null, so entries whose
                        // get_comment is null are skipped.
                        if (!object.getString("get_comment").toString().equals("null")) {
                            BaseBean bean = new BaseBean();
                            // evaluate, star and get_user.username are read from the nested
                            // get_comment object, while created_at comes from the outer entry.
                            bean.setComment(object.getJSONObject("get_comment").getString("evaluate"));
                            bean.setCommentRating(object.getJSONObject("get_comment").getString("star").toString());
                            bean.setCommentName(object.getJSONObject("get_comment").getJSONObject("get_user").getString("username"));
                            bean.setCommentTime(object.getString("created_at"));
                            beanList.add(bean);
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Notifies here as well, so the cleared or partly filled list is still
                    // displayed after a parse error.
                    commentAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    public class GoodsDetailsCommentAdapter extends BaseAdapter{

        Context context;
        List<BaseBean> beanList;

        public GoodsDetailsCommentAdapter(Context context, List<BaseBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            // Returns the list size in every case, including 0 when no comments were kept.
            return beanList.size()!=0?beanList.size():0;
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
            // A recycled row keeps its ViewHolder in its tag, so the child views are looked up
            // only when a row is first inflated.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.goodsdetailsfragment2_item,null);
                holder.myRatingBar = (MyRatingBar) convertView.findViewById(R.id.myRatingBar);
                holder.name_textView = (TextView) convertView.findViewById(R.id.name_textView);
                holder.time_textView = (TextView) convertView.findViewById(R.id.time_textView);
                holder.comment_textView = (TextView) convertView.findViewById(R.id.comment_textView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name_textView.setText(beanList.get(position).getCommentName());
            holder.time_textView.setText(beanList.get(position).getCommentTime());
            holder.comment_textView.setText(beanList.get(position).getComment());
            // The rating bar only displays a value and does not respond to taps.
            holder.myRatingBar.setClickable(false);
            // The star value is matched as text: "1" to "5" give that many stars, and anything
            // else, such as "0" or "4.5", shows 5; for example, "3" gives setStar(3.0F).
            switch (beanList.get(position).getCommentRating()){
                case "1":
                    holder.myRatingBar.setStar(1.0F);
                    break;
                case "2":
                    holder.myRatingBar.setStar(2.0F);
                    break;
                case "3":
                    holder.myRatingBar.setStar(3.0F);
                    break;
                case "4":
                    holder.myRatingBar.setStar(4.0F);
                    break;
                case "5":
                    holder.myRatingBar.setStar(5.0F);
                    break;
                default:
                    holder.myRatingBar.setStar(5.0F);
                    break;
            }
            return convertView;
        }

        class ViewHolder{
            CircleImageView imageView;
            MyRatingBar myRatingBar;
            TextView name_textView,time_textView,comment_textView;
        }
    }

}
