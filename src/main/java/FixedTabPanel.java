import symantec.itools.awt.TabPanel;

/**
 * The tab panel of the Prep Executable and Filter dialogs: a TabPanel
 * whose pages are added in tab order.
 */

class FixedTabPanel extends TabPanel {

    public FixedTabPanel() {
        super();
    }
}
