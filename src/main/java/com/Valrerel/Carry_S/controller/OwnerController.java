/*
 * Binds a list of vehicle schedules to an XRecyclerView and fills it from UserClient queries,
 * either by route codes (conditionFind) or by an id together with the controller's type
 * (getVehicle). Each query method builds a one-shot Handler for the client's reply: what 0 carries
 * the page list in obj and uses arg1 to mark whether more pages remain, and what -1 signals
 * failure. First-page loads clear the shared waybills list and report 10 or 11 to the caller's
 * handler, while load-more calls append and report 20 or 21. Every reply ends with
 * notifyDataSetChanged on the adapter that was built around waybills. Row clicks coming back from
 * the adapter are relayed to the listener set through setWaybillListener.
 */
package com.Valrerel.Carry_S.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.DividerDecoration;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.OwnerAdapter;
import com.Valrerel.Carry_S.adapter.OwnerAdapter.OnOwnerActionListener;
import com.Valrerel.Carry_S.listener.ListStateListener;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.Valrerel.XRecyclerView.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OwnerController extends PrefController implements OnOwnerActionListener{
    private String tag = getClass().getName();
    private Context context;

    private LinearLayoutManager layoutManager;
    private XRecyclerView recycler;
    private OwnerAdapter adapter;
    /**
     * Backing list handed to the adapter in setupRecycler; first-page loads clear it, load-more
     * calls append to it, and its size sets the next page index.
     */
    private List<VehicleSchedule> waybills = new ArrayList<>();

    /**
     * Passed to the adapter and to getVehicle; in findVehicleWaybills the value 1 selects the
     * empty-list tip about no owners joining.
     */
    private int type;

    private UserClient client;
    /**
     * May be null, in which case the four click callbacks do nothing.
     */
    private OnOwnerActionListener waybillListener;
    /**
     * Optional; when set, it receives empty or error tips after first-page loads only, never after
     * load-more.
     */
    private ListStateListener stateListener;

    @Override
    public String getPrefName() {
        return "OwnerController";
    }

    @Override
    public void onCallClick(VehicleSchedule waybill) {
        if(waybillListener != null)waybillListener.onCallClick(waybill);
    }

    @Override
    public void onOperationClick(VehicleSchedule waybill){
        if(waybillListener != null)waybillListener.onOperationClick(waybill);
    }

    @Override
    public void onItemClick(VehicleSchedule waybill){
        if(waybillListener != null)waybillListener.onItemClick(waybill);
    }

    @Override
    public void onHeaderClick(VehicleSchedule waybill){
        if(waybillListener != null)waybillListener.onHeaderClick(waybill);
    }

    public OwnerAdapter getAdapter(){
        return adapter;
    }

    /**
     * setupRecycler must run last because it reads the context, recycler and type stored just
     * before it.
     */
    public OwnerController(Context c, XRecyclerView recycler,int type) {
        context = c;
        this.recycler = recycler;
        this.type = type;
        if(client == null)client = ApplicationEx.getAppManager().getClient();
        setupRecycler();
    }

    private void setupRecycler(){
        layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);
        recycler.setRefreshProgressStyle(22);
        recycler.setLoadingMoreProgressStyle(22);

        // The adapter receives this controller as its listener, which is how the four click
        // callbacks above get invoked.
        adapter = new OwnerAdapter(waybills,this,type);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);

        recycler.addItemDecoration(new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.general_waybill_partline));
    }

    public void setWaybillListener(OnOwnerActionListener listener){
        this.waybillListener = listener;
    }

    public void setStateListener(ListStateListener l){
        stateListener = l;
    }

    /**
     * Requests page index 0 with 10 items for the route filters. The Handler is created without a
     * Looper argument, so it binds to the calling thread's Looper and the method must be called
     * from a thread that has one, such as the main thread.
     */
    public void findWaybills(int bcode,int ecode,int tid,int lid,final Handler handler){
        Handler h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        // Clearing happens only on a successful reply, so a failed refresh leaves
                        // the previous rows on screen.
                        waybills.clear();
                        List<VehicleSchedule> list = (List<VehicleSchedule>) msg.obj;
                        for(VehicleSchedule entity : list){
                            waybills.add(entity);
                        }
                        // arg1 0 re-enables load-more and 1 marks the end; any other value leaves
                        // the recycler's no-more state as it was.
                        switch (msg.arg1) {
                            case 0 :
                                recycler.setNoMore(false);break;
                            case 1: recycler.setNoMore(true);break;
                        }
                        handler.sendEmptyMessage(10);
                        // The isEmpty flag lets the listener show the tip only when the route
                        // returned no rows.
                        if(stateListener != null)stateListener.showTipWithExt(waybills.isEmpty(),"该路线没有找到车源诶~","换个路线试试吧~");
                        break;
                    case -1:
                        handler.sendEmptyMessage(11);
                        // Because a failed load keeps the old rows, this flag is true only when
                        // the list was already empty before the request.
                        if(stateListener != null)stateListener.showTipWithExt(waybills.isEmpty(),"网络错误","下拉刷新重试");
                        break;
                    default:
                        break;
                }
                // Runs for every message, including unrecognized what values, so the view always
                // redraws after a reply.
                adapter.notifyDataSetChanged();
            }
        };
        client.conditionFind(bcode,ecode,tid,lid,10,0,h);
    }

    /**
     * Appends the next page for the same route filters and reports 20 on success or 21 on failure,
     * without touching the tip. The page index is the current row count divided by 10; for
     * example, 20 rows loaded gives 20/10 = 2, the third page counting from the 0 used by
     * findWaybills.
     */
    public void loadMoreWaybills(int bcode,int ecode,int tid,int lid,final Handler handler){
        Handler h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // No clear here: rows from earlier pages are kept and the new page is
                        // added after them.
                        List<VehicleSchedule> list = (List<VehicleSchedule>) msg.obj;
                        for(VehicleSchedule entity : list){
                            waybills.add(entity);
                        }
                        switch (msg.arg1) {
                            case 0 :
                                recycler.setNoMore(false);break;
                            case 1: recycler.setNoMore(true);break;
                        }
                        handler.sendEmptyMessage(20);
                        break;
                    case -1:
                        handler.sendEmptyMessage(21);
                        break;
                    default:break;
                }
                adapter.notifyDataSetChanged();
            }
        };
        // next page index, 10 items per page
        client.conditionFind(bcode,ecode,tid,lid,10,waybills.size()/10,h);
    }

    /**
     * Loads page 0 with 10 items from getVehicle for the given id and this controller's type,
     * replacing the list and reporting 10 or 11 to the caller.
     */
    public void findVehicleWaybills(int id,final Handler handler){
        Handler h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        waybills.clear();
                        List<VehicleSchedule> list = (List<VehicleSchedule>) msg.obj;
                        for(VehicleSchedule entity : list){
                            waybills.add(entity);
                        }
                        switch (msg.arg1) {
                            case 0 :
                                recycler.setNoMore(false);break;
                            case 1: recycler.setNoMore(true);break;
                        }
                        handler.sendEmptyMessage(10);
                        // Only type 1 shows an empty-list tip on success; both branches notify the
                        // adapter and return early, so the notify at the end of the method runs
                        // only for failure or unrecognized messages.
                        switch(type){
                            case 1 :
                                if(stateListener != null)stateListener.showTipWithExt(waybills.isEmpty(),"还没有车主参与抢单","可以在首页找车试一试~");
                                adapter.notifyDataSetChanged();return;
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    case -1:
                        handler.sendEmptyMessage(11);
                        if(stateListener != null)stateListener.showTipWithExt(waybills.isEmpty(),"网络错误","下拉刷新重试");
                        break;
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        };
        client.getVehicle(type,id,10,0,h);
    }

    /**
     * Same paging as loadMoreWaybills but through getVehicle with this controller's type; with 30
     * rows loaded, 30/10 = 3 is the page index requested.
     */
    public void loadMoreVehicleWaybills(int id,final Handler handler){
        Handler h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        List<VehicleSchedule> list = (List<VehicleSchedule>) msg.obj;
                        for(VehicleSchedule entity : list){
                            waybills.add(entity);
                        }
                        switch (msg.arg1) {
                            case 0 :
                                recycler.setNoMore(false);break;
                            case 1: recycler.setNoMore(true);break;
                        }
                        handler.sendEmptyMessage(20);
                        break;
                    case -1:
                        handler.sendEmptyMessage(21);
                        break;
                    default:break;
                }
                adapter.notifyDataSetChanged();
            }
        };
        // next page index, 10 items per page
        client.getVehicle(type,id,10,waybills.size()/10,h);
    }
}
