/*
 * Shows the signed-in user's collected goods in a list and opens a goods detail screen when a row
 * is tapped. onCreateView creates the network helper, the parameter map and the item list, then
 * binds that list to the adapter. Each onStart posts the stored user id, and the reply comes back
 * through result with request code 1. result refills the same list and tells the adapter to
 * redraw. The adapter holds the very list the fragment fills, so the list is cleared and refilled
 * in place rather than replaced.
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
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitro.fresh.GoodsDetails;
import com.welvitro.fresh.R;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.BaseBean;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
	* @Description: 我的收藏-商品
*/
public class MyCollectionGoodsFragment extends Fragment implements BaseActivity.DealWithResult
{

	View view;
	BaseActivity baseActivity;
	Map<String,String> map;
	List<BaseBean> beanList;

	ListView goodsCollection_listView;
	MyCollectionGoodsAdapter adapter;


	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		view = LayoutInflater.from(getActivity()).inflate(R.layout.mycollectionfragment2, container, false);

		// The helper is used only to send requests; registering this fragment as its callback is
		// what routes replies into result.
		baseActivity = new BaseActivity();                  		// 网络请求
		baseActivity.setDealWithResult(this);
		map = new HashMap<>();
		beanList = new ArrayList<>();

		initialization();

		return view;
	}

	private void initialization()
	{
		goodsCollection_listView = (ListView) view.findViewById(R.id.goodsCollection_listView);

		adapter = new MyCollectionGoodsAdapter(getActivity(),beanList);
		goodsCollection_listView.setAdapter(adapter);
		// Position i indexes beanList directly, which lines up with the rows because the adapter
		// reads the same list object.
		goodsCollection_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				Intent intent = new Intent(getActivity(),GoodsDetails.class);
				intent.putExtra("goodsID",beanList.get(i).getGoodsID());
				intent.putExtra("shopID",beanList.get(i).getShopID());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();

		//请求网络
		map.clear();
		// The map is reused on every start and cleared just above; the user id falls back to an
		// empty string when none is saved.
		map.put("id",SharePreferencesUtil.getValue(getActivity(),"userId",""));
		// Request code 1 is the value result switches on; replies with any other code are ignored
		// there.
		baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/memcolpro",1);    //商品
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
					// Cleared before refilling so a repeated onStart shows only the latest reply
					// instead of appending duplicates.
					beanList.clear();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for(int a=0;a<jsonArray.length();a++){
						JSONObject object = jsonArray.getJSONObject(a);
						BaseBean baseBean = new BaseBean();
						baseBean.setName(object.getString("name"));
						baseBean.setImage(object.getString("preview"));
						baseBean.setPrice(object.getString("price"));
						baseBean.setGoodsID(object.getString("id"));
						baseBean.setShopID(object.getString("store_id"));
						beanList.add(baseBean);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e)
				{
					// If the reply can't be parsed or an item lacks a key, whatever the list holds
					// at that point, possibly partly refilled, is still pushed to the screen.
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	public class MyCollectionGoodsAdapter extends BaseAdapter
	{
		Context context;
		List<BaseBean> beanList;

		public MyCollectionGoodsAdapter(Context context, List<BaseBean> beanList)
		{
			this.context = context;
			this.beanList = beanList;
		}

		@Override
		public int getCount()
		{
			// Yields the list size either way, which is zero when the reply had no data.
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
			// A row is inflated only when no recycled view is offered; the holder kept in the tag
			// skips repeated findViewById lookups on reuse.
			if (view == null)
			{
				view = LayoutInflater.from(context).inflate(R.layout.mycollection_itemgoods, null);

				holder = new ViewHolder();
				holder.collection_imageView = (CircleImageView) view.findViewById(R.id.collection_imageView);
				holder.name_textView = (TextView) view.findViewById(R.id.name_textView);
				holder.price_textView = (TextView) view.findViewById(R.id.price_textView);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.name_textView.setText(beanList.get(i).getName());
			holder.price_textView.setText(beanList.get(i).getPrice());
			// The preview value is handed to Glide unchanged, so it must already be a loadable
			// address.
			Glide.with(context).load(beanList.get(i).getImage()).into(holder.collection_imageView);

			return view;
		}

		class ViewHolder{
			CircleImageView collection_imageView;
			TextView name_textView;
			TextView price_textView;
		}

	}

}
