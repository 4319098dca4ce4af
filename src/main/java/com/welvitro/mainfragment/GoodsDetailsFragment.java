/*
 * Shows the text summary of one product as page 0 of a MyViewPager, using the goods and shop ids
 * given to the constructor. On every onStart it requests the product details, adding user_id only
 * when the login flag is set, and BaseActivity returns the response to result() with code 1. The
 * raw response is first handed to the NetRequestListener so the host can use the rest of the data,
 * and then the "summary" field is shown in goodsDetails_textView.
 */
package com.welvitro.mainfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitro.fresh.R;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myview.MyViewPager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailsFragment extends Fragment implements BaseActivity.DealWithResult {

    View view;
    TextView goodsDetails_textView;

    BaseActivity baseActivity;
    Map<String,String> map;

    public LinearLayout introduce_layout;

    MyViewPager myViewPager;
    String goodsID,shopID;

    public GoodsDetailsFragment(MyViewPager myViewPager, String goodsID, String shopID, NetRequestListener netRequestListener) {
        this.myViewPager = myViewPager;
        this.goodsID = goodsID;
        this.shopID = shopID;
        this.netRequestListener = netRequestListener;
    }

    /**
     * Receives the unparsed detail response before this fragment reads the summary from it.
     */
    private NetRequestListener netRequestListener;

    /**
     * Implemented by the host to receive the raw product-detail JSON string.
     */
    public interface NetRequestListener{
        void netRequest(String result);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.goodsdetailsfragment1,container,false);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        map = new HashMap<>();
        initialization();
        // Passes this page's root view to the pager under index 0.
        myViewPager.setObjectForPosition(view,0);
        return view;
    }

    private void initialization(){
        introduce_layout = (LinearLayout) view.findViewById(R.id.introduce_layout);
        goodsDetails_textView = (TextView) view.findViewById(R.id.goodsDetails_textView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared so that a user_id left over from an earlier onStart is dropped if the user has
        // since logged out.
        map.clear();
        if (SharePreferencesUtil.getValue(getActivity(),"loginState",false)) {
            map.put("user_id", SharePreferencesUtil.getValue(getActivity(), "userId", ""));
        }
        map.put("id",goodsID);
        map.put("store_id",shopID);
        baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/prodetail",1);
    }

    @Override
    public void result(String result, int netRequestCode) {
        switch (netRequestCode){
            case 1:
                if (!isAdded()){//页面已关闭
                    break;
                }
                // Runs only while the fragment is attached, so a closed page neither notifies the
                // host nor touches its views.
                netRequestListener.netRequest(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject object = jsonObject.getJSONObject("data");
                    // Reads data.summary; if either key is missing the exception is logged and the
                    // text stays as it was.
                    goodsDetails_textView.setText(object.getString("summary").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
