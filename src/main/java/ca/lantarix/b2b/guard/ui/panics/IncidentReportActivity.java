/*
 * Collects an incident report for one panic event in a form of text inputs and either emails it as
 * plain text or posts it to the server. Both actions first require the ten fields in inputFields
 * to be filled and the device to be online. The panic id comes from the intent that start builds.
 * A successful post sets RESULT_OK, shows the server's message, and on confirmation posts a sticky
 * ReportSubmittedEvent and finishes. Other responses set RESULT_CANCELED. At most one request is
 * tracked in pendingCall, and it is canceled on a new submit, on back and on destroy.
 */
package ca.lantarix.b2b.guard.ui.panics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.response.ApiResponse;
import ca.lantarix.b2b.guard.base.ui.BaseActivity;
import ca.lantarix.b2b.guard.data.events.ReportSubmittedEvent;
import ca.lantarix.b2b.guard.network.ApiClient;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.FormValidator;
import ca.lantarix.b2b.guard.helper.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class IncidentReportActivity extends BaseActivity {

	public static final String TAG = IncidentReportActivity.class.getSimpleName();

	/**
	 * Intent extra key written by start and read when the submit button is tapped.
	 */
	private static final String KEY_PANIC_ID = "panic_id";

	/**
	 * Retrofit service created in bindViews, so it is null before onCreate runs.
	 */
	private IncidentReportApi api;

	/**
	 * The request in flight, if any. It is kept so it can be canceled.
	 */
	private Call<ApiResponse> pendingCall;

	private EditText caseNumberInput;
	private EditText crOperatorInput;
	private EditText outcomeInput;
	private EditText panicNatureInput;
	private EditText clientInput;
	private EditText clientContactInput;
	private EditText guardNameRankInput;
	private EditText vehicleRegInput;
	private EditText incidentDateTimeInput;
	private EditText activationDateTimeInput;
	private EditText incidentAddressInput;
	private EditText recoveredAddressInput;
	private EditText startingTimeInput;
	private EditText recoveredTimeInput;
	private EditText standDownTimeInput;
	private EditText timeAtLocationInput;
	private EditText totalTimeInput;
	private EditText sapsStationInput;
	private EditText sapsCaseClusterInput;
	private EditText sapsOfficerNameRankInput;
	private EditText sapsOfficerNumberInput;
	private EditText lastComDateTimeInput;
	private EditText wasClientAloneInput;
	private EditText clientDetailsCorrectInput;
	private EditText lastSucLocationInput;
	private EditText anyInjuryInput;
	private EditText suspectsArrestedInput;
	private EditText assistingClientInput;

	private ContentLoadingProgressBar progressBar;

	/**
	 * Empty until bindViews replaces it with the ten required inputs. Because onCreate runs before
	 * onStart, setupValidation always sees the filled array.
	 */
	private EditText[] inputFields = new EditText[] {};

	private void bindViews() {
		// Must run after setContentView, because findViewById searches that layout. Only the ten
		// inputs placed in inputFields are required. The other eighteen may stay empty.
		api = ApiClient.service(IncidentReportApi.class);
		caseNumberInput = findViewById(ViewIds.secureCaseNumber);
		crOperatorInput = findViewById(ViewIds.crOperationInput);
		outcomeInput = findViewById(ViewIds.outcomeInput);
		panicNatureInput = findViewById(ViewIds.panicNatureInput);
		clientInput = findViewById(ViewIds.customerClientInput);
		clientContactInput = findViewById(ViewIds.cusContactNoInput);
		guardNameRankInput = findViewById(ViewIds.guardNameRankInput);
		vehicleRegInput = findViewById(ViewIds.resVehicleRegNumberInput);
		incidentDateTimeInput = findViewById(ViewIds.dateTimeOfIncidentInput);
		activationDateTimeInput = findViewById(ViewIds.dateTimeOfActivationInput);
		incidentAddressInput = findViewById(ViewIds.locIncidentAddressInput);
		recoveredAddressInput = findViewById(ViewIds.locRecoveredAddressInput);
		startingTimeInput = findViewById(ViewIds.startingTimeInput);
		recoveredTimeInput = findViewById(ViewIds.recoveredTimeInput);
		standDownTimeInput = findViewById(ViewIds.standDownTimeInput);
		timeAtLocationInput = findViewById(ViewIds.timeAtLocationInput);
		sapsStationInput = findViewById(ViewIds.sapsStationInput);
		totalTimeInput = findViewById(ViewIds.totalTimeInput);
		sapsCaseClusterInput = findViewById(ViewIds.sapsCaseClusterInput);
		sapsOfficerNameRankInput = findViewById(ViewIds.sapsOfcNameRankInput);
		sapsOfficerNumberInput = findViewById(ViewIds.sapsOfcNumberInput);
		lastComDateTimeInput = findViewById(ViewIds.dateTimeOfLastComInput);
		wasClientAloneInput = findViewById(ViewIds.wasClientAloneInput);
		clientDetailsCorrectInput = findViewById(ViewIds.clientDetailsCorInput);
		lastSucLocationInput = findViewById(ViewIds.lastSucLocationInput);
		anyInjuryInput = findViewById(ViewIds.anyInjuryInput);
		suspectsArrestedInput = findViewById(ViewIds.suspectsArrestedInput);
		assistingClientInput = findViewById(ViewIds.assistingClientInput);
		progressBar = findViewById(ViewIds.progressBar);
		inputFields = new EditText[] {
				caseNumberInput,
				sapsStationInput,
				sapsCaseClusterInput,
				sapsOfficerNameRankInput,
				sapsOfficerNumberInput,
				guardNameRankInput,
				vehicleRegInput,
				incidentDateTimeInput,
				incidentAddressInput,
				recoveredAddressInput
		};
	}

	private void setupListeners() {
		// onPrepare hides the progress bar from the start. Both buttons apply the same checks in
		// the same order: required fields first, then connectivity.
		onPrepare();
		findViewById(ViewIds.emailReportBtn).setOnClickListener(view -> {
			if (FormValidator.validateRequired(inputFields)) {
				if (isOffline()) {
					showInternetError();
				} else {
					emailReport();
				}
			} else {
				showMessage(StringResources.msg_report_all_field_required);
			}
		});

		findViewById(ViewIds.submitReportBtn).setOnClickListener(view -> {
			if (FormValidator.validateRequired(inputFields)) {
				if (isOffline()) {
					showInternetError();
				} else {
					// The panic id is read when the button is tapped. getStringExtra returns null
					// if start was not used to set it.
					submitReport(getIntent().getStringExtra(KEY_PANIC_ID));
				}
			} else {
				showMessage(StringResources.msg_report_all_field_required);
			}
		});

		findViewById(ViewIds.ibtBack).setOnClickListener(view -> {
			// Hides the keyboard for the focused view before leaving.
			AppHelper.hideViewKeyboard(IncidentReportActivity.this, getCurrentFocus());
			onBackPressed();
		});
	}

	private void submitReport(String panicId) {

		// Map keys are the server's form field names, and every value is the input's trimmed text.
		Map<String, String> reports = new HashMap<>();

		reports.put("panic_id", panicId);
		reports.put("guard_id", getGuardId());
		reports.put("case_number", caseNumberInput.getText().toString().trim());
		reports.put("control_room_operator", crOperatorInput.getText().toString().trim());
		reports.put("outcome_of_incident", outcomeInput.getText().toString().trim());
		reports.put("nature_of_panic", panicNatureInput.getText().toString().trim());
		reports.put("client", clientInput.getText().toString().trim());
		reports.put("client_contact_number", clientContactInput.getText().toString().trim());
		reports.put("guard_name_rank", guardNameRankInput.getText().toString().trim());
		reports.put("vehicle_reg_num", vehicleRegInput.getText().toString().trim());
		reports.put("incident_date_time", incidentDateTimeInput.getText().toString().trim());
		reports.put("activation_date_time", activationDateTimeInput.getText().toString().trim());
		reports.put("incident_location", incidentAddressInput.getText().toString().trim());
		reports.put("recovered_location", recoveredAddressInput.getText().toString().trim());
		reports.put("starting_time", startingTimeInput.getText().toString().trim());
		reports.put("recovered_time", recoveredTimeInput.getText().toString().trim());
		reports.put("stand_down_time", standDownTimeInput.getText().toString().trim());
		reports.put("time_at_location", timeAtLocationInput.getText().toString().trim());
		reports.put("total_time", totalTimeInput.getText().toString().trim());
		reports.put("saps_station", sapsStationInput.getText().toString().trim());
		reports.put("saps_case_number_cluster", sapsCaseClusterInput.getText().toString().trim());
		reports.put("saps_officer_name_rank", sapsOfficerNameRankInput.getText().toString().trim());
		reports.put("saps_officer_number", sapsOfficerNumberInput.getText().toString().trim());
		reports.put("client_communication_date_time", lastComDateTimeInput.getText().toString().trim());
		reports.put("was_client_alone", wasClientAloneInput.getText().toString().trim());
		reports.put("is_client_detail_correct", clientDetailsCorrectInput.getText().toString().trim());
		reports.put("client_last_location", lastSucLocationInput.getText().toString().trim());
		reports.put("client_vehicle_damage", anyInjuryInput.getText().toString().trim());
		reports.put("suspect_description", suspectsArrestedInput.getText().toString().trim());
		reports.put("exact_time_assist_client", assistingClientInput.getText().toString().trim());

		// Canceling the earlier call keeps only one submission tracked. A canceled call still
		// reaches onFailure, where call.isCanceled() is true.
		if (pendingCall != null) {
			pendingCall.cancel();
		}

		pendingCall = api.submitIncidentReport(reports);

		showLoading();
		pendingCall.enqueue(new Callback<ApiResponse>() {
			@Override
			public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
				onPrepare();
				// Only a non-null body whose status equals "1" counts as success.
				if (response.body() != null && response.body().getStatus().equals("1")) {
					// The result is set before the dialog, so it stands even if the activity
					// closes another way. Confirming the dialog hides the keyboard, posts the
					// event as sticky, which EventBus keeps for subscribers that register later,
					// and finishes.
					setResult(Activity.RESULT_OK);
					AppHelper.showMessageDialog(IncidentReportActivity.this, response.body().getMsg(), StringResources.label_ok, () -> {
						AppHelper.runSafely(TAG, () -> {
							ViewUtils.hideKeyboard(findViewById(ViewIds.submitReportBtn));
							EventBus.getDefault().postSticky(new ReportSubmittedEvent());
							finish();
						});
					});
				} else {
					// Shows the server's message, or a fixed fallback text when there is no body.
					// The progress bar was already hidden by onPrepare.
					showToast(response.body() != null ? response.body().getMsg() : "Api Failure");
					setResult(Activity.RESULT_CANCELED);
				}
			}

			@Override
			public void onFailure(Call<ApiResponse> call, Throwable t) {
				// Passes whether the call was canceled, false, and the error message to
				// handleResult.
				handleResult(call.isCanceled(), false, t.getMessage());
			}
		});
	}

	private void emailReport() {
		// Builds one plain-text body with every field, in five fixed sections, each line a label
		// followed by the trimmed text, and passes it as the third argument to sendEmail. Optional
		// fields left empty appear as labels with nothing after them.
		AppHelper.sendEmail(IncidentReportActivity.this, "",
			"-----Main Details-----\n\nCase Number : " + ViewUtils.getTrimmedText(caseNumberInput)
			+ "\nControl Room Operator : " + ViewUtils.getTrimmedText(crOperatorInput)
			+ "\nOutcome of Incident : " + ViewUtils.getTrimmedText(outcomeInput)
			+ "\nNature of Panic : " + ViewUtils.getTrimmedText(panicNatureInput)
			+ "\nCustomer/Client : " + ViewUtils.getTrimmedText(clientInput)
			+ "\nCustomer Contact Number/s : " + ViewUtils.getTrimmedText(clientContactInput)
			+ "\nGuard Name and Rank : " + ViewUtils.getTrimmedText(guardNameRankInput)
			+ "\nResponse Vehicle Registration Number : " + ViewUtils.getTrimmedText(vehicleRegInput)
			+ "\nDate and Time of Incident : " + ViewUtils.getTrimmedText(incidentDateTimeInput)
			+ "\nDate and Time of Activation : " + ViewUtils.getTrimmedText(activationDateTimeInput)
			+ "\nLocation of Incident Address : " + ViewUtils.getTrimmedText(incidentAddressInput)
			+ "\nLocation Recovered Address : " + ViewUtils.getTrimmedText(recoveredAddressInput)
			+ "\n\n-----Control Room Response Time-----\n\nStarting Time : " + ViewUtils.getTrimmedText(startingTimeInput)
			+ "\nRecovered Time : " + ViewUtils.getTrimmedText(recoveredTimeInput)
			+ "\nStand Down Time : " + ViewUtils.getTrimmedText(standDownTimeInput)
			+ "\nTime at Location : " + ViewUtils.getTrimmedText(timeAtLocationInput)
			+ "\nTotal Time : " + ViewUtils.getTrimmedText(totalTimeInput)
			+ "\n\n-----SAPS Details-----\n\nSAPS Station : " + ViewUtils.getTrimmedText(sapsStationInput)
			+ "\nSAPS Case Number, Type of Case SAPS Cluster : " + ViewUtils.getTrimmedText(sapsCaseClusterInput)
			+ "\nSAPS Officer Name and Rank (Respondent) : " + ViewUtils.getTrimmedText(sapsOfficerNameRankInput)
			+ "\nSAPS Officer Number : " + ViewUtils.getTrimmedText(sapsOfficerNumberInput)
			+ "\n\n-----Recovery Details-----\n\nDate and time of Last Successful Communication from Client : " + ViewUtils.getTrimmedText(lastComDateTimeInput)
			+ "\nWas Client Alone : " + ViewUtils.getTrimmedText(wasClientAloneInput)
			+ "\nClient details correct on system? : " + ViewUtils.getTrimmedText(clientDetailsCorrectInput)
			+ "\nLast successful Location from the client : " + ViewUtils.getTrimmedText(lastSucLocationInput)
			+ "\n\n-----Post Recovery Details (Successful)------\n\nAny Injury/Damage to the Client/Vehicle : " + ViewUtils.getTrimmedText(anyInjuryInput)
			+ "\nAmount and Description of suspects arrested : " + ViewUtils.getTrimmedText(suspectsArrestedInput)
			+ "\nExact Time of reaching and assisting Client : " + ViewUtils.getTrimmedText(assistingClientInput), "", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before bindViews looks up views, and setupListeners must come
		// after it, because the listeners read inputFields and the views.
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_incident_reports);
		bindViews();
		setupListeners();
	}

	/**
	 * Shows the progress bar, guarded by runSafely.
	 */
	protected void showLoading() {
		AppHelper.runSafely(TAG, progressBar::show);
	}

	@Override
	protected void onPrepare() {
		AppHelper.runSafely(TAG, progressBar::hide);
	}

	/**
	 * Runs on every start, wiring validation to the required inputs.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FormValidator.setupValidation(this, null, null, inputFields);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pendingCall != null) {
			pendingCall.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// The request is canceled after the default back handling begins, so its callbacks see a
		// canceled call.
		super.onBackPressed();
		if (pendingCall != null) {
			pendingCall.cancel();
		}
	}

	/**
	 * The intent is built from the context but started from the fragment, so the result and
	 * requestCode return to that fragment's onActivityResult.
	 */
	public static void start(Fragment fragment, Context context, String panicId, int requestCode) {
		Intent intent = new Intent(context, IncidentReportActivity.class);
		intent.putExtra(KEY_PANIC_ID, panicId);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Form-encoded POST: each map entry becomes one form field. The submit=1 query parameter is
	 * fixed in the path.
	 */
	private interface IncidentReportApi {
		@FormUrlEncoded
		@POST("panicalerts/add_incident_report?submit=1")
		Call<ApiResponse> submitIncidentReport(@FieldMap Map<String, String> reports);
	}
}
