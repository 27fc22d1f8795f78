/*
 * Callback carrying one boolean outcome, which PanicProfileActivity maps to an activity result.
 */
package ca.lantarix.b2b.guard.ui.panics;

public interface ResultListener {

	void onResult(boolean success);
}
