/**
* MiscDef - the common definitions of the miscellaneous helpers.
* MviewDef extends it; the Memory Profiler takes nothing from it.
*/
public interface MiscDef {
}
