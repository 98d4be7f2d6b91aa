/*
 * Drives one XRecyclerView of orders. The constructor wires a vertical layout manager, a divider
 * and a WaybillAdapter over a shared list, and the four click callbacks forward adapter events to
 * the listener given to setListener. loadWaybills replaces the list with the first page from
 * WaybillClient, and loadMoreWaybills appends the next page. Both report outcome codes to the
 * caller's Handler and refresh the adapter. Loads must start on a thread with a Looper, since the
 * reply Handlers bind to the calling thread.
 */
package com.Valrerel.Carry_S.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.Expand.DividerDecoration;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.WaybillAdapter;
import com.Valrerel.Carry_S.dao.WaybillDao;
import com.Valrerel.Carry_S.listener.ListStateListener;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.XRecyclerView.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 运单布局控制器
 */

public class WaybillController extends PrefController implements WaybillAdapter.OnWaybillActionListener {
	private String className = this.getClass().getName();
	private Context context;
	/**
	 * Fixed at construction: it is passed to the adapter, decides whether item clicks mark orders
	 * read, and picks the empty-list tip after a refresh.
	 */
	private int type;

	private WaybillClient client;
	private WaybillDao waybillDao;
	private WaybillAdapter adapter;
	private LinearLayoutManager layoutManager;
	private XRecyclerView recycler;

	private List<Order> waybills = new ArrayList<>();

	/**
	 * While null, every click is dropped, including the read marking in onItemClick.
	 */
	private WaybillAdapter.OnWaybillActionListener listener;
	private ListStateListener statusListener;

	public WaybillController(Context ctx, XRecyclerView list, int itemType) {
		context = ctx;
		recycler = list;
		type = itemType;
		client = new WaybillClient();
		waybillDao = WaybillDao.getInstance();

		initList();
	}

	@Override
	public String getPrefName() {
		return "WaybillController";
	}

	@Override
	public void onCallClick(Order waybill) {
		if (listener != null) listener.onCallClick(waybill);
	}

	@Override
	public void onOperationClick(Order waybill) {
		if (listener != null) listener.onOperationClick(waybill);
	}

	@Override
	public void onItemClick(Order waybill) {
		if (listener != null) {
			// Read state is written to the local waybill table only for type 10, and only when a
			// listener is set, since this check sits inside the listener test.
			if (type == 10) waybillDao.markRead(waybill);

			listener.onItemClick(waybill);
		}
	}

	@Override
	public void onHeaderClick(Order waybill) {
		if (listener != null) listener.onHeaderClick(waybill);
	}

	private void initList() {
		layoutManager = new LinearLayoutManager(context);
		recycler.setLayoutManager(layoutManager);
		recycler.setRefreshProgressStyle(22);
		recycler.setLoadingMoreProgressStyle(22);
		// The adapter shares this waybills instance, so loads change it in place and then call
		// adapter.notifyDataSetChanged(); assigning a new list would leave the adapter showing the old one.
		adapter = new WaybillAdapter(waybills, this, type);
		recycler.setHasFixedSize(true);
		recycler.setAdapter(adapter);
		DividerDecoration decoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL,
				R.drawable.general_waybill_partline);
		recycler.addItemDecoration(decoration);
	}

	public void setListener(WaybillAdapter.OnWaybillActionListener listener) {
		this.listener = listener;
	}

	public void setStatusListener(ListStateListener statusListener) {this.statusListener = statusListener;}

	public WaybillClient getClient() {
		return client;
	}

	/**
	 * The type argument picks what the server returns, but the tip below is chosen by the
	 * controller's own type field, so the two can differ. It always requests page 0 with size 10.
	 */
	public void loadWaybills(int type, final Handler handler) {
		final Handler requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0://成功
						// A refresh replaces the whole list, so earlier pages are not shown along
						// with the new first page.
						waybills.clear();
						// For what 0, obj must hold a List<Order>; the unchecked cast fails at
						// runtime otherwise.
						List<Order> list = (List<Order>) msg.obj;
						for (Order entity : list) {
							waybills.add(entity);
						}
						// An arg1 of 1 sets the recycler's no-more flag and 0 clears it; any other
						// value leaves it unchanged.
						switch (msg.arg1) {
							case 0:
								recycler.setNoMore(false);
								break;
							case 1:
								recycler.setNoMore(true);
								break;
						}
						// The caller gets 10 after a refresh succeeds and 11 after it fails, sent
						// before any tip is shown.
						handler.sendEmptyMessage(10);//加载成功
						// Types without a case, such as 10, show no tip.
						switch (WaybillController.this.type) {
							case 1:
								if (statusListener != null)
									statusListener.showTip(waybills.isEmpty(), "您还没有发布货单哟!");
								break;
							case 2:
								if (statusListener != null)
									statusListener.showTip(waybills.isEmpty(), "没有进行中的运单");
								break;
							case 3:
								if (statusListener != null)
									statusListener.showTip(waybills.isEmpty(), "没有已经完成的运单");
								break;
							case 4:
								if (statusListener != null)
									statusListener.showTip(waybills.isEmpty(), "您还没有抢过货单哟!");
								break;
							case 5:
								if (statusListener != null)
									statusListener.showTip(waybills.isEmpty(), "没有进行中的运单");
								break;
							case 6:
								if (statusListener != null)
									statusListener.showTip(waybills.isEmpty(), "没有已经完成的运单");
								break;
							case 11:
								if (statusListener != null)
									statusListener.showTipWithExt(waybills.isEmpty(),
											"您还没有发布过运单~", "点击右上角可以发货~");
								break;
						}
						break;
					// On failure the list is kept, so an earlier page stays visible and the error
					// tip appears only when nothing is loaded.
					case -1://网络错误
						handler.sendEmptyMessage(11);
						if (statusListener != null)
							statusListener.showTipWithExt(waybills.isEmpty(), "网络错误", "下拉刷新重试");
						break;
					default:
						break;
				}
				// Runs for every message code, including those the switch ignores.
				adapter.notifyDataSetChanged();
			}
		};
		client.getWaybill(type, 10, 0, requestHandler);
	}

	/**
	 * Appends instead of replacing: nothing is cleared, and no tip is shown for either outcome.
	 */
	public void loadMoreWaybills(int type, final Handler handler) {
		final Handler requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						List<Order> list = (List<Order>) msg.obj;
						for (Order entity : list) {
							waybills.add(entity);
						}
						switch (msg.arg1) {
							case 0:
								recycler.setNoMore(false);
								break;
							case 1:
								recycler.setNoMore(true);
								break;
						}
						// Codes 20 and 21 let the caller tell load-more outcomes apart from
						// refresh outcomes 10 and 11.
						handler.sendEmptyMessage(20);//更多加载成功
						break;
					case -1:
						handler.sendEmptyMessage(21);//更多加载失败
						break;
					default:
						break;
				}
				adapter.notifyDataSetChanged();
			}
		};
		// The page index comes from the number of orders held: with 20 loaded, 20 / 10 = 2 asks
		// for the third page of size 10.
		client.getWaybill(type, 10, waybills.size() / 10, requestHandler);
	}
}
