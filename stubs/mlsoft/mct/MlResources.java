/*
 * Stand-in for mlsoft.mct.MlResources (Microline Component Toolkit 3.1): an
 * ordered list of named settings handed to MlPanel.setValues.
 */
package mlsoft.mct;

import java.util.Vector;

/**
 * Keeps names and values in parallel Vectors, appended pairwise in call order.
 */
public class MlResources {

	protected Vector names = new Vector();
	protected Vector values = new Vector();

	public void clear() {
		names.removeAllElements();
		values.removeAllElements();
	}

	public void add(String name, int value) {
		add(name, Integer.valueOf(value));
	}

	public void add(String name, boolean value) {
		add(name, Boolean.valueOf(value));
	}

	public void add(String name, Object value) {
		names.addElement(name);
		values.addElement(value);
	}

	int size() {
		return names.size();
	}

	String getName(int i) {
		return (String) names.elementAt(i);
	}

	Object getValue(int i) {
		return values.elementAt(i);
	}
}
