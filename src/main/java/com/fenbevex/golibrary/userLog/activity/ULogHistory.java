/*
 * Shows the activity log of one library user in a paged list, with a horizontal user picker and a
 * date filter. Startup calls loadUsers, whose response or failure calls fetchLogs for page 1.
 * fetchLogs replaces logEntries, LogResponseListener builds the adapter, and the adapter's
 * load-more path goes through LogLoadMoreListener and LoadMoreTask to loadLogs for later pages.
 * These steps share logEntries, pageNumber, loadState, startDate, endDate and selectedUserId, and
 * each response handler compares the list it captured with the current logEntries so that results
 * for a replaced listing are dropped.
 */
package com.fenbevex.golibrary.userLog.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.logs.list.UserLogAdapter;
import com.fenbevex.golibrary.logs.list.UserLogEntry;
import com.fenbevex.golibrary.usermgt.adapter.UserAdapter;
import com.fenbevex.golibrary.usermgt.adapter.UserData;
import com.fenbevex.golibrary.helper.JsonArrayRequest;
import com.fenbevex.golibrary.helper.ScreenQueue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ULogHistory extends AppCompatActivity implements UserAdapter.OnUserSelectedListener{

	/**
	 * Empty means no later page is being loaded; LogLoadMoreListener sets it non-empty, and both
	 * loadLogs' success handler and fetchLogs set it back to empty.
	 */
	String loadState = "";
	/**
	 * Number of the last page requested: fetchLogs sets it to 1 and LoadMoreTask adds one before
	 * each loadLogs call, so the first load-more asks for page 2.
	 */
	int pageNumber = 1;
	RecyclerView logList;
	ProgressBar historyProgress;
	TextView dateLabel;
	RelativeLayout filterFrame;
	ImageView closeButton;
	UserAdapter userAdapter;
	UserLogAdapter logAdapter;
	/**
	 * Replaced by a new list in each fetchLogs call; the response handlers rely on this identity
	 * change to ignore stale pages, so the old list object must not be reused.
	 */
	List<UserLogEntry> logEntries;
	List<UserData> users;
	String memberUid;
	String libraryId;
	ProgressBar userProgress;
	RecyclerView userList;
	FloatingActionButton filterFab;
	/**
	 * User whose log is shown; loadUsers resets it to memberUid and onUserSelected changes it.
	 */
	String selectedUserId;
	/**
	 * Empty means no date filter; startDate alone filters one day and both dates together filter a
	 * range, both held as yyyy-MM-dd text from the dialog.
	 */
	String startDate = "";
	String endDate = "";
	/**
	 * Either day or range, set by the radio group in the filter dialog and read by its OK button.
	 */
	String filterMode = "day";
	int year;
	int month;
	int day;
	DatePickerDialog datePicker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_user_log_history);
		getSupportActionBar().setTitle("Log History");

		//Session Manager
		SharedPreferences pref;
		pref = getSharedPreferences("appSession", MODE_PRIVATE);
		pref.getString("uid", "");

		memberUid = pref.getString("muid", "");
		pref.getString("permission", "");
		// Accounts whose stored type is not admin get FLAG_SECURE, which keeps the window out of
		// screenshots and non-secure displays.
		if (!pref.getString("account_type", "").equals("admin")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}


		// The library id comes from a second preferences file and is sent with every request.
		pref = getSharedPreferences("selectedLib", MODE_PRIVATE);
		libraryId = pref.getString("libId", "");

		RelativeLayout mainll = (RelativeLayout) findViewById(R.id.mainll);
		 userProgress = (ProgressBar) findViewById(R.id.pbar_user);
		historyProgress = (ProgressBar) findViewById(R.id.pbar_history);
		userList = (RecyclerView) findViewById(R.id.rv_users);
		userList.setNestedScrollingEnabled(false);
		historyProgress.setVisibility(View.GONE);
		dateLabel = (TextView) findViewById(R.id.tv_fdate);
		filterFrame = (RelativeLayout) findViewById(R.id.frl);
		closeButton = (ImageView) findViewById(R.id.iv_close);

		filterFrame.setVisibility(View.GONE);

		LinearLayoutManager userLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		userList.setLayoutManager(userLayoutManager);

		logList = (RecyclerView) findViewById(R.id.rv_userlog);
		logList.setNestedScrollingEnabled(false);

		// use a linear layout manager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
		logList.setLayoutManager(mLayoutManager);

		// Starts the load chain: the log is first fetched after this user request finishes,
		// whether it succeeds or fails.
		loadUsers();


		filterFab = (FloatingActionButton) findViewById(R.id.fabdate);
		filterFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});



		// Handle Close Button
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterFrame.setVisibility(View.GONE);
				// Clearing both dates removes the filter, so fetchLogs reloads page 1 of the
				// selected user's log without date parameters.
				startDate = "";
				endDate = "";
				fetchLogs(selectedUserId, startDate, endDate);
			}
		});


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_log, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			// loadUsers resets the selection to the account's own id, so this item returns to the
			// account's own log.
			case R.id.menu_mylog:
				loadUsers();
				return true;


		}
		// Every item, known or not, is reported as handled.
		return true;
	}


	/**
	 * Requests a later page for userId with the current date filter and appends it to logEntries;
	 * LoadMoreTask calls it after removing the placeholder row.
	 */
	final void loadLogs(final String userId, final int page) {
		// Captures the listing this page belongs to, so a response arriving after fetchLogs has
		// replaced logEntries is dropped.
		final List<UserLogEntry> pageEntries = logEntries;
		Map<String, String> parms = new HashMap<>();
		// Same filter rule as fetchLogs: startDate alone sends date, both dates send date1 and
		// date2, and no dates sends neither.
		if(!startDate.isEmpty() && endDate.isEmpty()){
			parms.put("date",startDate);
		}
		else if(!startDate.isEmpty() && !endDate.isEmpty()){
			parms.put("date1",startDate);
			parms.put("date2",endDate);
		}
		parms.put("userid",userId);
		parms.put("page", String.valueOf(page));
		parms.put("muid",memberUid);
		parms.put("library_id",libraryId);

		Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/user_logs.php", new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (pageEntries != logEntries) {
					return;
				}
				// Resetting loadState lets the adapter's next load-more call request another page.
				loadState = "";
				logList.setVisibility(View.VISIBLE);
				historyProgress.setVisibility(View.GONE);

				// As in LogResponseListener, an element that fails to parse is still added with
				// whatever fields were set before the error.
				for (int i = 0; i < response.length(); i++) {
					UserLogEntry ob = new UserLogEntry();

					try {
						JSONObject jsonObject = response.getJSONObject(i);
						ob.setId(jsonObject.getString("id"));
						ob.setPageName(jsonObject.getString("page_name"));
						ob.setActionType(jsonObject.getString("action_type"));
						ob.setLogTime(jsonObject.getString("log_time"));
						ob.setDetails(jsonObject.getString("details"));


					} catch (JSONException e) {
						e.printStackTrace();
					}
					logEntries.add(ob);
				}


				// The whole list is redrawn because an unknown number of rows was appended at the
				// end.
				logAdapter.notifyDataSetChanged();
				logAdapter.finishLoading();

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed page only shows this toast; loadState keeps its non-empty value, so
				// LogLoadMoreListener requests no further page until fetchLogs resets it.
				Toast.makeText(getApplicationContext(), "Loading data completed!", Toast.LENGTH_LONG).show();

			}
		},parms);



		// retry rethrows the error at once, so Volley does not resend the request; the 500000 ms
		// timeout applies to the single attempt and the retry count is only reported.
		jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 500000;
			}

			@Override
			public void retry(VolleyError volleyError) throws VolleyError {
				throw volleyError;
			}

			@Override
			public int getCurrentRetryCount() {
				return 500000;
			}
		});

		// Adding request to request queue
		ScreenQueue.of(ULogHistory.this).add(jsonArrayRequest);

	}


	/**
	 * Opens a date picker starting on today and writes the chosen date into dateView as yyyy-MM-dd
	 * text, the form that the OK button and formatDate parse.
	 */
	private void showDatePicker(final TextView dateView) {

		// Calender Prosses
		Calendar calender = Calendar.getInstance();
		year = calender.get(Calendar.YEAR);
		month = calender.get(Calendar.MONTH);
		day = calender.get(Calendar.DAY_OF_MONTH);

		datePicker = new DatePickerDialog(ULogHistory.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


				// set day,month,year into that textview
				String inputDateStr = dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
				Date date = null;
				// Example: day 5 of the third month (monthOfYear 2) gives 5-3-<year>, which the
				// lenient dd-MM-yyyy parse accepts and the output format writes as <year>-03-05.
				DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");


				try {
					date = inputFormat.parse(inputDateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

				String outputDateStr = outputFormat.format(date);




				dateView.setText(outputDateStr);

			}
		}, year, month, day);
		datePicker.show();

		// Dates after today cannot be picked
		datePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
	}

	/**
	 * Builds a non-cancelable dialog for choosing one day or a range; only its OK button, after
	 * validation, changes startDate and endDate and refetches the log.
	 */
	private void showFilterDialog() {

		final Dialog dialog = new Dialog(ULogHistory.this);
		dialog.setContentView(R.layout.dialog_collrange);
		dialog.setCancelable(false);
		// Each opening starts in single-day mode, matching the date radio button that is checked
		// below before the listener is attached.
		filterMode = "day";

		RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.rg_reportby);
		final RadioButton rbByDate = (RadioButton) dialog.findViewById(R.id.rb_date);
		final RadioButton rbByRange = (RadioButton) dialog.findViewById(R.id.rb_daterange);
		rbByDate.setChecked(true);
		final LinearLayout lldate = (LinearLayout) dialog.findViewById(R.id.lldate);
		final LinearLayout llfrom = (LinearLayout) dialog.findViewById(R.id.llfrom);
		final LinearLayout llto = (LinearLayout) dialog.findViewById(R.id.llto);
		final TextView tvDate = (TextView) dialog.findViewById(R.id.tv_date);
		final TextView tvFromDate = (TextView) dialog.findViewById(R.id.tv_fromdate);
		final TextView tvToDate = (TextView) dialog.findViewById(R.id.tv_todate);
		lldate.setVisibility(View.VISIBLE);
		llfrom.setVisibility(View.GONE);
		llto.setVisibility(View.GONE);

		radioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						switch(checkedId){
							case R.id.rb_date:
								filterMode = "day";
								lldate.setVisibility(View.VISIBLE);
								llfrom.setVisibility(View.GONE);
								llto.setVisibility(View.GONE);

								break;
							case R.id.rb_daterange:
								filterMode = "range";
								lldate.setVisibility(View.GONE);
								llfrom.setVisibility(View.VISIBLE);
								llto.setVisibility(View.VISIBLE);

								break;
						}


					}
				});

		final Button btOk = (Button) dialog.findViewById(R.id.btn_ok);
		final Button btCancel = (Button) dialog.findViewById(R.id.btn_cancle);


		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(tvDate);

			}
		});


		tvFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(tvFromDate);

			}
		});

		tvToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(tvToDate);

			}
		});


		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterMode.equals("day")) {
					// The date field is empty until a date is picked, so OK is refused with a
					// toast.
					if (tvDate.getText().toString().trim().equals("")) {
						Toast.makeText(ULogHistory.this, "Select Date", Toast.LENGTH_SHORT).show();
					} else {
						dialog.dismiss();
						startDate = tvDate.getText().toString().trim();
						filterFrame.setVisibility(View.VISIBLE);
						dateLabel.setText(formatDate(startDate));

						// The assignment inside the call clears any earlier range end, so this
						// fetch and later loadLogs pages send only the date parameter.
						fetchLogs(selectedUserId, startDate, endDate = "");
					}
				}
				else{
					if(tvFromDate.getText().toString().trim().equals("")){
						Toast.makeText(ULogHistory.this, "Select Date From", Toast.LENGTH_SHORT).show();
					}
					else if(tvToDate.getText().toString().trim().equals("")){
						Toast.makeText(ULogHistory.this, "Select Date To", Toast.LENGTH_SHORT).show();
					}

					else{
						String dateRange = formatDate(tvFromDate.getText().toString().trim()) + " To " + formatDate(tvToDate.getText().toString().trim());

						Date fromDate = null;
						Date toDate = null;
						// The picked dates are shown as yyyy-MM-dd
						DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

						try{
							fromDate = inputFormat.parse(tvFromDate.getText().toString().trim());
							toDate = inputFormat.parse(tvToDate.getText().toString().trim());
						}
						catch (ParseException e) {
							e.printStackTrace();
						}
						// The start must be strictly before the end; equal days are rejected
						// because single-day mode covers that case.
						if(fromDate.before(toDate)){
							dialog.dismiss();
							filterFrame.setVisibility(View.VISIBLE);
							dateLabel.setText(dateRange);
							startDate = tvFromDate.getText().toString().trim();
							endDate = tvToDate.getText().toString().trim();
							fetchLogs(selectedUserId, startDate, endDate);

						}
						else if(fromDate.equals(toDate)){
							Toast.makeText(ULogHistory.this,"Start date and End date should not be same!!!",Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(ULogHistory.this,"Start date shold be before end date!!!",Toast.LENGTH_SHORT).show();
						}



					}


				}

			}
		});

		dialog.show();
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}


	/**
	 * Starts a new listing: it discards the current entries, resets paging, shows the progress bar
	 * and requests page 1 for userId with the given date filter.
	 */
	private void fetchLogs(String userId, String fdate, String tdate) {
		// A fresh list means every earlier in-flight response sees a different list and returns
		// without changes.
		logEntries = new ArrayList<>();
		logList.setVisibility(View.GONE);
		historyProgress.setVisibility(View.VISIBLE);
		pageNumber = 1;
		loadState = "";

		Map<String, String> parms = new HashMap<>();
		// Example: fdate set and tdate empty sends date; both set sends date1 and date2; both
		// empty sends no date parameter.
		if(!fdate.isEmpty() && tdate.isEmpty()){
			parms.put("date",fdate);
		}
		else if(!fdate.isEmpty() && !tdate.isEmpty()){
			parms.put("date1",fdate);
			parms.put("date2",tdate);
		}
		parms.put("userid", userId);
		parms.put("page", String.valueOf(pageNumber));
		parms.put("muid", memberUid);
		parms.put("library_id",libraryId);


		final Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/user_logs.php",
				new LogResponseListener(this,userId), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

				// On failure both the list and the progress bar stay hidden until the next fetch.
				historyProgress.setVisibility(View.GONE);
				logList.setVisibility(View.GONE);

				Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
			}
		}, parms);




		jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 500000;
			}

			@Override
			public void retry(VolleyError volleyError) throws VolleyError {
				throw volleyError;
			}

			@Override
			public int getCurrentRetryCount() {
				return 500000;
			}
		});
		// Adding request to request queue
		ScreenQueue.of(ULogHistory.this).add(jsonArrayRequest);

	}




	private void loadUsers() {

		// The selection always falls back to the account's own log when the user list is
		// (re)loaded.
		selectedUserId = memberUid;

		// A new list is made on each call, so rows from an earlier load are not kept.
		users = new ArrayList<>();
		userProgress.setVisibility(View.VISIBLE);
		userList.setVisibility(View.GONE);

		Map<String, String> parms = new HashMap<>();
		parms.put("muid", memberUid);
		parms.put("library_id", libraryId);

		final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ApiConstants.BASE_URL + "api_v1/view_user.php", new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {

				userProgress.setVisibility(View.GONE);
				userList.setVisibility(View.VISIBLE);

				for (int i = 0; i < response.length(); i++) {
					UserData ob = new UserData();

					try {
						JSONObject jsonObject = response.getJSONObject(i);
						ob.setId(jsonObject.getString("id"));
						ob.setName(jsonObject.getString("name"));
						ob.setPhone(jsonObject.getString("phone_no"));
						ob.setAccountType(jsonObject.getString("account_type"));
						ob.setEmail(jsonObject.getString("email"));
						ob.setPermission(jsonObject.getString("permission"));


					} catch (JSONException e) {
						e.printStackTrace();
					}
					users.add(ob);
				}
				// Logs for the reset selection are fetched before the user adapter is set up; this
				// call does not depend on the parsed users.
				fetchLogs(selectedUserId, startDate, endDate);

				// This activity is passed as the adapter's OnUserSelectedListener.
				userAdapter = new UserAdapter(getBaseContext(), users, users, ULogHistory.this, "log");
				userList.setAdapter(userAdapter);



			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				userProgress.setVisibility(View.GONE);
				userList.setVisibility(View.GONE);
				// The log is still fetched for the account's own id when the user list cannot be
				// loaded.
				fetchLogs(selectedUserId, startDate, endDate);


			}
		}, parms);

		// Adding request to request queue
		ScreenQueue.of(ULogHistory.this).add(jsonArrayRequest);
	}



	/**
	 * Turns yyyy-MM-dd text into MMM dd, yyyy form, with the month as a short name in the default
	 * locale; text that does not parse prints the stack trace and returns null.
	 */
	public String formatDate(String date) {


		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat outFormat = new SimpleDateFormat("MMM dd, yyyy");


		String formatted = null;
		try {
			formatted = outFormat.format(inputFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formatted;

	}


	@Override
	public void onUserSelected(String userId, String userType) {
		// The current date filter is kept, so the newly selected user's log is shown for the same
		// day or range.
		selectedUserId = userId;
		fetchLogs(selectedUserId, startDate, endDate);

	}
}
