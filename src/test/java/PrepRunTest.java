/*
 * Compiles a small C program into a temporary folder, starts Mview joined over loopback sockets to
 * an in-process mcam server, and drives the Instrument and Run dialogs on the event thread with
 * the calls a user's clicks make. The tests run in @Order sequence and share the static window and
 * folder: the second needs the prog.mtrace image and the open Run dialog that the first leaves
 * behind.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// Prep Executable and Run Executable, behind the licence check, with a real program
// run under valgrind by the mcam stand-in.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PrepRunTest {
    /**
     * The C program reads GREETING, makes a fixed series of allocations, prints its first argument
     * and the variable (or "-" for each that is missing), and with the argument sleep loops
     * forever, printing tick once a second.
     */
    static final String PROGRAM =
        "#include <stdlib.h>\n#include <string.h>\n#include <unistd.h>\n"
        + "int main(int argc, char **argv) {\n"
        + "  char line[200], *g = getenv(\"GREETING\");\n"
        + "  char *a = malloc(1000), *b = malloc(3000), *c;\n"
        + "  free(a); c = malloc(500); free(b);\n"
        + "  strcpy(line, argc > 1 ? argv[1] : \"-\"); strcat(line, \" \");\n"
        + "  strcat(line, g ? g : \"-\"); strcat(line, \"\\n\"); write(1, line, strlen(line));\n"
        + "  while (argc > 1 && !strcmp(argv[1], \"sleep\")) { free(malloc(10)); write(1, \"tick\\n\", 5); sleep(1); }\n"
        + "  free(c); return 0;\n}\n";

    static Mview m;
    static File dir;

    @BeforeAll
    static void start() throws Exception {
        // System.exit calls from Mview become SecurityExceptions, so no path in the program can
        // end the test JVM.
        ServerHarness.noExit();
        dir = Files.createTempDirectory("preprun").toFile();
        Files.writeString(new File(dir, "prog.c").toPath(), PROGRAM);
        // Needs gcc on the PATH; inheritIO lets compiler errors show in the test output, and the
        // exit status must be 0.
        Process gcc = new ProcessBuilder("gcc", "-o", "prog", "prog.c").directory(dir).inheritIO().start();
        assertEquals(0, gcc.waitFor());
        m = ServerHarness.startMview();
        Mview.getProject().clear();     // a new project, whatever ~/Mview.mvw holds
        ServerHarness.connect(m);
    }

    /**
     * invokeAndWait returns only after r has run on the event thread, so the assertions that
     * follow see its effects.
     */
    static void edt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    /**
     * Polls every 100 ms up to 600 times, about 60 s, then asserts once more so a timeout fails
     * the test.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    /**
     * The first visible window of the class in Window.getWindows order, or null when none is
     * shown.
     */
    static Window shown(Class<?> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isVisible())
                return w;
        return null;
    }

    @Test
    @Order(1)
    void prepareExecutable() throws Exception {
        edt(() -> m.Instrument_Action(null));
        InstrumentDialog d = Mview.getInstDialog();
        edt(() -> { d.text_cwd.setText(""); d.MultiButton_Clicked(7); });
        // An empty current folder is refused before anything is prepared; errorText also disposes
        // the Error dialog.
        assertTrue(ServerHarness.errorText().contains("You must specify a Current Directory"));

        // a search folder added, then the current folder browsed, each chosen in its folder box
        int search_dirs = d.shared_list.getItemCount();
        edt(() -> {
            d.MultiButton_Clicked(1);
            d.path_add_dialog.loadDirSelection("/usr/lib");
            d.path_add_dialog.MultiButton_Clicked(1);
            d.MultiButton_Clicked(10);
            d.cwd_dir_dialog.loadDirSelection(dir.getPath());
            d.cwd_dir_dialog.MultiButton_Clicked(1);
        });
        // Adding /usr/lib grows the search list by exactly one entry, and the browsed folder lands
        // in the current folder field.
        assertEquals(search_dirs + 1, d.shared_list.getItemCount());
        assertEquals(dir.getPath(), d.text_cwd.getText());

        // the image as the browse box hands it over
        edt(() -> {
            d.fileSelectedCallback(new File(dir, "prog").getPath());
            d.MultiButton_Clicked(7);
        });
        String text = InstrumentDialog.inst_msg_dialog.inst_message_text.getText();
        assertTrue(text.contains("Preparing executable " + dir + "/prog"), text);
        assertTrue(text.contains("successfully prepared"), text);
        // Preparation writes prog.mtrace beside prog and makes it executable.
        assertTrue(new File(dir, "prog.mtrace").canExecute());
        edt(() -> InstrumentDialog.inst_msg_dialog.MultiButton_Clicked(1));

        // again: the re-instrument question; No opens the Run dialog
        edt(() -> { m.Instrument_Action(null); d.MultiButton_Clicked(7); });
        // With prog.mtrace already present the same button asks whether to re-instrument; false
        // closes the Instrument dialog and opens the Run dialog.
        ReinstDialog q = (ReinstDialog) shown(ReinstDialog.class);
        assertNotNull(q);
        edt(() -> q.Button_Clicked(false));
        assertFalse(d.isVisible());
        assertTrue(shown(RunDialog.class) != null);
    }

    // runs the prepared program from the Run dialog; returns the message window's text
    static String execute(RunDialog r, String options, boolean stop) throws Exception {
        // With stop set, waits for tick so the program is inside its loop before button 2; in both
        // cases waits for button 3 to be enabled, which marks the end of the run, and reads the
        // text before clicking it.
        edt(() -> { r.text_options.setText(options); r.MultiButton_Clicked(5); });
        RunMessageDialog msg = RunDialog.run_msg_dialog;
        if (stop) {
            waitFor(() -> msg.run_message_text.getText().contains("tick"));
            edt(() -> msg.MultiButton_Clicked(2));
        }
        waitFor(() -> msg.panel_buttons.getRealButton(3).isEnabled());
        String text = msg.run_message_text.getText();
        edt(() -> msg.MultiButton_Clicked(3));
        return text;
    }

    @Test
    @Order(2)
    void runExecutable() throws Exception {
        edt(() -> m.Run_Action(null));
        RunDialog r = (RunDialog) shown(RunDialog.class);
        // Button 3 adds GREETING=world to the run's environment, so the argument hello prints
        // hello world.
        edt(() -> { r.text_var.setText("GREETING"); r.text_value.setText("world"); r.MultiButton_Clicked(3); });

        String text = execute(r, "hello", false);
        assertTrue(text.contains("hello world\n"), text);
        assertTrue(text.contains("Analysis data ready."), text);
        // One sample per malloc or free: 1000, 1000+3000 = 4000, free a leaves 3000, malloc 500
        // makes 3500, free b leaves 500, free c leaves 0.
        assertEquals(6, Database.getNumberOfSamples());
        List<Long> bytes = new ArrayList<>();
        for (int bar = 1; bar <= 6; bar++)
            bytes.add(Mview.getDatabase().getCurrentAllocated(bar));
        assertEquals(List.of(1000L, 4000L, 3000L, 3500L, 500L, 0L), bytes);

        // Stop ends a program that would run long; its analysis still loads
        edt(() -> m.Run_Action(null));
        text = execute(r, "sleep", true);
        assertTrue(text.contains("Profiling Stopped"), text);
        assertTrue(text.contains("Analysis data ready."), text);
        // The number of loop passes before Stop varies, so only a lower bound on the sample count
        // is checked.
        assertTrue(Database.getNumberOfSamples() >= 6);

        // Execute Image before preparing sends the user to Prep Executable
        assertTrue(new File(dir, "prog.mtrace").delete());
        edt(() -> { m.Run_Action(null); r.MultiButton_Clicked(5); });
        assertTrue(ServerHarness.errorText().contains("You must prepare the application prior to running it"));
        assertTrue(Mview.getInstDialog().isVisible());
    }
}
