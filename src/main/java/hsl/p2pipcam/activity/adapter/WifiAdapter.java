/*
 * Fills a list of Wi-Fi networks from WifiModel items. Each row shows the SSID, a signal value
 * with a percent sign and a security label mapped from an integer code. The context is kept only
 * to read the localized label for open networks.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.WifiModel;

import java.util.List;

public class WifiAdapter extends ArrayAdapter<WifiModel>{
	
	private LayoutInflater inflater;
	private Context context;
	
	public WifiAdapter(Context context, List<WifiModel> list) {
		super(context, 0, list);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WifiHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wifi_list_item, null);
			holder = new WifiHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (WifiHolder) convertView.getTag();
		}
		
		WifiModel item = getItem(position);
		holder.ssidItem.setText(item.getSsid());
		// The value from getDbm0 is shown as it is, followed by "%", with no conversion.
		holder.signalItem.setText(item.getDbm0() + "%");
		
		String safe = ""; 
		// Codes 1 to 5 map to fixed WEP and WPA/WPA2 names, and code 0 uses the localized string
		// for no security. Any other code leaves the label empty, so a recycled row never keeps an
		// old label.
		switch (item.getSecurity()) {
		case 0:
			safe = context.getResources().getString(R.string.wifi_no_safe);
			break;
		case 1:
			safe = "WEP";
			break;
		case 2:
			safe = "WPA_PSK(AES)";
			break;
		case 3:
			safe = "WPA_PSK(TKIP)";
			break;
		case 4:
			safe = "WPA2_PSK(AES)";
			break;
		case 5:
			safe = "WPA2_PSK(TKIP)";
			break;
		default:
			safe = "";
			break;
		}
		holder.safeItem.setText(safe);
		
		return convertView;
	}
	
	private class WifiHolder{
		public TextView  ssidItem;
		public TextView safeItem;
		public TextView signalItem;
		
		public WifiHolder(View view) {
			this.ssidItem = (TextView) view.findViewById(R.id.wifi_ssid);
			this.safeItem  = (TextView) view.findViewById(R.id.wifi_safe);
			this.signalItem   = (TextView) view.findViewById(R.id.wifi_signal_strong);
		}
		
	}


}
