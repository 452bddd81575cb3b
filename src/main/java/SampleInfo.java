/**
 * Plain holder of three long counters: alloc, calls and peak.
 */
class SampleInfo {
    public long alloc;
    public long calls;
    public long peak;
}
