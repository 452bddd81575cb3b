/*
 * Stand-in for mlsoft.mct.MlGridListener (Microline Component Toolkit 3.1):
 * the listener of an MlGrid's selection events.
 */
package mlsoft.mct;

import java.util.EventListener;

public interface MlGridListener extends EventListener {

	public void onGridEvent(MlGridEvent event);
}
