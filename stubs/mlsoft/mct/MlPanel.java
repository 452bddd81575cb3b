/*
 * Stand-in for mlsoft.mct.MlPanel (Microline Component Toolkit 3.1): the base
 * of the toolkit's widgets, a Panel whose settings are given by name through
 * an MlResources list. Plain AWT.
 */
package mlsoft.mct;

import java.awt.Panel;

public abstract class MlPanel extends Panel {

	/** apply the named settings, in the widget's own way */
	public abstract void setValues(MlResources res);
}
