package hsl.p2pipcam.util;

import hsl.p2pipcam.bean.WifiModel;

import java.util.Comparator;

/**
 * Orders Wi-Fi networks by signal (dbm0, a percentage), strongest first.
 */
public class SortComparator implements Comparator<WifiModel> {

	@Override
	public int compare(WifiModel lhs, WifiModel rhs) {
		return Integer.compare(level(rhs), level(lhs));
	}

	private static int level(WifiModel model) {
		try {
			return Integer.parseInt(model.getDbm0().trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
