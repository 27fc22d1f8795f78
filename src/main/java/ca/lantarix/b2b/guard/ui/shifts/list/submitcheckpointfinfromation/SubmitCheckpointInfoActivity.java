/*
 * Opens a checkpoint report screen. newIntent packs a Checkpoint and the incident types into
 * extras. onCreate makes a bare FrameLayout the whole content view and, on first creation only,
 * adds SubmitCheckpointInfoFragment into it with those extras. SubmitReportObserver later sets
 * RESULT_OK and calls navigateBack, which finishes the activity.
 */
package ca.lantarix.b2b.guard.ui.shifts.list.submitcheckpointfinfromation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseActivity;
import ca.lantarix.b2b.guard.checkpoint.model.Checkpoint;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the checkpoint report; it ends with RESULT_OK once the report is submitted.
 */
public class SubmitCheckpointInfoActivity extends BaseActivity implements SubmitCheckpointInfoHost {

    public static Intent newIntent(Context context, Checkpoint checkpoint, List<IncidentType> incidentTypes) {
        // The list is copied because putParcelableArrayListExtra takes only an ArrayList; both
        // keys must match the ones read in onCreate.
        return new Intent(context, SubmitCheckpointInfoActivity.class)
                .putExtra("checkpoint_obj", checkpoint)
                .putParcelableArrayListExtra("incident_types_list_obj", new ArrayList<>(incidentTypes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the fragment manager find this container again when it restores fragments
        // after recreation.
        container.setId(ViewIds.flContainer);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(ViewIds.flContainer, SubmitCheckpointInfoFragment.newInstance(
                    getIntent().getParcelableExtra("checkpoint_obj"),
                    getIntent().getParcelableArrayListExtra("incident_types_list_obj")));
        }
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public void navigateBack() {
        finish();
    }
}
