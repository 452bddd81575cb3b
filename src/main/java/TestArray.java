/**
* TestArray - the built-in test data shown for the file name "test"
*
* 220 samples at one sample a bar: row i holds sample i (row 0 is unused).
* Columns: 0 the sample number, 1-5 the TEST_VIRT virtual types (code,
* static data, allocated, free, shared), 6-16 the bytes live per group 0-10,
* 17-27 the allocations live per group, 28-29 the rate pair (bytes
* allocated, bytes freed by the sample).
*
* Group 0 (All Other) grows slowly; groups 1-10 each allocate blocks of
* their own size up to a peak and free them again, one after the other;
* groups 4 and 8 never free theirs.
*/
class TestArray implements MviewDef {
	public long[][] ta;

	protected final static int SAMPLES = 220;

	public TestArray() {
		int cells = 1 + TEST_VIRT + 2 * TOTAL_GROUPS + 2;
		int bytes_col = 1 + TEST_VIRT;
		int calls_col = bytes_col + TOTAL_GROUPS;
		int rate_col = calls_col + TOTAL_GROUPS;
		long peak_live = 0;

		ta = new long[SAMPLES + 1][cells];

		for (int i = 1; i <= SAMPLES; i++) {
			long live = 0;

			ta[i][0] = i;
			for (int g = 0; g < TOTAL_GROUPS; g++) {
				long blocks = getBlocks(g, i);
				long bytes = blocks * getBlockSize(g);
				long prior = getBlocks(g, i - 1) * getBlockSize(g);

				ta[i][bytes_col + g] = bytes;
				ta[i][calls_col + g] = blocks;
				if (bytes > prior)
					ta[i][rate_col] += bytes - prior;
				else
					ta[i][rate_col + 1] += prior - bytes;
				live += bytes;
			}
			peak_live = Math.max(peak_live, live);

			ta[i][1] = 65536;					// program code
			ta[i][2] = 16384;					// static and global data
			ta[i][3] = live;					// allocated memory
			ta[i][4] = peak_live - live;		// free memory
			ta[i][5] = 32768;					// shared memory
		}
	}

	/* the blocks group g holds at sample i */
	protected static long getBlocks(int g, int i) {
		if (i <= 0)
			return 0;
		if (g == 0)
			return 3 + i / 15;

		int centre = 10 + 20 * g;
		int width = 25 + 4 * g;
		int height = 6 + (5 * g) % 11;

		if (g % 4 == 0 && i > centre)
			return height;
		return Math.max(0, height - height * Math.abs(i - centre) / width);
	}

	/* the size of the blocks of group g */
	protected static long getBlockSize(int g) {
		return (g == 0) ? 32 : 128 << (g % 5);
	}
}
