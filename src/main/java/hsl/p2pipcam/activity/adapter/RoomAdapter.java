/*
 * Binds a list of rooms into expandable rows. Each row shows an icon, a name, a count out of four,
 * a plus button and, when open, one sub-entry for each of four slots whose status is 2. Tapping a
 * row toggles it, closes every other room in the shared list, then redraws. The plus button either
 * opens a dialog of four slot buttons (zone 0) or picks the first slot whose status is not 2. Both
 * paths send the device a JSON command with the zone and a slot index 0–3, then hand the room and
 * that index to the SkipListener.
 */
package hsl.p2pipcam.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.RoomModel;
import hsl.p2pipcam.component.RoomSubView;
import hsl.p2pipcam.manager.Device;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomAdapter extends ArrayAdapter<RoomModel> {

    /**
     * Same list handed to the superclass, so getItem reads it; the row click listener also walks
     * it to close every other open room.
     */
    private List<RoomModel>listData;

    private LayoutInflater inflater;

    private Context context;

    private Handler handler;

    /**
     * Receives every slot command built in conDialog and PlusListener, as a JSON string with zone,
     * sit and clearAll keys.
     */
    private Device device;

    /**
     * Called right after each command is sent, with the room and the same slot index that went
     * into the command's sit field.
     */
    private SkipListener skipListener;

    /**
     * Passes 0 as the resource id because getView inflates room_items itself instead of using
     * ArrayAdapter's default row.
     */
    public RoomAdapter(Context context, List<RoomModel> listData, Device device, SkipListener skipListener) {
        super(context, 0,listData);
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.device = device;
        this.skipListener = skipListener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses its
        // holder from the tag, so everything below must reset every field it touches.
        if(convertView==null){
            convertView  = inflater.inflate(R.layout.room_items, null);
            holder = new RoomHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (RoomHolder) convertView.getTag();
        }
        RoomModel model = getItem(position);
        holder.nameItem.setText(model.getName());
        showIconNameView(model,holder);
        // Shows the slot count out of four; for example, three entries in getData shows 3/4.
        holder.sizeItem.setText(model.getData().size()+"/4");
        // A full room (exactly four entries) hides the plus button; any other count shows it
        // again, which a recycled row needs.
        if(model.getData().size()==4){
            holder.plusItem.setVisibility(View.GONE);
        }else{
            holder.plusItem.setVisibility(View.VISIBLE);
        }
        showSubItem(model,holder);
        // Fresh listeners on each bind, so a recycled row acts on the room it now shows rather
        // than the one it first displayed.
        holder.roomItem.setOnClickListener(new RoomOcLickListener(model));

        holder.plusItem.setOnClickListener(new PlusListener(model));
        return convertView;
    }

    /**
     * Builds one RoomSubView per slot whose status is 2, in slot order 1 to 4; the section's
     * visibility follows the room's open flag, separately from its content.
     */
    private void showSubItem(RoomModel model,RoomHolder holder){
        if(model.isOpen()){
            holder.subView.setVisibility(View.VISIBLE);
        }else{
            holder.subView.setVisibility(View.GONE);
        }
        // Sub-entries are rebuilt only when getData is non-empty; an empty room is hidden and
        // cleared whatever its open flag says.
        if (model.getData().size()>0){
            // Clearing first keeps a recycled row from piling new entries on top of the previous
            // room's.
            holder.subView.removeAllViews();
            // The remote-control room gets a fixed function label per slot instead of a numbered
            // name.
            if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))){
                if (model.getStatus1()==2){
                    RoomSubView roomSubView = new RoomSubView(context);
                    roomSubView.getNameItem().setText(context.getResources().getString(R.string.smart_protection_lable));
                    holder.subView.addView(roomSubView.getView());
                }
                if (model.getStatus2()==2){
                    RoomSubView roomSubView = new RoomSubView(context);
                    roomSubView.getNameItem().setText(context.getResources().getString(R.string.smart_removal_lable));
                    holder.subView.addView(roomSubView.getView());
                }
                if (model.getStatus3()==2){
                    RoomSubView roomSubView = new RoomSubView(context);
                    roomSubView.getNameItem().setText(context.getResources().getString(R.string.doorbell_lable));
                    holder.subView.addView(roomSubView.getView());
                }
                if (model.getStatus4()==2){
                    RoomSubView roomSubView = new RoomSubView(context);
                    roomSubView.getNameItem().setText(context.getResources().getString(R.string.smart_emergency_call_lable));
                    holder.subView.addView(roomSubView.getView());
                }
            }else{
                // Other rooms label each slot with the room name plus its slot number; for
                // example, a room named X with status2 and status4 equal to 2 shows X2 then X4.
                if (model.getStatus1()==2){
                    RoomSubView roomSubView = new RoomSubView(context);
                    roomSubView.getNameItem().setText(model.getName()+"1");
                    holder.subView.addView(roomSubView.getView());
                }
                if (model.getStatus2()==2){
                    RoomSubView roomSubView = new RoomSubView(context);
                    roomSubView.getNameItem().setText(model.getName()+"2");
                    holder.subView.addView(roomSubView.getView());
                }
                if (model.getStatus3()==2){
                    RoomSubView roomSubView = new RoomSubView(context);
                    roomSubView.getNameItem().setText(model.getName()+"3");
                    holder.subView.addView(roomSubView.getView());
                }
                if (model.getStatus4()==2){
                    RoomSubView roomSubView = new RoomSubView(context);
                    roomSubView.getNameItem().setText(model.getName()+"4");
                    holder.subView.addView(roomSubView.getView());
                }
            }
        }else{
            holder.subView.setVisibility(View.GONE);
            holder.subView.removeAllViews();
        }
    }

    /**
     * Picks the icon by matching the display name against localized labels. A name matching none
     * of them clears the ImageView, so a recycled row does not keep the previous row's icon.
     */
    private void showIconNameView(RoomModel model,RoomHolder holder){
        if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))){
            holder.iconItem.setImageResource(R.drawable.yk);
        }else if (model.getName().equals(context.getResources().getString(R.string.doorbell_lable))){
            holder.iconItem.setImageResource(R.drawable.ml);
        }else if (model.getName().equals(context.getResources().getString(R.string.hall_lable))){
            holder.iconItem.setImageResource(R.drawable.dt);
        }else if (model.getName().equals(context.getResources().getString(R.string.window_lable))){
            holder.iconItem.setImageResource(R.drawable.ch);
        }else if (model.getName().equals(context.getResources().getString(R.string.balcony_lable))){
            holder.iconItem.setImageResource(R.drawable.yt);
        }else if (model.getName().equals(context.getResources().getString(R.string.bedroom_lable))){
            holder.iconItem.setImageResource(R.drawable.ws);
        }else if (model.getName().equals(context.getResources().getString(R.string.courtyard_lable))){
            holder.iconItem.setImageResource(R.drawable.ty);
        }else if (model.getName().equals(context.getResources().getString(R.string.other_lable))){
            holder.iconItem.setImageResource(R.drawable.qt);
        }else{
            holder.iconItem.setImageDrawable(null);
        }
    }

    /**
     * Shows a dialog of four slot buttons, in order sit 0 to 3. A new view is inflated on each
     * call, so listeners from an earlier dialog do not carry over.
     */
    private void conDialog(final RoomModel model){
        View view = LayoutInflater.from(context).inflate(R.layout.con_dialog,null);
        final Dialog dialog = new Dialog(context,R.style.dialog_sty);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        // The content view wraps its own size inside the styled dialog, which setGravity centres.
        dialog.addContentView(view,new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();

        ImageView bufangItem = (ImageView)view.findViewById(R.id.bufang_item);
        ImageView cefangItem = (ImageView)view.findViewById(R.id.cefang_item);
        ImageView doorbellItem = (ImageView)view.findViewById(R.id.doorbell_item);
        ImageView alarmItem = (ImageView)view.findViewById(R.id.alarm_item);

        // A slot whose status is 2 only shows its add icon and gets no click listener, so it
        // cannot be sent again; any other status keeps the layout's image and sends the command
        // when tapped.
        if (model.getStatus1()==2){
            bufangItem.setImageResource(R.drawable.wvr_control_bf_add_icon);
        }else{
            bufangItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing first closes the dialog before the listener starts the next
                    // screen.
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Command for slot 1 uses the room's own zone, sit 0 and clearAll 0; a
                        // JSONException only logs, which skips both the device call and
                        // startScreen.
                        jsonObject.put("zone",model.getZone());
                        jsonObject.put("sit",0);
                        jsonObject.put("clearAll",0);
                        device.setSmartAlarmCamCode(jsonObject.toString());
                        skipListener.startScreen(model,0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Same pattern as slot 1 with sit 1; the four blocks differ only in the status read, the
        // icon and the index passed to both the command and startScreen.
        if (model.getStatus2()==2){
            cefangItem.setImageResource(R.drawable.wvr_control_cf_add_icon);
        }else{
            cefangItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("zone",model.getZone());
                        jsonObject.put("sit",1);
                        jsonObject.put("clearAll",0);
                        device.setSmartAlarmCamCode(jsonObject.toString());
                        skipListener.startScreen(model,1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (model.getStatus3()==2){
            doorbellItem.setImageResource(R.drawable.wvr_control_lock_add_icon);
        }else{
            doorbellItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("zone",model.getZone());
                        jsonObject.put("sit",2);
                        jsonObject.put("clearAll",0);
                        device.setSmartAlarmCamCode(jsonObject.toString());
                        skipListener.startScreen(model,2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (model.getStatus4()==2){
            alarmItem.setImageResource(R.drawable.wvr_control_alarm_add_icon);
        }else{
            alarmItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("zone",model.getZone());
                        jsonObject.put("sit",3);
                        jsonObject.put("clearAll",0);
                        device.setSmartAlarmCamCode(jsonObject.toString());
                        skipListener.startScreen(model,3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Caches a row's child views once per inflated row; it is stored as the view tag and read back
     * in getView.
     */
    public class RoomHolder {
        public TextView nameItem;

        private ImageView iconItem;

        public FrameLayout roomItem;

        public ImageView plusItem;

        public LinearLayout subView;

        public TextView sizeItem;

        public RoomHolder(View view){
            roomItem = (FrameLayout)view.findViewById(R.id.room_view);
            nameItem = (TextView)view.findViewById(R.id.name_item);
            iconItem = (ImageView)view.findViewById(R.id.icon_item);
            plusItem = (ImageView)view.findViewById(R.id.plus_item);
            subView = (LinearLayout)view.findViewById(R.id.sub_view);
            sizeItem = (TextView)view.findViewById(R.id.size_item);
        }
    }

    /**
     * Handles the plus button for the room captured when the row was bound.
     */
    private class PlusListener implements View.OnClickListener{

        private RoomModel model;

        public PlusListener(RoomModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // Zone 0 lets the user choose the slot in conDialog; any other zone picks the slot
            // automatically.
            if(model.getZone()==0){
                conDialog(model);
            }else{
                // Takes the first slot, in order 1 to 4, whose status is not 2, and sends sit
                // equal to its position minus one. Example: status1 = 2 and status2 = 0 give sit 1
                // and startScreen(model, 1).
                if(model.getStatus1()!=2){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("zone",model.getZone());
                        jsonObject.put("sit",0);
                        jsonObject.put("clearAll",0);
                        device.setSmartAlarmCamCode(jsonObject.toString());
                        skipListener.startScreen(model,0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    if(model.getStatus2()!=2){
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("zone",model.getZone());
                            jsonObject.put("sit",1);
                            jsonObject.put("clearAll",0);
                            device.setSmartAlarmCamCode(jsonObject.toString());
                            skipListener.startScreen(model,1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        if(model.getStatus3()!=2){
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("zone",model.getZone());
                                jsonObject.put("sit",2);
                                jsonObject.put("clearAll",0);
                                device.setSmartAlarmCamCode(jsonObject.toString());
                                skipListener.startScreen(model,2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // When all four statuses are 2, nothing is sent and no screen starts.
                            if(model.getStatus4()!=2){
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("zone",model.getZone());
                                    jsonObject.put("sit",3);
                                    jsonObject.put("clearAll",0);
                                    device.setSmartAlarmCamCode(jsonObject.toString());
                                    skipListener.startScreen(model,3);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On a row tap, flips this room's open flag and closes every other room, so after a tap at
     * most this room is open.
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
            // The comparison is by identity, so a distinct but equal model still counts as another
            // room and is closed.
            for(RoomModel item:listData){
                if(item!=model){
                    if(item.isOpen()){
                        item.setOpen(false);
                    }
                }
            }
            // Redraws so getView reapplies the sub-view visibility to every changed row.
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the room and slot index 0 to 3 after that slot's command has been sent to the
     * device.
     */
    public interface SkipListener{
        public void startScreen(RoomModel roomModel,int index);
    }
}
