/*
 * Stand-in for the old support library's FragmentActivity (not served by Maven Central): only the
 * type, which com.yanzhenjie:permission 1.1.2 names as the return of Fragment.getActivity (the class
 * does not load without it). The app passes it none; it hands on to androidx's FragmentActivity.
 */
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
