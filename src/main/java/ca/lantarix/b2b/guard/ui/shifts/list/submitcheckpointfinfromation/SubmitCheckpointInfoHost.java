package ca.lantarix.b2b.guard.ui.shifts.list.submitcheckpointfinfromation;

/**
 * Implemented by the activity that hosts {@link SubmitCheckpointInfoFragment}.
 */
public interface SubmitCheckpointInfoHost {
    void navigateBack();
}
