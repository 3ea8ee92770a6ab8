/*
 * Lets the user enter a dated, titled expense made of several description and amount rows, either
 * as a new record or as an edit of one passed in. onCreate picks the mode. An ExpenseItem in the
 * "expenseData" extra fills the title, date and rows and switches to update mode; otherwise one
 * blank row is shown for add. The rows live in expenseList, which the ExpenseAdapter displays and
 * the add-more control grows. On submit, collectFormData flattens the rows into description and a
 * summed amount, validateForm checks them, and saveExpense or updateExpense posts them. Success
 * opens ExpenseManager and closes this screen.
 */
package com.fenbevex.golibrary.expense.activity;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.expense.adapter.ExpenseAdapter;
import com.fenbevex.golibrary.expense.adapter.ExpenseItem;
import com.fenbevex.golibrary.helper.ActivityHelper;
import com.fenbevex.golibrary.helper.DatePickerFragment;
import com.fenbevex.golibrary.helper.JsonResponseParser;
import com.fenbevex.golibrary.helper.ScreenQueue;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddExpense extends AppCompatActivity {

    /**
     * The list handed to the ExpenseAdapter. The add-more handler appends to it and then notifies
     * the adapter, and collectFormData reads the rows back from it.
     */
    List<ExpenseItem> expenseList;
    LinearLayout rootLayout,addMoreLayout;
    EditText titleField;
    TextView dateView;
    RecyclerView recyclerView;
    ExpenseAdapter expenseAdapter;
    Button submitButton;
    /**
     * mode is "add" or "update" once onCreate has run, and it picks the request in validateForm.
     * billId is filled from expenseData only in update mode.
     */
    String logBy, muid, libraryId, mode = "", billId = "";
    ProgressDialog progressDialog;
    /**
     * Index where the next blank row goes; it is refreshed from the list size before each insert.
     */
    int itemCount = 0;
    ExpenseItem expenseData;
    /**
     * Set by collectFormData when the joined description is made only of separator and symbol
     * characters.
     */
    boolean hasSpecialChars;
    /**
     * Values collected on submit; getParams of the save and update requests reads them when the
     * request body is built.
     */
    String date = "", title = "", description = "";
    double amount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(AddExpense.this,"");
        setContentView(R.layout.a_add_expense);

        SharedPreferences sharedPrefs = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = sharedPrefs.getString("uid", "");
        muid = sharedPrefs.getString("muid", "");
        sharedPrefs.getString("permission", "");
        SharedPreferences sharedPrefsLib = getSharedPreferences("selectedLib", MODE_PRIVATE);
        libraryId = sharedPrefsLib.getString("libId", "");

        rootLayout = (LinearLayout)findViewById(R.id.root);
        addMoreLayout = (LinearLayout)findViewById(R.id.ll_addmore);
        LinearLayout addLayout = (LinearLayout)findViewById(R.id.llexp);
        dateView = (TextView)findViewById(R.id.tv_eDate);
        titleField = (EditText)findViewById(R.id.et_title);
        submitButton = (Button)findViewById(R.id.btn_submit);

        recyclerView = (RecyclerView)findViewById(R.id.rv_dynamic);
        // Declares that adapter changes do not alter the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(layoutManager);


        // Defaults the date to today as yyyy-MM-dd in the device's time zone; edit mode overwrites
        // it in populateFields.
        Date d = Calendar.getInstance().getTime();
        String currentDate  = new SimpleDateFormat("yyyy-MM-dd").format(d);
        dateView.setText(currentDate);

        expenseList = new ArrayList<>();

        // An expense passed in the intent switches the screen to edit mode; the cast assumes the
        // extra is an ExpenseItem.
        if(getIntent().getSerializableExtra("expenseData") != null) {

            expenseData = (ExpenseItem) getIntent().getSerializableExtra("expenseData");
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.edit_expense));
            submitButton.setText("Update");
            mode = "update";

            if(expenseData != null) {
                populateFields();
                // Rows come from the record being edited, and itemCount starts at their count.
                expenseList = expenseData.getItems();
                itemCount = expenseList.size();
                expenseAdapter = new ExpenseAdapter(AddExpense.this,expenseList,"add");
                recyclerView.setAdapter(expenseAdapter);
            }
        }
        else{
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.ad_expns));
            submitButton.setText("Submit");
            mode = "add";
            // itemCount is still 0 here, so the form starts with one blank row at index 0.
            if(itemCount == 0){
                expenseList.add(itemCount, new ExpenseItem("", ""));
            }
            expenseAdapter = new ExpenseAdapter(AddExpense.this,expenseList,"add");
            recyclerView.setAdapter(expenseAdapter);
        }

        // Appends a blank row. With 3 rows, itemCount becomes 3 and the row goes at index 3. The
        // adapter is told about that one insert, and the list scrolls to the new row.
        addMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCount = expenseList.size();
                expenseList.add(itemCount, new ExpenseItem("", ""));
                expenseAdapter.notifyItemInserted(itemCount);
                recyclerView.scrollToPosition(itemCount);
            }
        });

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker with a "showDialog" argument of "expenseday".
                DialogFragment newFragment = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog","expenseday");
                newFragment.setArguments(b);
                newFragment.show(getFragmentManager(), "Date Picker");

            }
        });

        // Collection must come first, since validateForm and the requests read only the fields
        // that collectFormData sets.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectFormData();
                validateForm();
            }
        });
    }

    /**
     * Rebuilds date, title, description and amount from the form on each submit. Rows with an
     * empty description are skipped even if they have an amount. Each other row adds
     * "description,amount~", and its amount joins the total only if it is a plain decimal number.
     * For rows ("Tea","20"), ("Milk","abc") and ("","5"), the text is "Tea,20~Milk,abc~" and
     * amount is 20.
     */
    private void collectFormData() {
        date = dateView.getText().toString();
        title = titleField.getText().toString();
        // start from a clean state so repeated submits do not add up the items twice
        description = "";
        amount = 0;
        for(ExpenseItem item : expenseList){
            if (!item.getDescription().equalsIgnoreCase("")) {
                description = description + item.getDescription() + "," + item.getAmount() + "~";
                if (!item.getAmount().equalsIgnoreCase("")) {
                    // Accepts an optional leading minus, digits and an optional fraction. "15.5"
                    // and "-3" count, and "-3" lowers the total. ".5", "1e3" and "1,000" do not
                    // count.
                    if (item.getAmount().matches("-?\\d+(\\.\\d+)?")) {
                        amount = amount + Double.parseDouble(item.getAmount());
                    }
                }
            }
        }
        // True only when the whole text is made of the listed characters. Inside the brackets
        // ",-/" is a range, which covers ',', '-', '.' and '/'. A row described as "-" with no
        // amount gives "-,~", which matches and is then rejected by validateForm.
        hasSpecialChars = description.matches("[" + ",-/@#$%^&_+=()~" + "]+");
        // A non-empty string always ends in "~", so trim leaves it and removeLastChar drops
        // that "~": "Tea,20~Milk,15.5~" becomes "Tea,20~Milk,15.5".
        description = removeLastChar(description.trim());
    }

    /**
     * Hides the soft keyboard from the focused view before a Snackbar or dialog; with no focused
     * view it does nothing.
     */
    private void hideKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts a new expense with the collected fields plus the user and library ids. When "error" is
     * "false" it shows the server's msg, opens ExpenseManager with a slide transition and
     * finishes. Otherwise it shows error_msg in a dialog whose OK button only closes it; the
     * dialog is skipped if the activity is finishing. A missing key or bad JSON lands in the catch
     * and shows a generic error.
     */
    private void saveExpense() {
        progressDialog  = new ProgressDialog(AddExpense.this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + "api_v1/add_expanse.php".replaceAll(" ","%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser parser = new JsonResponseParser(response);
                JSONObject jsonObj = parser.parse();
                String msg;
                try {
                    if(jsonObj.getString("error").equals("false")) {
                        msg = jsonObj.getString("msg");
                        AddMember.showMessage(AddExpense.this,msg,"s");
                        Intent intent = new Intent(getBaseContext(), ExpenseManager.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();

                    }else{
                        hideKeyboard();
                        // Clears the collected text and total after a rejected save; the next
                        // submit rebuilds them in collectFormData.
                        description = "";
                        amount = 0;
                        msg = jsonObj.getString("error_msg");
                        if (!AddExpense.this.isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddExpense.this,R.style.MyDialogTheme);
                            builder.setCancelable(true);
                            builder.setMessage(msg);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddMember.showMessage(AddExpense.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddExpense.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                description = "";
                amount = 0;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("date", date);
                map.put("title", title);
                map.put("discription",description);
                // amount goes through String.valueOf(double), so a total of 20 is sent as "20.0"
                // and 35.5 as "35.5".
                map.put("f_amount",String.valueOf(amount));
                map.put("muid", muid);
                map.put("log_by", logBy);
                map.put("library_id", libraryId);
                return map;
            }
        };
        // Each attempt may wait up to 50,000 ms (50 s). retry() rethrows, so a timeout or network
        // error reaches the error listener after the first attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(AddExpense.this).add(stringRequest);

    }

    /**
     * Same flow as saveExpense but against the update endpoint. It adds type "edit" and the
     * bill_id set by populateFields.
     */
    private void updateExpense() {
        progressDialog  = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.pls_wait));
        progressDialog.show();
        String url = "api_v1/update_expanse.php".replaceAll(" ","%20");
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiConstants.BASE_URL + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonResponseParser parser = new JsonResponseParser(response);
                JSONObject jsonObj = parser.parse();
                String msg;
                try {
                    if(jsonObj.getString("error").equals("false")) {
                        msg = jsonObj.getString("msg");
                        AddMember.showMessage(AddExpense.this,msg,"s");
                        Intent intent = new Intent(getBaseContext(), ExpenseManager.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();

                    }else{
                        hideKeyboard();
                        description = "";
                        amount = 0;
                        // As in saveExpense, failures read error_msg rather than msg.
                        msg = jsonObj.getString("error_msg");
                        if (!AddExpense.this.isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddExpense.this,R.style.MyDialogTheme);
                            builder.setCancelable(true);
                            builder.setMessage(msg);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddMember.showMessage(AddExpense.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddMember.showMessage(AddExpense.this, getResources().getString(R.string.smthn_wnt_wrng), "e");
                description = "";
                amount = 0;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("type", "edit");
                map.put("bill_id", billId);
                map.put("date", date);
                map.put("title", title);
                map.put("discription",description);
                map.put("f_amount",String.valueOf(amount));
                map.put("muid", muid);
                map.put("log_by", logBy);
                map.put("library_id", libraryId);
                return map;
            }
        };
        // Same 50 s timeout with no retries as in saveExpense.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        ScreenQueue.of(AddExpense.this).add(stringRequest);

    }

    /**
     * Checks in order and reports only the first problem: an empty date, then an empty title, then
     * item text that is empty or only symbols. Each failure hides the keyboard, shows a Snackbar
     * on rootLayout and sends nothing.
     */
    private void validateForm(){
        if(date.isEmpty()) {
            hideKeyboard();
            Snackbar.make(rootLayout,getResources().getString(R.string.entr_date),Snackbar.LENGTH_LONG).show();
        }
        else if(title.isEmpty()) {
            hideKeyboard();
            Snackbar.make(rootLayout,getResources().getString(R.string.entr_titl),Snackbar.LENGTH_LONG).show();
        }
        else if(hasSpecialChars || description.equals("")){
            hideKeyboard();
            Snackbar.make(rootLayout,getResources().getString(R.string.pls_add_expns),Snackbar.LENGTH_LONG).show();
        }
        else{
            //saveExpense() | updateExpense method call
            if (mode.equals("add")) {
                saveExpense();
            }
            else{
                updateExpense();
            }
        }
    }

    /**
     * Copies the edited record's bill id, title and date into the form and puts the cursor at the
     * end of the title. The rows are loaded separately in onCreate.
     */
    private void populateFields() {
        billId = expenseData.getBillId();
        String expDate = expenseData.getDate();
        String expTitle = expenseData.getTitle();
        titleField.setText(expTitle);
        dateView.setText(expDate);
        titleField.setSelection(titleField.getText().length());
    }

    /**
     * Cuts the last character and then trims the remainder, so "Tea,20 ~" becomes "Tea,20". An
     * empty string is returned unchanged.
     */
    public String removeLastChar(String str) {
        if (str == null || str.length() == 0) {
            return str.trim();
        }
        return str.substring(0, str.length() - 1).trim();
    }
}
