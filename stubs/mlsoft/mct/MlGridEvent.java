/*
 * Stand-in for mlsoft.mct.MlGridEvent (Microline Component Toolkit 3.1): what
 * an MlGrid tells its MlGridListeners. Types used: 5016 a row was selected,
 * 5005 no row is selected any more.
 */
package mlsoft.mct;

import java.util.EventObject;

public class MlGridEvent extends EventObject {

	protected int type;

	public MlGridEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
