/*
 * Binds a list of terminal groups for one Device to list rows. Each row has a header with the
 * group name, an icon, a count out of four and an add button, plus a collapsible child list that
 * is rebuilt on every bind. The code decides a group's kind only by comparing its name with
 * localized label strings. The IPC group holds MountDevice values, every other group holds
 * SitModel values, and only remote-control children are clickable. Child views call back through
 * OptListener to delete or rename. Those handlers send JSON to the device, edit the shared maps in
 * place, then call notifyDataSetChanged so getView redraws the rows.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.WvrControlerSetActivity;
import hsl.p2pipcam.activity.WvrDeviceBindActivity;
import hsl.p2pipcam.activity.WvrSearchTerminalActivity;
import hsl.p2pipcam.bean.SitModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.component.TerminalSubView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.MountDevice;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works on the caller's list, which is also handed to super, so edits made to the models inside it
 * appear after notifyDataSetChanged.
 */
public class WvrTerminalAdapter extends ArrayAdapter<TerminalModel> implements TerminalSubView.OptListener {
    private LayoutInflater inflater;
    private List<TerminalModel> listData;
    private Context context;
    /**
     * Shared by every handler: it supplies the mounted-camera map, receives each parameter
     * command, and provides the device ID passed to launched screens.
     */
    private Device device;

    private AnimationDrawable animationDrawable;

    /**
     * Resource id 0 given to super is never used for layout, because getView inflates its own row
     * layout.
     */
    public WvrTerminalAdapter(Context context, List<TerminalModel> listData, Device device) {
        super(context, 0, listData);
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.device = device;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: inflate only when no recycled view is offered, and keep the
        // looked-up children in the tag so a recycled row skips findViewById.
        TerminalHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.wvr_terminal_item, null);
            holder = new TerminalHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TerminalHolder) convertView.getTag();
        }
        TerminalModel model = getItem(position);
        holder.nameItem.setText(model.getName());
        // The count is shown against a fixed capacity of four; a group holding three entries reads
        // "3/4".
        holder.sizeItem.setText(model.getData().size() + "/4");
        // The add button is hidden only when the size equals exactly 4; any other size shows it.
        if (model.getData().size() == 4) {
            holder.plusItem.setVisibility(View.GONE);
        } else {
            holder.plusItem.setVisibility(View.VISIBLE);
        }
        showIcon(holder, model);
        showSubItem(holder, model);
        // Both listeners are replaced on every bind, because a recycled row may still hold
        // listeners built for a different model.
        holder.roomItem.setOnClickListener(new ShowSubListener(holder, model));
        holder.plusItem.setOnClickListener(new PlusListener(model));
        return convertView;
    }

    /**
     * Tests the name against six label strings in turn, and the first match picks the header icon.
     */
    private void showIcon(TerminalHolder holder, TerminalModel model) {
        if (model.getName().equals(context.getResources().getString(R.string.wvr_ipc_lable))) {
            holder.iconItem.setImageResource(R.drawable.wvr_ipc_icon);
        } else if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
            holder.iconItem.setImageResource(R.drawable.wvr_control_icon);
        } else if (model.getName().equals(context.getResources().getString(R.string.wvr_magnetic_door_lable))) {
            holder.iconItem.setImageResource(R.drawable.wvr_magnetic_door_icon);
        } else if (model.getName().equals(context.getResources().getString(R.string.wvr_motion_detected_lable))) {
            holder.iconItem.setImageResource(R.drawable.wvr_motion_detected_icon);
        } else if (model.getName().equals(context.getResources().getString(R.string.wvr_smoke_lable))) {
            holder.iconItem.setImageResource(R.drawable.wvr_smoke_icon);
        } else if (model.getName().equals(context.getResources().getString(R.string.wvr_gas_sensing_lable))) {
            holder.iconItem.setImageResource(R.drawable.wvr_gas_sensing_icon);
        }
    }

    /**
     * Visibility follows the model's showing flag. Children are then cleared and recreated from
     * model.getData() so that views left over from a recycled row never pile up. An empty map
     * forces the list hidden even when the flag says showing.
     */
    private void showSubItem(TerminalHolder holder, TerminalModel model) {
        if (model.isShowing()) {
            holder.subView.setVisibility(View.VISIBLE);
        } else {
            holder.subView.setVisibility(View.GONE);
        }
        if (model.getData().size() > 0) {
            holder.subView.removeAllViews();
            // Values in the IPC group are cast to MountDevice and values in the other groups to
            // SitModel; a value of the other type would throw ClassCastException here or below.
            if (model.getName().equals(context.getResources().getString(R.string.wvr_ipc_lable))) {
                if (model.getData().size() > 0) {
                    for (Map.Entry<Integer, Object> entry : model.getData().entrySet()) {
                        MountDevice mountDevice = (MountDevice) entry.getValue();
                        int key = entry.getKey();
                        // Each child gets the model, its entry and this adapter as listener, so
                        // its delete and rename actions come back to deleteIPC, deleteTerminal or
                        // reNameTerminal.
                        TerminalSubView subView = new TerminalSubView(context);
                        subView.setMountDevice(mountDevice);
                        subView.setTerminalModel(model);
                        subView.setOptListener(this);
                        subView.getNameItem().setText(mountDevice.getName());
                        subView.getDidItem().setText(mountDevice.getMac());
                        // A status equal to 10 picks the online icon; every other status picks the
                        // offline icon.
                        if (mountDevice.getStatus() == 10) {
                            subView.getIconItem().setImageResource(R.drawable.wvr_online_icon);
                        } else {
                            subView.getIconItem().setImageResource(R.drawable.wvr_offline_icon);
                        }
                        holder.subView.addView(subView.getView());
                    }
                }
            } else if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
                for (Map.Entry<Integer, Object> entry : model.getData().entrySet()) {
                    SitModel sitModel = (SitModel) entry.getValue();
                    int key = entry.getKey();
                    TerminalSubView subView = new TerminalSubView(context);
                    subView.setTerminalModel(model);
                    subView.setSitModel(sitModel);
                    subView.setOptListener(this);
                    subView.getNameItem().setText(sitModel.getAlias());
                    // Sensor and remote children show no ID line, unlike IPC children, which show
                    // the MAC address.
                    subView.getDidItem().setVisibility(View.GONE);
                    // Only remote-control children get a click action. It carries the group name
                    // and this entry's sit value so the settings screen knows which control to
                    // open.
                    subView.getSub_item().setOnClickListener(new ControlListener(model.getName(), sitModel.getSit()));
                    holder.subView.addView(subView.getView());
                }
            } else {
                for (Map.Entry<Integer, Object> entry : model.getData().entrySet()) {
                    SitModel sitModel = (SitModel) entry.getValue();
                    int key = entry.getKey();
                    TerminalSubView subView = new TerminalSubView(context);
                    subView.setTerminalModel(model);
                    subView.setSitModel(sitModel);
                    subView.setOptListener(this);
                    subView.getNameItem().setText(sitModel.getAlias());
                    subView.getDidItem().setVisibility(View.GONE);
                    holder.subView.addView(subView.getView());
                }
            }
        } else {
            holder.subView.setVisibility(View.GONE);
            holder.subView.removeAllViews();
        }
    }

    /**
     * Removes a camera by channel from both the device's map and the group's data. It then resends
     * the full list of remaining cameras in one command, destroys the removed device and
     * refreshes. The map has to be pruned before it is serialised, or the deleted camera would be
     * sent again.
     */
    @Override
    public void deleteIPC(MountDevice mountDevice, TerminalModel terminalModel) {
        MountDevice wMountDevice = (MountDevice) device.getWvrMountDeviceMap().get(mountDevice.getChannel());
        device.getWvrMountDeviceMap().remove(wMountDevice);
        // Removal by key goes through Iterator.remove, which avoids the
        // ConcurrentModificationException that a map removal inside a for-each would raise.
        // getKey() unboxes, so == compares values.
        Iterator<Map.Entry<Integer, MountDevice>> iterator = device.getWvrMountDeviceMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, MountDevice> device = iterator.next();
            if (device.getKey() == mountDevice.getChannel()) {
                iterator.remove();
            }
        }

        // The same pruning on the group's own data, so the header count drops by one on the next
        // bind.
        Iterator<Map.Entry<Integer, Object>> iterator1 = terminalModel.getData().entrySet().iterator();
        while (iterator1.hasNext()) {
            Map.Entry<Integer, Object> iMountDevice = iterator1.next();
            if (iMountDevice.getKey() == mountDevice.getChannel()) {
                iterator1.remove();
            }
        }
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // Each remaining camera becomes one object with seven fields. A JSONException on one entry
        // only leaves that entry out of the array.
        for (Map.Entry<Integer, MountDevice> m : this.device.getWvrMountDeviceMap().entrySet()) {
            MountDevice md = m.getValue();
            try {
                JSONObject object_point = new JSONObject();
                object_point.put("channel", md.getChannel());
                object_point.put("alias", md.getName());
                object_point.put("host", md.getAddrIP());
                object_point.put("MacAddr", md.getMac());
                object_point.put("port", md.getPort());
                object_point.put("username", md.getUsername());
                object_point.put("password", md.getPassword());
                array.put(object_point);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            object.put("mount_camras", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole list is sent, not a change. With channels 0, 1 and 2 mounted and 1 deleted,
        // the array holds entries for channels 0 and 2 only.
        this.device.setWvrDeviceParam(8202, object.toString());
        // The removed device is torn down only after the new list has been sent.
        mountDevice.destoryWvrMountDevice();
        notifyDataSetChanged();
    }

    /**
     * Sends a clear request (clear_flag 1) with command 8220, then drops the entry from the
     * group's data and refreshes. For a remote control, one sit value stands for four consecutive
     * slots in getData1 starting at sit × 4; sit 2, for example, covers slots 8, 9, 10 and 11.
     * Each slot gets its own request with that slot's key, sit and alias.
     */
    @Override
    public void deleteTerminal(TerminalModel model, SitModel sitModel) {
        if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
            int start = sitModel.getSit() * 4;
            SitModel sit0 = (SitModel) model.getData1().get(start);
            SitModel sit1 = (SitModel) model.getData1().get(start + 1);
            SitModel sit2 = (SitModel) model.getData1().get(start + 2);
            SitModel sit3 = (SitModel) model.getData1().get(start + 3);
            // Slots that return null are skipped, so a remote control with fewer than four learned
            // slots sends fewer requests.
            if (sit0 != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("CodeValue", sit0.getKey());
                    object.put("zone", model.getIndex());
                    object.put("sit", sit0.getSit());
                    object.put("alias", sit0.getAlias());
                    object.put("clear_flag", 1);
                    device.setWvrDeviceParam(8220, object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (sit1 != null) {
                JSONObject object1 = new JSONObject();
                try {
                    object1.put("CodeValue", sit1.getKey());
                    object1.put("zone", model.getIndex());
                    object1.put("sit", sit1.getSit());
                    object1.put("alias", sit1.getAlias());
                    object1.put("clear_flag", 1);
                    device.setWvrDeviceParam(8220, object1.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (sit2 != null) {
                JSONObject object2 = new JSONObject();
                try {
                    object2.put("CodeValue", sit2.getKey());
                    object2.put("zone", model.getIndex());
                    object2.put("sit", sit2.getSit());
                    object2.put("alias", sit2.getAlias());
                    object2.put("clear_flag", 1);
                    device.setWvrDeviceParam(8220, object2.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (sit3 != null) {
                JSONObject object3 = new JSONObject();
                try {
                    object3.put("CodeValue", sit3.getKey());
                    object3.put("zone", model.getIndex());
                    object3.put("sit", sit3.getSit());
                    object3.put("alias", sit3.getAlias());
                    object3.put("clear_flag", 1);
                    device.setWvrDeviceParam(8220, object3.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the remote-control branch of this method asks the device for parameter 8474
            // after clearing.
            device.getWvrDeviceParam(8474);

        } else {
            // Every other group sends a single request built from the given sitModel alone.
            JSONObject object_s = new JSONObject();
            try {
                object_s.put("CodeValue", sitModel.getKey());
                object_s.put("zone", model.getIndex());
                object_s.put("sit", sitModel.getSit());
                object_s.put("alias", sitModel.getAlias());
                object_s.put("clear_flag", 1);
                device.setWvrDeviceParam(8220, object_s.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Local removal matches keys against sitModel.getSit() and runs whether or not any request
        // was built without a JSONException.
        Iterator<Map.Entry<Integer, Object>> iterator = model.getData().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Object> iSitModel = iterator.next();
            if (iSitModel.getKey() == sitModel.getSit()) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sends the same command 8220 as deleteTerminal but with clear_flag 0, and does not touch the
     * local maps. For a remote control, all four slots at sit × 4 onward get the alias from the
     * given sitModel, while CodeValue and sit come from each slot. The alias sent is whatever
     * sitModel holds when this is called.
     */
    @Override
    public void reNameTerminal(TerminalModel model, SitModel sitModel) {
        if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
            int start = sitModel.getSit() * 4;
            SitModel irc_ctl_sit0 = (SitModel) model.getData1().get(start);
            SitModel irc_ctl_sit1 = (SitModel) model.getData1().get(start + 1);
            SitModel irc_ctl_sit2 = (SitModel) model.getData1().get(start + 2);
            SitModel irc_ctl_sit3 = (SitModel) model.getData1().get(start + 3);
            if (irc_ctl_sit0 != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("CodeValue", irc_ctl_sit0.getKey());
                    object.put("zone", model.getIndex());
                    object.put("sit", irc_ctl_sit0.getSit());
                    object.put("alias", sitModel.getAlias());
                    object.put("clear_flag", 0);
                    device.setWvrDeviceParam(8220, object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (irc_ctl_sit1 != null) {
                JSONObject object1 = new JSONObject();
                try {
                    object1.put("CodeValue", irc_ctl_sit1.getKey());
                    object1.put("zone", model.getIndex());
                    object1.put("sit", irc_ctl_sit1.getSit());
                    object1.put("alias", sitModel.getAlias());
                    object1.put("clear_flag", 0);
                    device.setWvrDeviceParam(8220, object1.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (irc_ctl_sit2 != null) {
                JSONObject object2 = new JSONObject();
                try {
                    object2.put("CodeValue", irc_ctl_sit2.getKey());
                    object2.put("zone", model.getIndex());
                    object2.put("sit", irc_ctl_sit2.getSit());
                    object2.put("alias", sitModel.getAlias());
                    object2.put("clear_flag", 0);
                    device.setWvrDeviceParam(8220, object2.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (irc_ctl_sit3 != null) {
                JSONObject object3 = new JSONObject();
                try {
                    object3.put("CodeValue", irc_ctl_sit3.getKey());
                    object3.put("zone", model.getIndex());
                    object3.put("sit", irc_ctl_sit3.getSit());
                    object3.put("alias", sitModel.getAlias());
                    object3.put("clear_flag", 0);
                    device.setWvrDeviceParam(8220, object3.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            JSONObject object_s = new JSONObject();
            try {
                object_s.put("CodeValue", sitModel.getKey());
                object_s.put("zone", model.getIndex());
                object_s.put("sit", sitModel.getSit());
                object_s.put("alias", sitModel.getAlias());
                object_s.put("clear_flag", 0);
                device.setWvrDeviceParam(8220, object_s.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Refreshes the rows, then asks for parameter 8474 in both branches, unlike
        // deleteTerminal.
        notifyDataSetChanged();
        device.getWvrDeviceParam(8474);
    }

    /**
     * Holds the six views of one inflated row so that a recycled row can be rebound without
     * looking them up again.
     */
    private class TerminalHolder {
        public FrameLayout roomItem;
        public TextView nameItem;
        private ImageView iconItem;
        public TextView sizeItem;
        public ImageView plusItem;
        public LinearLayout subView;

        public TerminalHolder(View view) {
            roomItem = (FrameLayout) view.findViewById(R.id.room_view);
            nameItem = (TextView) view.findViewById(R.id.name_item);
            iconItem = (ImageView) view.findViewById(R.id.icon_item);
            plusItem = (ImageView) view.findViewById(R.id.plus_item);
            subView = (LinearLayout) view.findViewById(R.id.sub_view);
            sizeItem = (TextView) view.findViewById(R.id.size_item);
        }
    }

    /**
     * Toggles the child list directly on the holder and stores the state on the model. The next
     * bind then restores the state through showSubItem without needing notifyDataSetChanged.
     */
    private class ShowSubListener implements View.OnClickListener {
        private TerminalHolder holder;
        private TerminalModel model;

        public ShowSubListener(TerminalHolder holder, TerminalModel model) {
            this.holder = holder;
            this.model = model;
        }

        /**
         * Reads the model's flag rather than the view's visibility, so the two stay in step even
         * if the row was rebound in between.
         */
        @Override
        public void onClick(View view) {
            if (model.isShowing()) {
                holder.subView.setVisibility(View.GONE);
                model.setShowing(false);
            } else {
                holder.subView.setVisibility(View.VISIBLE);
                model.setShowing(true);
            }
        }
    }

    /**
     * Chooses the add screen by group name. The IPC group opens the search screen with type 1. The
     * remote-control group opens the controller screen with tag 0. Any other group opens the bind
     * screen with its name. Every intent carries the device ID as "did".
     */
    private class PlusListener implements View.OnClickListener {
        private TerminalModel model;

        public PlusListener(TerminalModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View view) {
            if (model.getName().equals(context.getResources().getString(R.string.wvr_ipc_lable))) {
                Intent intent = new Intent(context, WvrSearchTerminalActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                intent.putExtra("type", 1);
                context.startActivity(intent);
            } else if (model.getName().equals(context.getResources().getString(R.string.remote_control_lable))) {
                Intent intent = new Intent(context, WvrControlerSetActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                intent.putExtra("name", model.getName());
                intent.putExtra("tag", 0);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, WvrDeviceBindActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                intent.putExtra("name", model.getName());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Opens the same controller screen as the remote-control add button, but with tag 1 and the
     * child's sit value as "index". The tag is how that screen can tell a tapped entry from the
     * add button.
     */
    private class ControlListener implements View.OnClickListener {
        private String name;
        /**
         * The default 0 is always overwritten by the constructor.
         */
        private int index = 0;

        public ControlListener(String name, int index) {
            this.name = name;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, WvrControlerSetActivity.class);
            intent.putExtra("did", device.getDeviceModel().getDevID());
            intent.putExtra("name", name);
            intent.putExtra("tag", 1);
            intent.putExtra("index", index);
            context.startActivity(intent);
        }
    }
}
