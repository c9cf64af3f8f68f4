package hsl.p2pipcam.bean;

import java.util.HashMap;
import java.util.Map;

public class TerminalModel {

	private String name;
	private int index;
	private int audioStatus;
	private boolean showing;
	private DataMap data = new DataMap();
	private Map<Integer, SitModel> data1 = new HashMap<Integer, SitModel>();

	/**
	 * A group's members by slot: sensors (SitModel) and, for the IP camera group, mounted cameras.
	 * get() serves the sensor groups, whose slots hold SitModel only.
	 */
	public static class DataMap extends HashMap<Integer, Object> {
		private static final long serialVersionUID = 1L;

		@Override
		public SitModel get(Object key) {
			return (SitModel) super.get(key);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getAudioStatus() {
		return audioStatus;
	}

	public void setAudioStatus(int audioStatus) {
		this.audioStatus = audioStatus;
	}

	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public DataMap getData() {
		return data;
	}

	public Map<Integer, SitModel> getData1() {
		return data1;
	}
}
