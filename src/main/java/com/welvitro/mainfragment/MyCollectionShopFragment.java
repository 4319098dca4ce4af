/*
 * Shows the stores the signed-in user has collected and opens a store detail screen when a row is
 * tapped. onCreateView wires the network helper, parameter map and list, and binds the list to the
 * adapter. Each onStart posts the stored user id under the key user_id, and result with request
 * code 1 rebuilds the list from the reply. The adapter reads the same list object, so refilling it
 * in place and calling notifyDataSetChanged is what refreshes the screen.
 */
package com.welvitro.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitro.fresh.R;
import com.welvitro.fresh.ShopDetails;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myutils.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的收藏-商铺
 */
public class MyCollectionShopFragment extends Fragment implements BaseActivity.DealWithResult
{

	View view;
	BaseActivity baseActivity;
	Map<String,String> map;
	List<BaseBean> beanList;

	ListView shopCollection_listView;
	MyCollectionShopAdapter adapter;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		view = LayoutInflater.from(getActivity()).inflate(R.layout.mycollectionfragment1, container, false);

		baseActivity = new BaseActivity();                  		// 网络请求
		// Registering this fragment as the callback is what routes the helper's replies into
		// result.
		baseActivity.setDealWithResult(this);
		map = new HashMap<>();
		beanList = new ArrayList<>();

		initialization();

		return view;
	}

	private void initialization()
	{
		shopCollection_listView = (ListView) view.findViewById(R.id.shopCollection_listView);
		adapter = new MyCollectionShopAdapter(getActivity(),beanList);
		shopCollection_listView.setAdapter(adapter);
		shopCollection_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				Intent intent = new Intent(getActivity(),ShopDetails.class);
				// Only the store id is passed on; position i maps straight into beanList because
				// the adapter shares it.
				intent.putExtra("shopID",beanList.get(i).getShopID());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// 请求网络
		map.clear();
		// The map is reused and cleared just above; a missing saved user id is sent as an empty
		// string.
		map.put("user_id",SharePreferencesUtil.getValue(getActivity(),"userId",""));
		// Request code 1 here must match the case handled in result.
		baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/user_store_list",1);
	}

	@Override
	public void result(String s, int i)
	{
		switch (i)
		{
			case 0x1:
				try
				{
					JSONObject jsonObject = new JSONObject(s);
					// Cleared before refilling so each start replaces the list rather than
					// appending to it.
					beanList.clear();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for(int a=0;a<jsonArray.length();a++){
						JSONObject object = jsonArray.getJSONObject(a);
						BaseBean baseBean = new BaseBean();
						// Each item's store fields sit inside a nested get_collects object; an
						// item without it throws and ends the loop early.
						baseBean.setShopID(object.getJSONObject("get_collects").getString("id"));
						baseBean.setName(object.getJSONObject("get_collects").getString("store_name"));
						baseBean.setImage(object.getJSONObject("get_collects").getString("store_image"));
						beanList.add(baseBean);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e)
				{
					// On a parse failure the list keeps whatever was added before the failing
					// item, and the adapter is still notified.
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	public class MyCollectionShopAdapter extends BaseAdapter
	{
		Context context;
		List<BaseBean> beanList;

		public MyCollectionShopAdapter(Context context, List<BaseBean> beanList)
		{
			this.context = context;
			this.beanList = beanList;
		}

		@Override
		public int getCount()
		{
			// Yields the list size either way, zero for an empty reply.
			return beanList.size() != 0 ? beanList.size() : 0;
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup)
		{
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; the holder in the tag saves
			// lookups on reuse.
			if (view == null)
			{
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.mycollection_itemshop, null);
				holder.shop_imageView = (ImageView) view.findViewById(R.id.shop_imageView);
				holder.shopName_textView = (TextView) view.findViewById(R.id.shopName_textView);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.shopName_textView.setText(beanList.get(i).getName());
			// 相对路径的图片需拼接服务器地址
			if (beanList.get(i).getImage().startsWith("http")) {
				Glide.with(context).load(beanList.get(i).getImage()).fitCenter().into(holder.shop_imageView);
			} else {
				// For example, an image value of uploads/s.png is loaded from the server base
				// address followed by uploads/s.png; values starting with http, including https,
				// take the branch above unchanged.
				Glide.with(context).load("http://203.0.113.10:8082/" + beanList.get(i).getImage()).fitCenter().into(holder.shop_imageView);
			}

			return view;
		}

		class ViewHolder
		{
			ImageView shop_imageView;
			TextView shopName_textView;
		}

	}

}
