import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextArea;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
* GPAHelp - the help window of the Memory Profiler
*
* The help file (a path relative to the working directory) is plain text:
*
*	# a comment line
*	.topic <id> <title>
*	text of the topic, any number of lines,
*	up to the next .topic line or the end of the file
*
* The lines of a paragraph are joined (the window wraps them); an empty
* line separates paragraphs.
*
* <id> is the decimal number the program asks for (MviewDef and the
* context help callers). Topic 0 is the contents: its text goes with
* the list of all topics. The window lists the topic titles above the
* text; choosing one shows its text.
*/
public class GPAHelp implements ItemListener {
	protected Frame parent;
	protected String file_name;
	protected String read_error;

	protected Vector topic_ids = new Vector();
	protected Vector topic_titles = new Vector();
	protected Vector topic_texts = new Vector();

	protected Dialog help_window;
	protected List list_topics;
	protected TextArea text_topic;

	public GPAHelp(Frame parent, String file) {
		this.parent = parent;
		file_name = new File(System.getProperty("user.dir"), file).getPath();

		try {
			BufferedReader in = new BufferedReader(new FileReader(file_name));
			StringBuffer text = null;
			String line;

			while ((line = in.readLine()) != null) {
				if (line.startsWith("#"))
					continue;
				if (line.startsWith(".topic ")) {
					String rest = line.substring(7).trim();
					int space = rest.indexOf(' ');

					topic_ids.addElement(Long.valueOf(rest.substring(0, space)));
					topic_titles.addElement(rest.substring(space + 1).trim());
					text = new StringBuffer();
					topic_texts.addElement(text);
				}
				else if (text != null && line.trim().length() == 0)
					text.append("\n\n");
				else if (text != null) {
					if (text.length() > 0 && text.charAt(text.length() - 1) != '\n')
						text.append(' ');
					text.append(line.trim());
				}
			}
			in.close();
		}
		catch (IOException e) {
			read_error = "Cannot read the help file " + file_name + ": " + e;
		}
	}

	/* the contents: the list of topics */
	public void helpOn() {
		helpOn(0L);
	}

	public void helpOn(long topic) {
		showTopic(topic_ids.indexOf(Long.valueOf(topic)), topic);
	}

	/* context help, from a right click */
	public void helpContext(long id) {
		helpOn(id);
	}

	public void helpQuit() {
		if (help_window != null)
			help_window.dispose();
		help_window = null;
	}

	protected void showTopic(int index, long topic) {
		if (help_window == null || ! help_window.isDisplayable())
			createWindow();

		if (read_error != null)
			text_topic.setText(read_error);
		else if (index < 0) {
			if (list_topics.getSelectedIndex() >= 0)
				list_topics.deselect(list_topics.getSelectedIndex());
			text_topic.setText("There is no help on topic " + topic + ".");
		}
		else {
			list_topics.select(index);
			list_topics.makeVisible(index);
			text_topic.setText(topic_titles.elementAt(index) + "\n\n" + topic_texts.elementAt(index));
			text_topic.setCaretPosition(0);
		}

		if (! help_window.isVisible()) {
			MiscUtils.locateDialog(help_window);
			help_window.setVisible(true);
		}
		help_window.toFront();
	}

	protected void createWindow() {
		help_window = new Dialog(parent, "Memory Profiler Help", false);
		help_window.setLayout(new BorderLayout(0, 5));

		list_topics = new List(8, false);
		for (int i = 0; i < topic_titles.size(); i++)
			list_topics.add((String)topic_titles.elementAt(i));
		help_window.add("North", list_topics);

		text_topic = new TextArea("", 20, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
		text_topic.setEditable(false);
		help_window.add("Center", text_topic);
		help_window.pack();

		/* register window listener for window closes */
		help_window.addWindowListener(Mview.utils);

		list_topics.addItemListener(this);
	}

	/* a topic chosen from the list */
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getStateChange() == ItemEvent.SELECTED)
			helpOn(((Long)topic_ids.elementAt(list_topics.getSelectedIndex())).longValue());
	}
}
