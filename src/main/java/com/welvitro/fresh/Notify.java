/*
 * Shows the list of notifications. onCreate sets up the list and requests the messages with code
 * 1. result() rebuilds beanList from the response and refreshes the adapter that draws it. Tapping
 * a row opens NotifyDetails with that row's NotifyBean as the "notify" extra, and the back area
 * closes the screen.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitro.myutils.BaseActivity;
import com.welvitro.myutils.NotifyBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DealWithResult so that baseActivity's response arrives in result() with request code
 * 1.
 */
public class Notify extends Activity implements BaseActivity.DealWithResult {

    LinearLayout back_layout;
    ListView notify_listView;
    private BaseActivity baseActivity;
    /**
     * Shared by reference with notifyAdapter, and read directly by the click handler, so the rows
     * and the taps always use the same data.
     */
    List<NotifyBean> beanList;
    NotifyAdapter notifyAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_layout);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        baseActivity = new BaseActivity();
        baseActivity.setDealWithResult(this);
        beanList = new ArrayList<>();
        initialization();
        // Sent after initialization() so that the adapter exists when the response is applied.
        baseActivity.netRequest(Notify.this,
                "http://203.0.113.10:8082/api/message", 1);
    }

    private void initialization() {
        notify_listView = (ListView) findViewById(R.id.notify_listView);
        notifyAdapter = new NotifyAdapter(Notify.this, beanList);
        notify_listView.setAdapter(notifyAdapter);
        notify_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Notify.this, NotifyDetails.class);
                // NotifyDetails reads this extra with getSerializableExtra and casts it, so
                // NotifyBean has to travel as a Serializable.
                intent.putExtra("notify", beanList.get(position));
                startActivity(intent);
            }
        });
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void result(String result, int netRequestCode) {
        switch (netRequestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Clearing before refilling makes each response replace the list rather than
                    // extend it.
                    beanList.clear();
                    // The message array sits two levels deep, at data.data; a missing level throws
                    // JSONException and leaves the list empty.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        NotifyBean notifyBean = new NotifyBean();
                        notifyBean.setNotifyId(object.getString("id"));
                        notifyBean.setNotifyTime(object.getString("created_at"));
                        notifyBean.setNotifyTitle(object.getString("title"));
                        notifyBean.setNotifyMessage(object.getString("content"));
                        beanList.add(notifyBean);
                    }
                    // One refresh after the loop redraws every row.
                    notifyAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private class NotifyAdapter extends BaseAdapter {

        Context context;
        List<NotifyBean> beanList;

        public NotifyAdapter(Context context, List<NotifyBean> beanList) {
            this.context = context;
            this.beanList = beanList;
        }

        @Override
        public int getCount() {
            // Both branches give the list size, so an empty list shows no rows.
            return beanList.size() != 0 ? beanList.size() : 0;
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
            // View-holder pattern: the row layout is inflated once per new view, and its text
            // views are cached in the tag for recycled views.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.notify_item, null);
                holder.time_textView = (TextView) convertView.findViewById(R.id.time_textView);
                holder.title_textView = (TextView) convertView.findViewById(R.id.title_textView);
                holder.message_textView = (TextView) convertView.findViewById(R.id.message_textView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.time_textView.setText(beanList.get(position).getNotifyTime());
            holder.title_textView.setText(beanList.get(position).getNotifyTitle());
            holder.message_textView.setText(beanList.get(position).getNotifyMessage());
            return convertView;
        }

        class ViewHolder {
            /**
             * Holds one row's time, title and message views.
             */
            TextView time_textView, message_textView, title_textView;
        }
    }

}
