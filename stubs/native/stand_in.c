/* Stand-in for the game's native libraries (libWydPlAdapter.so, libhellolua.so): the build compiles
 * this into both as empty shared libraries so System.loadLibrary finds them; no native code runs. */
void stand_in_native_library(void) {
}
