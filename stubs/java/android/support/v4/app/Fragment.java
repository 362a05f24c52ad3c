/*
 * Stand-in for the old support library's Fragment (not served by Maven Central): only the type and
 * the members that com.yanzhenjie:permission 1.1.2 names. The app passes it none; it hands on to
 * androidx's Fragment.
 */
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
}
