/*
 * Wraps one inflated terminal_sub_item row and turns taps on its rename and delete controls into
 * OptListener calls. The owner fills the row through the getters and supplies the models and the
 * listener. setMountDevice marks the row as a mounted camera: it hides rename and routes delete to
 * deleteIPC instead of deleteTerminal. Rename opens a dialog prefilled with the SitModel alias and
 * writes the trimmed name into that same model before calling reNameTerminal.
 */
package hsl.p2pipcam.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

	/**
	 * Receives the row's actions; apart from the alias written on rename, the row changes no model
	 * itself.
	 */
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
		// Inflated with no parent, so the caller must add getView() to its own container.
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
		// Once set, the row has no rename control, and nothing in this class shows it again.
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

	/** Asks for the new name; a name given goes to the sensor and the listener renames it. */
	private void rename(Context context) {
		final EditText nameEdit = new EditText(context);
		// Needs setSitModel first: the dialog reads the alias here and later writes the new one
		// into the same object.
		nameEdit.setText(sitModel.getAlias());
		new AlertDialog.Builder(context).setTitle(R.string.rename_str).setView(nameEdit)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEdit.getText().toString().trim();
						// A blank or whitespace-only name changes nothing and calls no listener.
						if (!name.isEmpty()) {
							sitModel.setAlias(name);
							optListener.reNameTerminal(terminalModel, sitModel);
						}
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	@Override
	public void onClick(View v) {
		// Without a listener every tap is ignored, including rename, so the dialog never opens.
		if (optListener == null) {
			return;
		}
		if (v.getId() == R.id.rename_item) {
			rename(v.getContext());
		} else if (mountDevice != null) {
			optListener.deleteIPC(mountDevice, terminalModel);
		} else {
			optListener.deleteTerminal(terminalModel, sitModel);
		}
	}
}
