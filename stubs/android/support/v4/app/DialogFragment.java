/* Stand-in for the support library's DialogFragment (served only as AARs this build can't use): it hands
 * everything on to the platform's android.app.DialogFragment, so it is shown with getFragmentManager(). */
package android.support.v4.app;

/**
 * Unlike the support class, this is not an android.support.v4.app.Fragment.
 */
public class DialogFragment extends android.app.DialogFragment {
}
