/*
 * Runs Mview in Developer Studio mode against a cockpit Studio server started in this JVM on a
 * loopback port, and reads the Studio's console from a byte buffer. studioSession writes a data
 * file, a source file and the settings, then checks in turn the project settings, the server
 * command, a source request from the stack, a prompted password and a stop from the Studio.
 * studioNotListening checks the fallback when nothing listens.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import cockpit.Studio;

// Developer Studio mode: Mview started through the Studio stand-in (its server side in-process).
class StudioTest {
    /**
     * Polls every 100 ms up to 100 times, about 10 s, then asserts once more.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    @Test
    @Timeout(120)
    void studioSession() throws Exception {
        File dir = Files.createTempDirectory("studio").toFile();
        File src = new File(dir, "src");
        src.mkdir();
        Files.writeString(new File(src, "leak.c").toPath(), "int main() { return 0; }\n");
        File mout = new File(dir, "leak.mout");
        Files.writeString(mout.toPath(), "A\t1000\t64\nS\t400123\tmain\t/bin/leak\tleak.c\t7\n");

        Properties s = new Properties();
        // Key and value pairs, read two at a time below; use_directory_list starts with a folder
        // that does not exist, so leak.c is found only in src.
        String[] kv = { "desktop_root_path", dir.getPath(), "project_name", "leak",
            "server_root_path", "/srv/root", "remote_data_file_directory", "/srv/data",
            "program_arguments", "-n 3", "dynamic_library_list", "libc.so.6:libm.so.6",
            "remote_target_executable", "/srv/root/leak", "shared_library_directory_list", "/lib:/usr/lib",
            "use_directory_list", "/nowhere:" + src, "account_alias", "local",
            "using_clearcase", "true", "clearcase_view", "dev_view",
            "using_setup_script", "true", "setup_script_path", "C:\\proj\\setup.csh",
            "profile.local.hostname", "localhost", "profile.local.username", "mview",
            "profile.local.password", "pw1", "profile.ask.hostname", "localhost",
            "profile.ask.username", "mview", "profile.ask.password_prompt", "true" };
        for (int i = 0; i < kv.length; i += 2)
            s.setProperty(kv[i], kv[i + 1]);
        File file = new File(dir, "studio.properties");
        try (FileOutputStream out = new FileOutputStream(file)) { s.store(out, null); }

        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free loopback port, which Mview is then given.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Studio studio = new Studio(s, server, new PrintStream(console, true));
        studio.start();
        System.setProperty("cockpit.properties", file.getPath());
        ServerHarness.noExit();
        // Mview.comm is replaced below, so the old one is kept for finally.
        Comm comm = Mview.comm;
        try {
            Mview m = new Mview("Memory Profiler", InetAddress.getLoopbackAddress(), server.getLocalPort());
            EventQueue.invokeAndWait(() -> m.setVisible(true));
            assertTrue(console.toString().contains("session start"));

            // the project takes the Studio's settings; no working folder: the server root
            Project p = Mview.getProject();
            // project_name is the desktop folder plus leak.mvw; execute_cwd falls back to
            // server_root_path since no working folder is set, and colon-separated lists become
            // arrays.
            assertEquals(new File(dir, "leak.mvw").getPath(), p.getString("project_name"));
            assertEquals("/srv/root", p.getString("execute_cwd"));
            assertEquals("/srv/data", p.getString("instrument_dir"));
            assertEquals("-n 3", p.getString("execute_options"));
            assertArrayEquals(new String[] { "libc.so.6", "libm.so.6" }, p.getStringArray("instrument_dyn_list"));
            assertEquals("/srv/root/leak", p.getString("instrument_image"));
            assertArrayEquals(new String[] { "/lib", "/usr/lib" }, p.getStringArray("instrument_search"));
            assertEquals("localhost", p.getString("hostname"));
            assertEquals("mview", p.getString("username"));

            // the Connect dialog shows the account; the server is started with the view and setup script
            ConnectDialog cd = new ConnectDialog(m, "Connect to Server", true, "/usr/bin/mcam");
            assertEquals("localhost", cd.text_hostname.getText());
            assertEquals("mview", cd.text_username.getText());
            assertEquals("pw1", cd.text_password.getText());
            String[] args = new String[1];
            // Records the command, image plus extra arguments, and reports failure, so no server
            // starts and makeServerConnection returns false with an Error dialog.
            Mview.comm = new Comm() {
                public boolean connectToServerApp(String host, String image, connectCallback cb, String user,
                                                  String password, boolean separate, String a) {
                    args[0] = image + a;
                    return false;
                }
            };
            assertFalse(cd.makeServerConnection("localhost", "mview", "pw1", m, cd, "/usr/bin/mcam"));
            // -v carries the clearcase view and -s the setup script, its file name moved under
            // server_root_path.
            assertEquals("/usr/bin/mcam -b -v \"dev_view\" -s \"/srv/root/setup.csh\"", args[0]);
            assertNotNull(ServerHarness.errorText());
            cd.dispose();

            // behind the licence check: double-click a stack row with a source file
            ServerHarness.connect(m);
            // on the event thread, as the user's clicks, where the plot reads the same stream
            EventQueue.invokeAndWait(() -> {
                m.opening_file = true;
                m.fileSelectedCallback(mout.getPath());
                Mview.getSingleSample().setSingleSampleInfo(1);    // bar 1 = sample 1
                MlGridList grid = Mview.getSingleSample().stack_data;
                // A press then a click with count 2 at the same point form the double-click on the
                // grid.
                grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 26, 1, false));
                grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 26, 2, false));
            });
            waitFor(() -> console.toString().contains("Display source: " + new File(src, "leak.c") + " line 7"));

            // an account that prompts: the Studio asks its user for the password
            s.setProperty("account_alias", "ask");
            // Rereads the Studio settings with the account switched to ask, whose password_prompt
            // is true.
            m.setCockpitProperties();
            ConnectDialog[] asked = new ConnectDialog[1];
            // Built on another thread because the constructor waits for the password the Studio
            // asks for; typed feeds that answer in.
            Thread t = new Thread(() -> asked[0] = new ConnectDialog(m, "Connect to Server", true, "/usr/bin/mcam"));
            t.start();
            waitFor(() -> console.toString().contains("Password for mview@localhost"));
            studio.typed("secret");
            t.join(10000);
            assertEquals("secret", asked[0].text_password.getText());
            asked[0].dispose();

            // stop from the Studio closes Mview; the Studio sees the session end
            studio.typed("stop");
            // Stop ends the session and disposes the window; the Studio gets up to 10 s to finish.
            waitFor(() -> console.toString().contains("session end") && !m.isDisplayable());
            studio.join(10000);
            assertTrue(console.toString().contains("disconnected"));
        }
        finally {
            // Resets the static Studio state and the property so later tests in the same JVM start
            // outside Developer Studio.
            Mview.comm = comm;
            Mview.in_cockpit = false;
            Mview.profile = null;
            Mview.sent_use_list = false;
            System.clearProperty("cockpit.properties");
            new File(Mview.getPropFilePath()).delete();     // the project the stop saved
        }
    }

    @Test
    void studioNotListening() throws Exception {
        Mview.home = Files.createTempDirectory("mview-home").toString() + File.separator;
        // Binding then closing a socket gives a port on which nothing listens.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gone.close();
        ServerHarness.noExit();
        Mview.project = null;       // as at the program's start
        try {
            // no settings from the Studio: the error, then the default project as outside the Studio
            Mview m = new Mview("Memory Profiler", InetAddress.getLoopbackAddress(), gone.getLocalPort());
            EventQueue.invokeAndWait(() -> m.setVisible(true));
            assertTrue(ServerHarness.errorText().contains("Developer Studio"));
            // With no Studio settings the project is the default one named by getPropFilePath, and
            // the window still shows.
            assertEquals(Mview.getPropFilePath(), Mview.getProject().getString("project_name"));
            assertTrue(m.isShowing());
            m.dispose();
        }
        finally {
            Mview.in_cockpit = false;
        }
    }
}
