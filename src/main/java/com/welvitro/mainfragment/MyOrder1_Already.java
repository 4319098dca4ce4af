/*
 * Lists the user's orders in delivery status 2, each row showing order number, time, store, total
 * quantity, price and a nested list of its goods, plus a refund button and a tap target for
 * details. The same request is sent from onStart and from pull-to-refresh, and result stops the
 * refresh spinner, rebuilds beanList from the reply and redraws. Order_shopAdapter draws each
 * order and gives every recycled row its own Order_goodsAdapter, rebound to that order's item
 * list. Orders whose item array is empty are dropped while parsing.
 */
package com.welvitro.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitro.fresh.MyOrderDetails;
import com.welvitro.fresh.R;
import com.welvitro.fresh.RefundRequest;
import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.OrderBean;
import com.welvitro.myutils.OrderItemBean;
import com.welvitro.myutils.SharePreferencesUtil;
import com.welvitro.myview.CircleImageView;
import com.welvitro.myview.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的订单-等待送达
 */
public class MyOrder1_Already extends Fragment implements BaseActivity.DealWithResult
{
	BaseActivity baseActivity;
	View view;
	Map<String,String> map;
	List<OrderBean> beanList;

	ListView myOrder_listView;
	Order_shopAdapter shopAdapter;

	SwipeRefreshLayout swipeRefreshLayout;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.myorderfragment_layout, container, false);

		baseActivity = new BaseActivity();
		baseActivity.setDealWithResult(this);
		map = new HashMap<>();
		beanList = new ArrayList<>();

		initialization();

		return view;
	}

	private void initialization()
	{
		myOrder_listView = (ListView) view.findViewById(R.id.myOrder_listView);
		shopAdapter = new Order_shopAdapter(getActivity(),beanList);
		myOrder_listView.setAdapter(shopAdapter);

		// The layout must contain this view, since result reads it on every reply.
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		//设置下拉刷新的按钮的颜色
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Same parameters as onStart, so a pull refresh reloads exactly the set already
				// shown.
				map.clear();
				map.put("user_id",SharePreferencesUtil.getValue(getActivity(),"userId",""));
				map.put("issend",String.valueOf(2));	//正在派送-2
				baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/order/user_order_status",1);    //订单状态
			}
		});

	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The map is shared with the refresh listener, so it is cleared before refilling.
		map.clear();
		map.put("user_id",SharePreferencesUtil.getValue(getActivity(),"userId",""));
		map.put("issend",String.valueOf(2));	//正在派送-2
		baseActivity.netRequest(getActivity(),map,"http://203.0.113.10:8082/api/order/user_order_status",1);    //订单状态
	}

	@Override
	public void result(String s, int i)
	{
		// Stopped before parsing so the spinner ends whether the reply parses or not.
		if (swipeRefreshLayout.isRefreshing()){
			swipeRefreshLayout.setRefreshing(false);
		}
		switch (i){
			case 0x1:
				try
				{
					JSONObject jsonObject = new JSONObject(s);
					// Cleared first so each reply replaces the list instead of adding to it.
					beanList.clear();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// With no orders the cleared list is redrawn as empty, and break leaves the
					// switch early.
					if(jsonArray.length() <= 0 ) {
						shopAdapter.notifyDataSetChanged();
						break;
					}
					for (int a = 0; a < jsonArray.length(); a++)
					{
						JSONObject object = jsonArray.getJSONObject(a);
						OrderBean orderBean = new OrderBean();
						//订单
						orderBean.setOrderId(object.getString("id"));
						orderBean.setOrderNum(object.getString("order_number"));
						orderBean.setOrderPrice(object.getString("totalprice"));
						orderBean.setOrderTime(object.getString("created_at"));
						//商铺
						orderBean.setShopId(object.getJSONObject("get_store").getString("id"));
						orderBean.setShopName(object.getJSONObject("get_store").getString("store_name"));
						List<OrderItemBean> itemBeanList = new ArrayList<>();
						JSONArray array = object.getJSONArray("get_order_info");
						// An order with no goods is never added to beanList, so it does not appear
						// at all.
						if (array.length() > 0)
						{
							// Running total of item counts for this order; for example, counts "2"
							// and "3" give 5, stored as "5" and shown as the row's quantity.
							int sum = 0;
							for (int b = 0; b < array.length(); b++)
							{
								JSONObject obj = array.getJSONObject(b);
								OrderItemBean itemBean = new OrderItemBean();
								itemBean.setName(obj.getJSONObject("get_order_product").getString("name"));
								itemBean.setFormat(obj.getJSONObject("get_order_product").getString("spec"));
								itemBean.setImage(obj.getJSONObject("get_order_product").getString("preview"));
								itemBean.setId(obj.getJSONObject("get_order_product").getString("id"));

								itemBean.setPrice(obj.getString("price"));
								itemBean.setNum(obj.getString("count"));
								sum+=Integer.parseInt(obj.getString("count"));

								itemBeanList.add(itemBean);
							}
							orderBean.setOrderSum(String.valueOf(sum));
							orderBean.setItemBeanList(itemBeanList);

							// Added only after its items and total are set, so every listed order
							// has a non-empty item list.
							beanList.add(orderBean);
						}

					}
					shopAdapter.notifyDataSetChanged();
				} catch (JSONException e)
				{
					// On a parse failure the list keeps the orders added before the failing one
					// and is still redrawn.
					e.printStackTrace();
					shopAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	class Order_shopAdapter extends BaseAdapter
	{
		Context context;
		List<OrderBean> beanList;

		public Order_shopAdapter(Context context, List<OrderBean> beanList)
		{
			this.context = context;
			this.beanList = beanList;
		}

		@Override
		public int getCount()
		{
			// Yields the list size either way, zero when nothing was added.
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
			// A row is inflated only when no recycled view is offered; everything it needs,
			// including its goods adapter, is kept in the holder.
			if (view == null)
			{
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.myorder1_itemalready, null);
				holder.myOrder_layout = (LinearLayout) view.findViewById(R.id.myOrder_layout);

				holder.orderItem_listView = (MyListView) view.findViewById(R.id.orderItem_listView);
				// Created once per inflated row and reused when the row is recycled; its items are
				// replaced below on every bind.
				holder.goodsAdapter = new Order_goodsAdapter(context);
				holder.refundButton = (Button) view.findViewById(R.id.refundButton);
				holder.orderNum_textView = (TextView) view.findViewById(R.id.orderNum_textView);
				holder.orderTime_textView = (TextView) view.findViewById(R.id.orderTime_textView);
				holder.shopName_textView = (TextView) view.findViewById(R.id.shopName_textView);
				holder.num_textView = (TextView) view.findViewById(R.id.num_textView);
				holder.price_textView = (TextView) view.findViewById(R.id.price_textView);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The item list must be set before the adapter is attached, because attaching makes
			// the list ask for getCount.
			holder.goodsAdapter.setItemBeanList(beanList.get(i).getItemBeanList());
			holder.orderItem_listView.setAdapter(holder.goodsAdapter);

			// Disabling the nested list keeps it from taking taps, leaving the row layout and
			// refund button as the touch targets.
			holder.orderItem_listView.setFocusable(false);
			holder.orderItem_listView.setClickable(false);
			holder.orderItem_listView.setPressed(false);
			holder.orderItem_listView.setEnabled(false);

			holder.orderNum_textView.setText(beanList.get(i).getOrderNum());
			holder.orderTime_textView.setText(beanList.get(i).getOrderTime());
			holder.shopName_textView.setText(beanList.get(i).getShopName());
			holder.num_textView.setText(beanList.get(i).getOrderSum());
			holder.price_textView.setText(beanList.get(i).getOrderPrice());

			// Listeners are replaced on every bind so a recycled row captures the current position
			// i rather than the one it was first drawn for; the refund screen gets the stored user
			// id and this order's id.
			holder.refundButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(context,RefundRequest.class);
					intent.putExtra("userId",SharePreferencesUtil.getValue(getActivity(),"userId",""));
					intent.putExtra("orderId",beanList.get(i).getOrderId());
					startActivity(intent);
				}
			});
			holder.myOrder_layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Only the order id is passed; the detail screen is opened from a tap anywhere
					// on the row layout.
					Intent intent = new Intent(context,MyOrderDetails.class);
					intent.putExtra("orderId",beanList.get(i).getOrderId());
					startActivity(intent);
				}
			});

			return view;
		}

		class ViewHolder
		{
			LinearLayout myOrder_layout;

			MyListView orderItem_listView;
			Order_goodsAdapter goodsAdapter;

			Button refundButton;
			TextView orderNum_textView;
			TextView orderTime_textView;
			TextView shopName_textView;
			TextView num_textView;
			TextView price_textView;

		}

	}

	/**
	 * Holds no list until setItemBeanList is called; it must be set before the adapter is attached
	 * or counted.
	 */
	class Order_goodsAdapter extends BaseAdapter {

		List<OrderItemBean> itemBeanList;
		Context context;

		public Order_goodsAdapter(Context context){
			this.context = context;
		}

		public void setItemBeanList(List<OrderItemBean> itemBeanList)
		{
			this.itemBeanList = itemBeanList;
		}

		@Override
		public int getCount()
		{
			// Yields the item count either way; orders reaching here always have at least one
			// item.
			return itemBeanList.size() != 0 ? itemBeanList.size() : 0;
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
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; the holder in the tag
			// avoids repeated lookups.
			if (view == null)
			{
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.myordergoods_itemlayout, null);
				holder.order_imageView = (CircleImageView) view.findViewById(R.id.order_imageView);
				holder.orderName_textView = (TextView) view.findViewById(R.id.orderName_textView);
				holder.orderFormat_textView = (TextView) view.findViewById(R.id.orderFormat_textView);
				holder.orderPrice_textView = (TextView) view.findViewById(R.id.orderPrice_textView);
				holder.orderNum_textView = (TextView) view.findViewById(R.id.orderNum_textView);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}

			holder.orderName_textView.setText(itemBeanList.get(i).getName());
			holder.orderFormat_textView.setText(itemBeanList.get(i).getFormat());
			holder.orderPrice_textView.setText(itemBeanList.get(i).getPrice());
			holder.orderNum_textView.setText(itemBeanList.get(i).getNum());
			// 相对路径的图片需拼接服务器地址
			if(itemBeanList.get(i).getImage().startsWith("http")){
				Glide.with(context).load(itemBeanList.get(i).getImage()).fitCenter().into(holder.order_imageView);
			} else {
				// For example, a preview of img/p.jpg loads from the server base address followed
				// by img/p.jpg; values starting with http, including https, take the branch above
				// unchanged.
				Glide.with(context).load("http://203.0.113.10:8082/"+itemBeanList.get(i).getImage()).fitCenter().into(holder.order_imageView);
			}

			return view;
		}

		class ViewHolder{
			CircleImageView order_imageView;
			TextView orderName_textView;
			TextView orderFormat_textView;
			TextView orderPrice_textView;
			TextView orderNum_textView;
		}

	}

}
