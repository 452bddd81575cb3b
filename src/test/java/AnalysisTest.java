import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mlsoft.mct.MlGrid;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// Analysis files opened and shown through the program, behind the licence check.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AnalysisTest {
    // four stacks, deepest frame first: S1/S2 differ only in a frame without a function,
    // S3/S4 only in a "wrap" frame
    static final String MAIN = "S\t4100\tmain\tprog\tmain.c\t5\n";
    static final String[] STACKS = {
        "S\t1000\t-\tlibc.so.6\t-\t-\nS\t4010\tfa\tprog\ta.c\t10\n" + MAIN,
        "S\t1100\t-\tlibc.so.6\t-\t-\nS\t4010\tfa\tprog\ta.c\t10\n" + MAIN,
        "S\t2000\twrap\tprog\tw.c\t3\nS\t4020\tfb\tprog\tb.c\t20\n" + MAIN,
        "S\t2010\twrap\tprog\tw.c\t4\nS\t4020\tfb\tprog\tb.c\t20\n" + MAIN };
    static final int[] SIZES = { 100, 200, 1000, 50 };
    static final String[] S3_ROWS = { "0x2000|wrap|(<prog>w.c:3)", "0x4020|fb|(<prog>b.c:20)",
                                      "0x4100|main|(<prog>main.c:5)" };

    static Mview m;
    static File dir, small;

    @BeforeAll
    static void start() throws Exception {
        // Every file this class writes goes into this one folder. Later tests reopen big.mout and
        // bad.mout from it by name.
        dir = Files.createTempDirectory("analysis").toFile();
        small = write("small.mout", 10);
        m = ServerHarness.startMview();
        // The frame size fixes the plot width. That width decides how many bars fit, and so the
        // bucket sizes asserted below.
        edt(() -> m.setSize(1000, 700));
        ServerHarness.connect(m);
    }

    /** rounds x {A S1 100, A S2 200, A S3 1000, A S4 50}, then the S3 blocks of the first half freed */
    static File write(String name, int rounds) throws Exception {
        // The V line comes first. Its three values show up unchanged in area 0 at every sample,
        // e.g. 4096, 512 and 8192 at sample 45.
        StringBuilder b = new StringBuilder("# test\nV\t4096\t512\t8192\n");
        // Round r gives samples 4r+1 to 4r+4, with sizes 100, 200, 1000 and 50. Each block gets
        // its own address, 16 bytes apart.
        for (int i = 0; i < rounds * 4; i++)
            b.append("A\t").append(Integer.toHexString(0x10000 + 16 * i)).append('\t')
             .append(SIZES[i % 4]).append('\n').append(STACKS[i % 4]);
        // Only the S3 block of each of the first rounds/2 rounds is freed. For 10 rounds that is
        // 40 allocations plus 5 frees, or 45 samples.
        for (int r = 0; r < rounds / 2; r++)
            b.append("F\t").append(Integer.toHexString(0x10000 + 16 * (4 * r + 2)))
             .append("\nS\t1200\tfree\tlibc.so.6\t-\t-\nS\t4100\tmain\tprog\tmain.c\t6\n");
        File f = new File(dir, name);
        Files.writeString(f.toPath(), b);
        return f;
    }

    static void edt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    static void open(File f) throws Exception {
        // opening_file makes the shared file callback open the path. save() clears it so the same
        // callback writes a copy.
        edt(() -> { m.opening_file = true; m.fileSelectedCallback(f.getPath()); });
        // Waits up to 100 × 50 ms = 5 s for the plot image. The empty invokeAndWait then lets
        // events queued by the load run.
        for (int i = 0; i < 100 && AllocFreePlot.getPlotCanvas().image == null; i++)
            Thread.sleep(50);
        edt(() -> { });
    }

    static void save(String path) throws Exception {
        edt(() -> { m.opening_file = false; m.fileSelectedCallback(path); });
    }

    static int bar(int sample) {
        // Gives the bar index within the current view. The sample is taken to its bucket by
        // modCeil, then the first bar shown is subtracted.
        return MiscUtils.modCeil(sample, Database.getBucketSize()) - Database.getFirstBar();
    }

    /** group values of an area at a sample */
    static long[] at(int area, int sample) {
        long[] v = new long[Database.getGroupCount(area)];
        for (int j = 0; j < v.length; j++)
            v[j] = Mview.getDatabase().getDataElement(area, bar(sample), j);
        return v;
    }

    static long[] bytes(long... v) {
        // Pads to 11 values, so groups not named in an expectation must be 0.
        return Arrays.copyOf(v, 11);
    }

    /** the rows of a grid as shown, cells joined by | */
    static List<String> rows(MlGrid g) throws Exception {
        // row_cells and each cell's text field are private to MlGrid and are read by reflection.
        // Renaming either field breaks every grid assertion.
        java.lang.reflect.Field f = MlGrid.class.getDeclaredField("row_cells");
        f.setAccessible(true);
        List<String> rows = new ArrayList<>();
        for (Object[] row : (Object[][]) f.get(g)) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < row.length; i++) {
                java.lang.reflect.Field t = row[i].getClass().getDeclaredField("text");
                t.setAccessible(true);
                b.append(i == 0 ? "" : "|").append(t.get(row[i]));
            }
            rows.add(b.toString());
        }
        return rows;
    }

    static void click(int sample, int y, boolean right) throws Exception {
        PlotCanvas plot = AllocFreePlot.getPlotCanvas();
        // Clicks the horizontal middle of the bar, so it cannot land on a neighbouring bar.
        int x = bar(sample) * Database.getBarWidth() + Database.getBarWidth() / 2;
        // as the toolkit sends them: the button's down mask on the press only, no Meta flag
        int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        // The right-button flag is set on the press only. The release carries no modifiers.
        int mods = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        edt(() -> {
            plot.mousePressed(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, 0, mods, x, y, 1, right, button));
            plot.mouseReleased(new MouseEvent(plot, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, button));
        });
    }

    /** right-click on group 1 in the bytes plot at a sample: the rows of its stack popup */
    static List<String> popup(int sample) throws Exception {
        PlotCanvas plot = AllocFreePlot.getPlotCanvas();
        short[][] r = plot.getGroupRanges(1, bar(sample));
        // Uses the midpoint of the range returned for group 1, measured up from the bytes area's
        // bottom.
        click(sample, plot.getBottoms()[1] - (r[1][0] + r[1][1]) / 2, true);
        assertTrue(m.popup_stack.isVisible());
        return rows(m.popup_stack.list_stack);
    }

    static FilterDialog filterDialog() throws Exception {
        edt(() -> m.Filter_Action(null));
        for (Window w : Window.getWindows())
            if (w instanceof FilterDialog && w.isVisible())
                return (FilterDialog) w;
        return null;
    }

    @Test
    @Order(1)
    void openAndSaveAs() throws Exception {
        // a missing file: 22, nothing loaded, so Save As has no file (31)
        int before = Database.getNumberOfSamples();
        open(new File(dir, "missing.mout"));
        assertTrue(ServerHarness.errorText().contains("Cannot open analysis file"));
        assertEquals(before, Database.getNumberOfSamples());
        save(new File(dir, "copy.mout").getPath());
        assertTrue(ServerHarness.errorText().contains("No open file to save"));
        assertFalse(new File(dir, "copy.mout").exists());

        open(small);
        assertNull(ServerHarness.errorText());
        assertEquals(45, Database.getNumberOfSamples());
        assertEquals(1, Database.getBucketSize());
        assertEquals(47, Database.getNumberOfBars());
        // at the end: S3 5000 live (group 1), S2 2000, S1 1000, S4 500; the peak 13500 is at sample 40
        assertArrayEquals(bytes(0, 5000, 2000, 1000, 500), at(1, 45));
        // These are live block counts: 5 of S3 and 10 each of S2, S1 and S4.
        assertArrayEquals(bytes(0, 5, 10, 10, 10), at(2, 45));
        assertArrayEquals(new long[] { 4096, 512, 8500, 5000, 8192 }, at(0, 45));
        assertArrayEquals(new long[] { 0, 1000 }, at(3, 41));
        assertEquals(45, Database.getRealSampleNumber(bar(45)));
        Database db = Mview.getDatabase();
        assertEquals(13500, db.getDataMax(1));
        assertEquals(40, db.getDataMax(2));
        assertEquals(4096 + 512 + 13500 + 8192, db.getDataMax(0));

        // Save As: a copy under the new name
        File copy = new File(dir, "copy.mout");
        save(copy.getPath());
        assertNull(ServerHarness.errorText());
        assertEquals(Files.readString(small.toPath()), Files.readString(copy.toPath()));

        // a file that cannot be read: 23, and the open file is gone too
        File bad = new File(dir, "bad.mout");
        // A size that is not a number makes the whole file unreadable.
        Files.writeString(bad.toPath(), "A\t10\tlots\n");
        open(bad);
        assertTrue(ServerHarness.errorText().contains("Cannot read analysis file"));
        save(copy.getPath());
        assertTrue(ServerHarness.errorText().contains("No open file to save"));
    }

    @Test
    @Order(2)
    void markerCallDetailAndZoom() throws Exception {
        open(small);
        SingleSample ss = Mview.getSingleSample();
        click(3, 5, false);
        assertEquals("3", ss.sample_number.getText());
        assertTrue(ss.label_alloc_free.getText().startsWith(Translate.ALLOCATE));
        assertEquals("1000", ss.text_size.getText());
        assertEquals(Arrays.asList(S3_ROWS), rows(ss.stack_data));
        click(41, 5, false);
        assertEquals("41", ss.sample_number.getText());
        assertTrue(ss.label_alloc_free.getText().startsWith("Free"));
        assertEquals("1000", ss.text_size.getText());
        assertEquals(Arrays.asList("0x1200|free|(<libc.so.6>:0x1200)", "0x4100|main|(<prog>main.c:6)"),
                     rows(ss.stack_data));

        // 675 samples do not fit: buckets; a bucket shows its last sample
        open(write("big.mout", 150));
        int bucket = Database.getBucketSize(), width = Database.getBarWidth();
        assertTrue(bucket > 1);
        click(100, 5, false);
        // The bar holding sample 100 reports the last sample of its bucket. With a bucket of 3,
        // 100 % 3 = 1, so it reports 100 + 2 = 102.
        assertEquals(100 + (bucket - 100 % bucket) % bucket, Database.getRealSampleNumber(bar(100)));
        AllocFreePlot afp = Mview.getAllocFreePlot();
        edt(() -> afp.MultiButton_Clicked(1));          // Zoom In
        assertEquals(1, Database.getBucketSize());
        assertTrue(Database.getBarWidth() > width);     // fewer bars in the view
        assertEquals(100, Database.getRealSampleNumber(bar(100)));
        // After 100 samples, 25 whole rounds are live at 1350 bytes each.
        assertEquals(25 * 1350, Mview.getDatabase().getCurrentAllocated(bar(100)));
        edt(() -> afp.MultiButton_Clicked(2));          // Zoom Out
        assertEquals(bucket, Database.getBucketSize());
        assertEquals(width, Database.getBarWidth());
        edt(() -> afp.MultiButton_Clicked(1));
        edt(() -> afp.MultiButton_Clicked(3));          // Full View
        assertEquals(bucket, Database.getBucketSize());
        assertNull(ServerHarness.errorText());
    }

    @Test
    @Order(3)
    void groupStackAndCategories() throws Exception {
        open(small);
        click(45, 5, false);
        // right-click on group 1 in the bytes plot: its stack
        assertEquals(Arrays.asList(S3_ROWS), popup(40));
        // on the virtual plot: its legend; the marker stays at 45
        click(40, 5, true);
        assertTrue(m.virtual_colors.isVisible());
        assertEquals("45", Mview.getSingleSample().sample_number.getText());

        // S3 and S4 excluded: group 1 is S2 now; the spec removed again, then another file
        FilterDialog d = filterDialog();
        ExcludePanel ex = d.exclude_panel;
        edt(() -> {
            FilterSpecDialog s = new FilterSpecDialog(ex.multilist_excl, "Add", Project.exclude_vec);
            s.text_fcn.setText("fb");
            s.MultiButton_Clicked(1);
            d.MultiButton_Clicked(2);
        });
        // With S3 and S4 excluded, group 1's stack is S2's. Its second row is the fa frame.
        assertEquals("0x4010|fa|(<prog>a.c:10)", popup(40).get(1));
        // Removes the only spec, row 0, so S3 is back as group 1.
        edt(() -> { ex.multilist_excl.selectRow(0, false); ex.MultiButton_Clicked(3); d.MultiButton_Clicked(1); });
        assertEquals(Arrays.asList(S3_ROWS), popup(40));
        File other = new File(dir, "other.mout");
        // This file holds one 64-byte block with S2's stack. Group 1 shows fa, so no exclusion
        // carries over from the small file.
        Files.writeString(other.toPath(), "A\t10000\t64\n" + STACKS[1]);
        open(other);
        assertEquals("0x4010|fa|(<prog>a.c:10)", popup(1).get(1));
        open(small);

        edt(() -> m.Category_Action(null));
        CategoryDialog cd = Mview.getCategoryDialog();
        List<String> grid = rows(cd.list_groups);
        // Rows run from group 10 at row 0 down to group 1 at row 9, with group 0 below them.
        // groupStack selects row 10 - group for this reason.
        assertEquals("|5000|5|10000", grid.get(9));     // row 10 - group
        assertEquals("|2000|10|2000", grid.get(8));
        assertEquals("|1000|10|1000", grid.get(7));
        assertEquals("|500|10|500", grid.get(6));
        assertEquals("|0|0|0", grid.get(10));
        assertEquals(Arrays.asList(S3_ROWS), groupStack(cd, 1));
        assertNull(ServerHarness.errorText());
    }

    static List<String> groupStack(CategoryDialog cd, int group) throws Exception {
        edt(() -> {
            // Row 10 - group holds that group, as the category rows are ordered.
            cd.list_groups.selectRow(10 - group, false);
            cd.mouseClicked(new MouseEvent(cd.list_groups, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        return rows(cd.list_stack);
    }

    @Test
    @Order(4)
    void filters() throws Exception {
        open(small);
        FilterDialog d = filterDialog();
        ExcludePanel ex = d.exclude_panel;

        // minimum size 60: the S4 blocks of 50 bytes count nowhere
        edt(() -> { ex.text_min.setText("60"); d.MultiButton_Clicked(2); });
        // The S4 group of 500 bytes drops out, so it is left zero by bytes().
        assertArrayEquals(bytes(0, 5000, 2000, 1000), at(1, 45));

        // an exclude spec on function fa: S1 and S2 go
        edt(() -> {
            FilterSpecDialog s = new FilterSpecDialog(ex.multilist_excl, "Add", Project.exclude_vec);
            s.text_fcn.setText("fa");
            s.MultiButton_Clicked(1);
            ex.text_min.setText("0");
            d.MultiButton_Clicked(2);
        });
        assertArrayEquals(bytes(0, 5000, 500), at(1, 45));
        assertArrayEquals(bytes(0, 5, 10), at(2, 45));

        // spec removed, "lacks a function name", minimum size left empty (it stays 0):
        // S1 and S2 share a group with the residual stack
        GroupTopPanel top = ServerHarness.find(d, GroupTopPanel.class);
        edt(() -> {
            ex.text_min.setText("");
            ex.multilist_excl.selectRow(0, false);
            ex.MultiButton_Clicked(3);
            top.checkbox_function.setState(true);
            top.itemStateChanged(null);
            d.MultiButton_Clicked(2);
        });
        // S1 and S2 differ only in a frame without a function. Grouping them gives 1000 + 2000 =
        // 3000. With the minimum back at 0, S4's 500 returns.
        assertArrayEquals(bytes(0, 5000, 3000, 500), at(1, 45));
        edt(() -> m.Category_Action(null));
        assertEquals(Arrays.asList("0x4010|fa|(<prog>a.c:10)", "0x4100|main|(<prog>main.c:5)"),
                     groupStack(Mview.getCategoryDialog(), 2));

        // a group spec on function wrap: S3 and S4 share a group
        edt(() -> {
            FilterSpecDialog s = new FilterSpecDialog(top.multilist_group, "Add", Project.group_vec);
            // The wildcard matches wrap, which is the only frame where S3 and S4 differ. They
            // merge into 5000 + 500 = 5500.
            s.text_fcn.setText("wr*");
            s.MultiButton_Clicked(1);
            d.MultiButton_Clicked(2);
        });
        assertArrayEquals(bytes(0, 5500, 3000), at(1, 45));

        // Program Code and Shared memory unchecked: zero
        edt(() -> {
            // Entries 0 and 4 are the first and fifth virtual groups, named Program Code and
            // Shared memory.
            for (int i : new int[] { 0, 4 }) {
                Checkbox c = (Checkbox) d.checkbox_vec.elementAt(i);
                c.setState(false);
                d.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.DESELECTED));
            }
            d.MultiButton_Clicked(1);
        });
        assertArrayEquals(new long[] { 0, 512, 8500, 5000, 0 }, at(0, 45));
        // With those two at zero, the maximum is 512 plus the 13500 peak.
        assertEquals(512 + 13500, Mview.getDatabase().getDataMax(0));
        assertNull(ServerHarness.errorText());
    }

    @Test
    @Order(5)
    void filterWhileZoomedIn() throws Exception {
        // big.mout is written by markerCallDetailAndZoom, so this test needs Order(2) to have run
        // first.
        File big = new File(dir, "big.mout");
        open(big);
        Database db = Mview.getDatabase();
        AllocFreePlot afp = Mview.getAllocFreePlot();
        click(100, 5, false);
        edt(() -> afp.MultiButton_Clicked(1));          // Zoom In
        // minimum size 150 while zoomed in: S1 and S4 count nowhere
        FilterDialog d = filterDialog();
        edt(() -> { d.exclude_panel.text_min.setText("150"); d.MultiButton_Clicked(1); });
        long[] zoomed = { db.getDataMax(1), db.getDataMax(2), db.getDataMax(3) };
        edt(() -> afp.MultiButton_Clicked(3));          // Full View
        long[] full = { db.getDataMax(1), db.getDataMax(2), db.getDataMax(3) };
        // A fresh load with the filter still set is the reference. The maxima computed while
        // zoomed and after Full View must equal it.
        open(big);                                      // the filtered data loaded afresh
        long[] fresh = { db.getDataMax(1), db.getDataMax(2), db.getDataMax(3) };
        // At sample 600 all 150 rounds are allocated. S2 + S3 = 1200 bytes per round survive the
        // 150 minimum, and no frees have come yet.
        assertEquals(150 * 1200, fresh[0]);             // S2 and S3 live at sample 600
        assertArrayEquals(fresh, zoomed);
        assertArrayEquals(fresh, full);
        assertNull(ServerHarness.errorText());
    }

    @Test
    @Order(6)
    void zoomInWhenSampleRequestsFail() throws Exception {
        // 600 rounds give 2400 allocations plus 300 frees.
        open(write("huge.mout", 600));                  // 2700 samples
        click(2600, 5, false);
        // a file that cannot be read: the server has no file now, so each sample request fails
        open(new File(dir, "bad.mout"));
        assertTrue(ServerHarness.errorText().contains("Cannot read analysis file"));
        AllocFreePlot afp = Mview.getAllocFreePlot();
        edt(() -> afp.MultiButton_Clicked(1));          // Zoom In twice: the first bar is not 0
        edt(() -> afp.MultiButton_Clicked(1));
        // Two zoom steps from sample 2600 leave a first bar above 0. The row before the view then
        // exists and can be checked.
        assertTrue(Database.getFirstBar() > 0);
        // the requested bars, from one before the view, come back empty, each in its own row
        for (int i = Database.dd.scroll_index - 1; i < Database.dd.scroll_index + 20; i++)
            assertArrayEquals(new long[30], Database.dd.database[i], "row " + i);
    }
}
