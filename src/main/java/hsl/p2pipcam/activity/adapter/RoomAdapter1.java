/*
 * Binds rooms into expandable rows whose open section shows four slot buttons. Each button is
 * labelled and styled by its slot's status: 0 gets the not-connected label and is tappable, 1 gets
 * an animated connecting background, and 2 gets the success background. Tapping a row toggles it
 * and closes all the others. Tapping a status-0 slot marks it 1 and sends the device a JSON
 * command with a zone derived from the room name and sit 0–3. It then schedules a delayed message
 * on the handler given to setHandler and redraws.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.RoomModel;
import hsl.p2pipcam.manager.Device;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomAdapter1 extends ArrayAdapter<RoomModel> {

    /**
     * Same list as the superclass holds; the row listener walks it to close the other rooms.
     */
    private List<RoomModel>listData;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Must be set with setHandler before any slot is tapped, because ConnectingListener posts to
     * it on every tap.
     */
    private Handler handler;

    private Device device;

    private AnimationDrawable animationDrawable;

    /**
     * Resource id 0 because getView inflates its own layout.
     */
    public RoomAdapter1(Context context, List<RoomModel> listData, Device device) {
        super(context, 0,listData);
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.device = device;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomHolder holder;
        if(convertView==null){
            // The layout is chosen from the default locale's language only when a row is inflated;
            // a recycled row keeps whichever layout it was first given.
            if (Locale.getDefault().getLanguage().toString().equals("zh") || Locale.getDefault().getLanguage().toString().equals("zh_CN")){
                convertView  = inflater.inflate(R.layout.room_item, null);
            }else{
                convertView  = inflater.inflate(R.layout.room_item_en, null);
            }
            holder = new RoomHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (RoomHolder) convertView.getTag();
        }

        RoomModel model = getItem(position);
        holder.nameItem.setText(model.getName());
        showStatusView(model,holder);

        // A new listener on each bind, so the recycled row acts on the room it now shows.
        holder.roomItem.setOnClickListener(new RoomOcLickListener(model));

        return convertView;
    }

    /**
     * Sets or clears the listener of every slot on each bind, before the open check, so a recycled
     * row never keeps another room's listener; only status-0 slots respond to taps.
     */
    private void showStatusView(RoomModel model,RoomHolder holder){
        if (model.getStatus1()==0){
            holder.contect_item1.setOnClickListener(new ConnectingListener(model,1));
        }else{
            holder.contect_item1.setOnClickListener(null);
        }
        if (model.getStatus2()==0){
            holder.contect_item2.setOnClickListener(new ConnectingListener(model,2));
        }else{
            holder.contect_item2.setOnClickListener(null);
        }
        if (model.getStatus3()==0){
            holder.contect_item3.setOnClickListener(new ConnectingListener(model,3));
        }else{
            holder.contect_item3.setOnClickListener(null);
        }
        if (model.getStatus4()==0){
            holder.contect_item4.setOnClickListener(new ConnectingListener(model,4));
        }else{
            holder.contect_item4.setOnClickListener(null);
        }
        // Texts and backgrounds are refreshed only while the room is open; a closed row just hides
        // the section and shows the collapsed arrow.
        if (model.isOpen()){
            holder.statusitem.setVisibility(View.VISIBLE);
            holder.arrowItem.setImageResource(R.drawable.index_arrow_down);
            // Defaults come first: the remote-control room uses function labels and other rooms a
            // numbered not-connected label. All four backgrounds are then reset, so status 0 keeps
            // these defaults and statuses 1 and 2 override them below.
            if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))){
                holder.contect_item1.setText(context.getResources().getString(R.string.smart_protection_lable));
                holder.contect_item2.setText(context.getResources().getString(R.string.smart_removal_lable));
                holder.contect_item3.setText(context.getResources().getString(R.string.doorbell_lable));
                holder.contect_item4.setText(context.getResources().getString(R.string.smart_emergency_call_lable));
            }else{
                holder.contect_item1.setText("1-"+context.getResources().getString(R.string.smart_no_connect_lable));
                holder.contect_item2.setText("2-"+context.getResources().getString(R.string.smart_no_connect_lable));
                holder.contect_item3.setText("3-"+context.getResources().getString(R.string.smart_no_connect_lable));
                holder.contect_item4.setText("4-"+context.getResources().getString(R.string.smart_no_connect_lable));
            }
            holder.contect_item1.setBackgroundResource(R.drawable.smart_un_contect);
            holder.contect_item2.setBackgroundResource(R.drawable.smart_un_contect);
            holder.contect_item3.setBackgroundResource(R.drawable.smart_un_contect);
            holder.contect_item4.setBackgroundResource(R.drawable.smart_un_contect);

            // Status 1 swaps in the connecting background and starts it, with text 1- plus the
            // connecting string. The cast requires connecting_anim to inflate as an
            // AnimationDrawable.
            if (model.getStatus1()==1){
                holder.contect_item1.setText("1-"+context.getResources().getString(R.string.smart_connectting_lable));
                holder.contect_item1.setBackgroundResource(R.drawable.connecting_anim);
                ((AnimationDrawable) holder.contect_item1.getBackground()).start();
            }else if (model.getStatus1()==2){
                // Status 2 shows the success background; the remote-control room keeps its
                // function label, and other rooms read 1- plus the connected string.
                holder.contect_item1.setBackgroundResource(R.drawable.smart_contect_suc);
                if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))){
                    holder.contect_item1.setText(context.getResources().getString(R.string.smart_protection_lable));
                }else{
                    holder.contect_item1.setText("1-"+context.getResources().getString(R.string.connected));
                }
            }

            // Slots 2 to 4 repeat slot 1's handling with their own number prefix and function
            // label.
            if (model.getStatus2()==1){
                holder.contect_item2.setText("2-"+context.getResources().getString(R.string.smart_connectting_lable));
                holder.contect_item2.setBackgroundResource(R.drawable.connecting_anim);
                ((AnimationDrawable) holder.contect_item2.getBackground()).start();
            }else if (model.getStatus2()==2){
                holder.contect_item2.setBackgroundResource(R.drawable.smart_contect_suc);
                if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))){
                    holder.contect_item2.setText(context.getResources().getString(R.string.smart_removal_lable));
                }else{
                    holder.contect_item2.setText("2-"+context.getResources().getString(R.string.connected));
                }
            }

            if (model.getStatus3()==1){
                holder.contect_item3.setText("3-"+context.getResources().getString(R.string.smart_connectting_lable));
                holder.contect_item3.setBackgroundResource(R.drawable.connecting_anim);
                ((AnimationDrawable) holder.contect_item3.getBackground()).start();
            }else if (model.getStatus3()==2){
                holder.contect_item3.setBackgroundResource(R.drawable.smart_contect_suc);
                if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))){
                    holder.contect_item3.setText(context.getResources().getString(R.string.doorbell_lable));
                }else{
                    holder.contect_item3.setText("3-"+context.getResources().getString(R.string.connected));
                }
            }

            if (model.getStatus4()==1){
                holder.contect_item4.setText("4-"+context.getResources().getString(R.string.smart_connectting_lable));
                holder.contect_item4.setBackgroundResource(R.drawable.connecting_anim);
                ((AnimationDrawable) holder.contect_item4.getBackground()).start();
            }else if (model.getStatus4()==2){
                holder.contect_item4.setBackgroundResource(R.drawable.smart_contect_suc);
                if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))){
                    holder.contect_item4.setText(context.getResources().getString(R.string.smart_emergency_call_lable));
                }else{
                    holder.contect_item4.setText("4-"+context.getResources().getString(R.string.connected));
                }
            }
        }else{
            holder.statusitem.setVisibility(View.GONE);
            holder.arrowItem.setImageResource(R.drawable.index_arrow);
        }
    }

    /**
     * Cached as the view tag; the four contect_item views are the slot buttons numbered 1 to 4.
     */
    private class RoomHolder {

        public FrameLayout roomItem;

        public TextView nameItem;

        public ImageView arrowItem;

        public LinearLayout statusitem;

        public TextView contect_item1,contect_item2,contect_item3,contect_item4;


        public RoomHolder(View view){
            roomItem = (FrameLayout)view.findViewById(R.id.room_view);
            nameItem = (TextView)view.findViewById(R.id.room_name_item);
            arrowItem = (ImageView)view.findViewById(R.id.arrow_item);
            statusitem = (LinearLayout)view.findViewById(R.id.status_item);
            contect_item1 = (TextView)view.findViewById(R.id.contect_item1);
            contect_item2 = (TextView)view.findViewById(R.id.contect_item2);
            contect_item3 = (TextView)view.findViewById(R.id.contect_item3);
            contect_item4 = (TextView)view.findViewById(R.id.contect_item4);
        }
    }

    /**
     * Toggles this room, closes all others by identity so at most this one stays open, then
     * redraws.
     */
    private class RoomOcLickListener implements View.OnClickListener{

        private RoomModel model;

        public RoomOcLickListener(RoomModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if(model.isOpen()){
                model.setOpen(false);
            }else{
                model.setOpen(true);
            }
            for(RoomModel item:listData){
                if(item!=model){
                    if(item.isOpen()){
                        item.setOpen(false);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Handles a tap on a slot whose status was 0 when bound; index is the slot number 1 to 4.
     */
    private class ConnectingListener implements View.OnClickListener{

        private RoomModel model;

        private int index;

        public ConnectingListener(RoomModel model,int index) {
            this.model = model;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The zone comes from the room name's place in a fixed label list, not from the model:
            // remote control 0, doorbell 1, hall 2 and so on up to other 7. A name matching none
            // stays 0, the same as remote control. Example: a bedroom room sends zone 5.
            int ids=0;
            if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))){
                ids = 0;
            }else if (model.getName().equals(context.getResources().getString(R.string.doorbell_lable))){
                ids = 1;
            }else if (model.getName().equals(context.getResources().getString(R.string.hall_lable))){
                ids = 2;
            }else if (model.getName().equals(context.getResources().getString(R.string.window_lable))){
                ids = 3;
            }else if (model.getName().equals(context.getResources().getString(R.string.balcony_lable))){
                ids = 4;
            }else if (model.getName().equals(context.getResources().getString(R.string.bedroom_lable))){
                ids = 5;
            }else if (model.getName().equals(context.getResources().getString(R.string.courtyard_lable))){
                ids = 6;
            }else if (model.getName().equals(context.getResources().getString(R.string.other_lable))){
                ids = 7;
            }
            try {
                // Each case marks its slot as 1 before sending, so the redraw below shows the
                // connecting animation and showStatusView drops that slot's listener. sit is index
                // minus one, so index 3 gives sit 2; an index outside 1 to 4 sends nothing.
                switch (index){
                    case 1:
                        model.setStatus1(1);
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("zone",ids);
                        jsonObject1.put("sit",0);
                        jsonObject1.put("clearAll",0);
                        device.setSmartAlarmCamCode(jsonObject1.toString());
                        break;
                    case 2:
                        model.setStatus2(1);
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("zone",ids);
                        jsonObject2.put("sit",1);
                        jsonObject2.put("clearAll",0);
                        device.setSmartAlarmCamCode(jsonObject2.toString());
                        break;
                    case 3:
                        model.setStatus3(1);
                        JSONObject jsonObject3 = new JSONObject();
                        jsonObject3.put("zone",ids);
                        jsonObject3.put("sit",2);
                        jsonObject3.put("clearAll",0);
                        device.setSmartAlarmCamCode(jsonObject3.toString());
                        break;
                    case 4:
                        model.setStatus4(1);
                        JSONObject jsonObject4 = new JSONObject();
                        jsonObject4.put("zone",ids);
                        jsonObject4.put("sit",3);
                        jsonObject4.put("clearAll",0);
                        device.setSmartAlarmCamCode(jsonObject4.toString());
                        break;
                }
            } catch (JSONException e) {
                // A JSONException only logs; a status already set stays set, and the delayed
                // message and redraw below still run.
                e.printStackTrace();
            }
            // Posts what = 1 to arrive 16000 ms later, whether or not the command was sent.
            handler.sendEmptyMessageDelayed(1,16000);
            // Redraws so the tapped slot shows status 1 at once.
            notifyDataSetChanged();
        }
    }
}
