package hsl.p2pipcam.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.SitModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.manager.MountDevice;

/**
 * One member of a WVR terminal group: a mounted camera (delete) or a sensor or remote (rename, delete).
 */
public class TerminalSubView implements View.OnClickListener {

	public interface OptListener {
		void deleteIPC(MountDevice mountDevice, TerminalModel terminalModel);

		void deleteTerminal(TerminalModel model, SitModel sitModel);

		void reNameTerminal(TerminalModel model, SitModel sitModel);
	}

	private final View view;
	private final View subItem;
	private final TextView nameItem;
	private final TextView didItem;
	private final ImageView iconItem;
	private final View renameItem;
	private MountDevice mountDevice;
	private TerminalModel terminalModel;
	private SitModel sitModel;
	private OptListener optListener;

	public TerminalSubView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.terminal_sub_item, null);
		subItem = view.findViewById(R.id.sub_item);
		nameItem = (TextView) view.findViewById(R.id.name_item);
		didItem = (TextView) view.findViewById(R.id.did_item);
		iconItem = (ImageView) view.findViewById(R.id.icon_item);
		renameItem = view.findViewById(R.id.rename_item);
		renameItem.setOnClickListener(this);
		view.findViewById(R.id.delete_item).setOnClickListener(this);
	}

	public void setMountDevice(MountDevice mountDevice) {
		this.mountDevice = mountDevice;
		renameItem.setVisibility(View.GONE);
	}

	public void setTerminalModel(TerminalModel terminalModel) {
		this.terminalModel = terminalModel;
	}

	public void setSitModel(SitModel sitModel) {
		this.sitModel = sitModel;
	}

	public void setOptListener(OptListener optListener) {
		this.optListener = optListener;
	}

	public View getView() {
		return view;
	}

	public View getSub_item() {
		return subItem;
	}

	public TextView getNameItem() {
		return nameItem;
	}

	public TextView getDidItem() {
		return didItem;
	}

	public ImageView getIconItem() {
		return iconItem;
	}

	@Override
	public void onClick(View v) {
		if (optListener == null) {
			return;
		}
		if (v.getId() == R.id.rename_item) {
			optListener.reNameTerminal(terminalModel, sitModel);
		} else if (mountDevice != null) {
			optListener.deleteIPC(mountDevice, terminalModel);
		} else {
			optListener.deleteTerminal(terminalModel, sitModel);
		}
	}
}
