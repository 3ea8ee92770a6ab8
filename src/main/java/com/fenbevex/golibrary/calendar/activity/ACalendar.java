/*
 * Shows one month of the current year as a seven-column grid. The user moves between months with a
 * spinner or two arrow buttons. Each month change resets the day lists and the adapter. loadDays
 * then builds a fixed list of marked entries and hands it to buildCalendarGrid, which lays out
 * leading blank cells and one cell per day, then copies the entries' marks onto the matching day
 * cells. The fields selectedMonth, selectedYear, days, displayDays and adapter carry the current
 * month between these steps, and the arrows read monthLabel's text as their state.
 */
package com.fenbevex.golibrary.calendar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.calendar.adapter.CalendarAdapter;
import com.fenbevex.golibrary.calendar.adapter.CalendarDay;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as the adapter's day-click callback, so each tap on a grid cell arrives in onDayClick.
 */
public class ACalendar extends AppCompatActivity implements CalendarAdapter.DayClickListener{

    RecyclerView calendarRecycler;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Holds whichever bottom sheet was opened last; each show method replaces it with a new
     * dialog.
     */
    BottomSheetDialog bottomSheet;

    /**
     * Raw marked entries for the month, built with the constructor's order: id, full date,
     * weekday, then five mark strings.
     */
    List<CalendarDay> days;
    /**
     * Cells actually shown: a blank for each weekday before day one, then one cell per day whose
     * date is the two-digit day of month. buildCalendarGrid only appends, so this must be an empty
     * list before each call.
     */
    List<CalendarDay> displayDays;
    private CalendarAdapter adapter;

    // spinner
    Spinner monthSpinner;
    /**
     * Two-digit month codes "01" to "12", parallel by index to monthNames, so index 3 holds "04"
     * and "April".
     */
    List<String> monthNumbers;
    List<String> monthNames;
    /**
     * Two-digit code of the month on screen, such as "04"; onDayClick maps it to a short label.
     */
    String selectedMonth;
    /**
     * Always set to the current year as a string; no path here switches to another year.
     */
    String selectedYear = "";
    /**
     * Its text is also the month state the arrow buttons compare against, so it must hold one of
     * the exact English names in monthNames.
     */
    TextView monthLabel;
    ImageView leftArrow;
    ImageView rightArrow;

    String libName;


    /**
     * Fills days with a fixed list of entries and passes them, with the requested month and year,
     * to buildCalendarGrid. The month and year only decide the grid's layout. The entries are the
     * same for every month, and only their day of month is used when they are placed.
     */
    private void loadDays(String month, String year) {

        days = new ArrayList<>();

        days.add(new CalendarDay("1","2019-04-01","mon","","w","","",""));
        days.add(new CalendarDay("2","2019-04-02","tue","","","","",""));
        days.add(new CalendarDay("3","2019-04-03","wed","","w","","",""));
        days.add(new CalendarDay("4","2019-04-04","thr","","","","",""));
        days.add(new CalendarDay("5","2019-04-05","fri","sd","","","",""));
        days.add(new CalendarDay("6","2019-04-06","sat","","","","",""));
        days.add(new CalendarDay("7","2019-04-07","sun","","wdc","","",""));
        days.add(new CalendarDay("8","2019-04-08","mon","","","","",""));
        days.add(new CalendarDay("9","2019-04-09","tue","d","wc","","",""));
        days.add(new CalendarDay("10","2019-04-10","wed","","","","",""));
        days.add(new CalendarDay("11","2019-04-11","thr","","","","",""));
        days.add(new CalendarDay("13","2019-04-12","fri","w","","","",""));
        days.add(new CalendarDay("14","2019-04-13","fri","w","","","",""));
        days.add(new CalendarDay("15","2019-04-14","fri","w","","","",""));
        days.add(new CalendarDay("16","2019-04-15","fri","w","","","",""));
        days.add(new CalendarDay("17","2019-04-16","fri","w","","","",""));
        days.add(new CalendarDay("18","2019-04-17","fri","w","","","",""));
        days.add(new CalendarDay("19","2019-04-18","fri","w","","","",""));
        days.add(new CalendarDay("20","2019-04-19","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-20","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-21","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-22","fri","w","ds","d","d",""));
        days.add(new CalendarDay("12","2019-04-23","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-24","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-25","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-26","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-27","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-28","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-29","fri","w","","","",""));
        days.add(new CalendarDay("12","2019-04-30","fri","w","","","",""));

        buildCalendarGrid( days, month, year );

    }




    /**
     * Parses a dd/MM/yyyy string and returns the number of days in that date's month from
     * Calendar.getActualMaximum. A February in a leap year gives 29, and any date in April gives
     * 30.
     */
    private int daysInMonth(String currentDate) {
        Calendar mycal = null;
        String pattern = "dd/MM/yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( pattern );
        try {
            Date tnxDate = simpleDateFormat.parse( currentDate );
            mycal = Calendar.getInstance();
            mycal.setTime( tnxDate );

            return (mycal.getActualMaximum( Calendar.DAY_OF_MONTH ));


        } catch (ParseException e) {
            e.printStackTrace();
            return (mycal.getActualMaximum( Calendar.DAY_OF_MONTH ));

        }
    }

    /**
     * Returns today's day of month as two digits in the device's default time zone, for example
     * "07"; buildCalendarGrid parses it as an int.
     */
    private String currentDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String currentDay = sdf.format(new Date());

        return currentDay;

    }

    /**
     * Returns today's month as two digits, in the same form as the codes in monthNumbers.
     */
    private String currentMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        String currentMonth = sdf.format(new Date());

        return currentMonth;
    }

    /**
     * Moves the parsed dd/MM/yyyy date forward by dayNumber minus one days and returns its English
     * three-letter weekday, such as "Fri". With dayNumber 1, as weekdayIndex passes, the result is
     * the weekday of the given date itself. An unparseable date gives an empty string.
     */
    private String weekdayName(String currentDate, int dayNumber) {
        String pattern = "dd/MM/yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( pattern );
        try {
            Date tnxDate = simpleDateFormat.parse( currentDate );
            Calendar c = Calendar.getInstance();
            c.setTime( tnxDate );
            c.add( Calendar.DATE, dayNumber - 1 );
            // Formatting and reparsing through the day pattern drops any time of day before the
            // weekday is taken.
            tnxDate = simpleDateFormat.parse( simpleDateFormat.format( c.getTime() ) );

            return new SimpleDateFormat( "EEE", Locale.ENGLISH ).format( tnxDate );

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    // number of empty cells before the first day in a grid that starts on Sunday
    private int weekdayIndex(String date) {
        weekdayName(date, 1);
        // This maps Mon to 1 through Sat to 6, and Sunday to 0. Any other text also maps to 0. For
        // example, a month starting on Friday gets 5 blank cells. The abbreviation is English,
        // matching these labels.
        int weekday = weekdayName(date, 1).equals("Mon") ? 1 :
                weekdayName(date, 1).equals("Tue") ? 2 :
                        weekdayName(date, 1).equals("Wed") ? 3 :
                                weekdayName(date, 1).equals("Thu") ? 4 :
                                        weekdayName(date, 1).equals("Fri") ? 5 :
                                                weekdayName(date, 1).equals("Sat") ? 6 : 0;

        return  weekday;
    }

    /**
     * Builds the month lists, binds them to the spinner, selects and draws the current month, then
     * installs the spinner listener. The views and both lists must already exist, as onCreate
     * arranges.
     */
    private void initMonthPicker(){

        // Clearing first keeps a repeated call from adding a second set of twelve months.
        monthNumbers.clear();
        monthNames.clear();
        monthNames.add("January");
        monthNames.add("February");
        monthNames.add("March");
        monthNames.add("April");
        monthNames.add("May");
        monthNames.add("June");
        monthNames.add("July");
        monthNames.add("August");
        monthNames.add("September");
        monthNames.add("October");
        monthNames.add("November");
        monthNames.add("December");

        // Zero-pads single digits, so the codes read "01" to "09" and then "10" to "12", the same
        // form the "MM" date pattern produces when they are looked up.
        for (int i = 1; i <= 12; i++) {
            String monthNumber = "";
            if (i < 10) {
                monthNumber = "0" + i;
            } else {
                monthNumber ="" +i;
            }
            monthNumbers.add(monthNumber);



        }

        ArrayAdapter<String> monthArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, monthNames);

        monthArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthArrayAdapter);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
        String currentMonth = dateFormat.format(Calendar.getInstance().getTime());
        // The current month code is looked up in monthNumbers, so "04" selects index 3.
        monthSpinner.setSelection(monthNumbers.indexOf(currentMonth));
        // The code parses to a number from 1 to 12; one is subtracted to index the zero-based name
        // list.
        int monthvar = Integer.parseInt(currentMonth);
        monthLabel.setText(monthNames.get(monthvar-1));

        // Fresh lists and a fresh adapter are needed before loadDays because buildCalendarGrid
        // appends to displayDays.
        days = new ArrayList<>();
        displayDays = new ArrayList<>();
        adapter = new CalendarAdapter(this, displayDays, this);
        calendarRecycler.setAdapter(adapter);

        selectedYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        selectedMonth = monthNumbers.get(monthvar-1);

        loadDays(selectedMonth, selectedYear);

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs when a month is picked in the spinner. The index, 0 to 11, picks both the code
            // and the label, and the grid is rebuilt for that month of the current year.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {

                // Resetting both lists here keeps the previous month's cells out of the new grid.
                days = new ArrayList<>();
                displayDays = new ArrayList<>();
                adapter = new CalendarAdapter(ACalendar.this, displayDays, ACalendar.this);
                calendarRecycler.setAdapter(adapter);

                int year = Calendar.getInstance().get(Calendar.YEAR);
                selectedYear = String.valueOf(year);


                selectedMonth = monthNumbers.get(index);
                monthLabel.setText(monthNames.get(index));

                loadDays(selectedMonth, selectedYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });




    }

    /**
     * Opens a bottom sheet showing the colour info layout, styled with the sheet dialog theme.
     */
    private void showColorInfo() {

        View view = getLayoutInflater().inflate(R.layout.btm_color_info, null);

        bottomSheet = new BottomSheetDialog(ACalendar.this, R.style.SheetDialog);
        bottomSheet.setContentView(view);

        bottomSheet.show();

    }


    /**
     * Opens a bottom sheet whose date text is the cell's two-digit day followed by the month
     * label, for example "05 April".
     */
    private void showDateDetail(CalendarDay c, String month) {

        View view = getLayoutInflater().inflate(R.layout.btm_date_detail, null);
        TextView tvDate = view.findViewById(R.id.tv_date);
        tvDate.setText(c.getDate() + " " + month);
        bottomSheet = new BottomSheetDialog(ACalendar.this);
        bottomSheet.setContentView(view);

        bottomSheet.show();

    }


    /**
     * Maps an English month name to its zero-based index and redraws the grid for that month of
     * the current year, using the same steps as the spinner listener. A name outside the twelve
     * leaves the index at 0, so January is shown. The spinner's own selection is not moved here.
     */
    private void showMonth(String monthName) {
        int monthVar = 0;
        switch (monthName){
            case "January":
                monthVar = 0;
                break;

            case "February":
                monthVar = 1;
                break;
            case "March":
                monthVar = 2;
                break;
            case "April":
                monthVar = 3;
                break;
            case "May":
                monthVar = 4;
                break;
            case "June":
                monthVar = 5;
                break;
            case "July":
                monthVar = 6;
                break;
            case "August":
                monthVar = 7;
                break;
            case "September":
                monthVar = 8;
                break;
            case "October":
                monthVar = 9;
                break;
            case "November":
                monthVar = 10;
                break;
            case "December":
                monthVar = 11;
                break;
        }

        days = new ArrayList<>();
        displayDays = new ArrayList<>();
        adapter = new CalendarAdapter(ACalendar.this, displayDays, ACalendar.this);
        calendarRecycler.setAdapter(adapter);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        selectedYear = String.valueOf(year);


        // For example, "March" gives index 2, so selectedMonth becomes "03".
        selectedMonth = monthNumbers.get(monthVar);

        loadDays(selectedMonth, selectedYear);

    }

    /**
     * Searches the list in order and returns the index of the first cell whose trimmed date equals
     * the trimmed day, or -1 if none matches. Blank padding cells have an empty date, so a day
     * such as "05" only matches its own day cell.
     */
    public int indexOfDay(String day, List<CalendarDay> l) {
        CalendarDay c;

        for (int i = 0; i < l.size(); i++) {
            c = l.get(i);
            if (day.trim().equals(c.getDate().trim())) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Turns the two-digit selectedMonth into a short label, for example "09" into "Sept", and
     * opens the detail sheet for the tapped cell. A code outside "01" to "12" leaves the label
     * empty.
     */
    @Override
    public void onDayClick(CalendarDay day) {
        String str_month = "";

        switch (selectedMonth){
            case "01":
                str_month = "Jan";
                break;
            case "02":
                str_month = "Feb";
                break;
            case "03":
                str_month = "Mar";
                break;
            case "04":
                str_month = "April";
                break;
            case "05":
                str_month = "May";
                break;
            case "06":
                str_month = "June";
                break;
            case "07":
                str_month = "July";
                break;
            case "08":
                str_month = "Aug";
                break;
            case "09":
                str_month = "Sept";
                break;
            case "10":
                str_month = "Oct";
                break;
            case "11":
                str_month = "Nov";
                break;
            case "12":
                str_month = "Dec";
                break;
        }

        showDateDetail(day, str_month);

    }

    /**
     * Appends to displayDays the leading blank cells and one cell per day of the given month. It
     * then overlays each entry from datelist onto the cell for its day and binds a new adapter.
     * displayDays must be empty on entry, or the new cells follow the old ones.
     */
    public void buildCalendarGrid(List<CalendarDay>datelist, String selectedMonth1, String selectedYear_) {


        /******Start of Dates *****/
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
        // The time suffix is ignored because SimpleDateFormat.parse reads only the leading
        // "yyyy-MM-dd" part. With month "04", the string is the year followed by "-04-01" and the
        // time.
        String oldDate = selectedYear_+ "-" +selectedMonth1+ "-01" + " 10:00:00";
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat getdate = new SimpleDateFormat("dd/MM/yyyy");
        // Reformatted to dd/MM/yyyy because daysInMonth and weekdayName parse that pattern.
        String currentMonthStartDate = getdate.format(dateObj); // first day of the selected month

        // empty cells before the first day of the month
        if (weekdayIndex( currentMonthStartDate.trim()) != 0) {
            // For example, a month whose first day is a Wednesday gets 3 blank cells, which push
            // day one into the fourth of seven columns.
            for (int i = 0; i < weekdayIndex(currentMonthStartDate); i++) {
                CalendarDay  cDay = new CalendarDay();
                cDay.setId("");
                cDay.setDate("");
                cDay.setWeekday("");
                cDay.setFirstMark("");
                cDay.setSecondMark("");
                cDay.setThirdMark( "");
                cDay.setFourthMark( "");
                cDay.setFifthMark( "");
                displayDays.add(cDay);
            }
        }


        // One is added so the loop below runs up to and including the last day. A 30-day month
        // gives 31 and produces cells "01" to "30".
        int dm = daysInMonth( currentMonthStartDate ) + 1;
        // Always 1, since the parsed date is the first of the month.
        int startDate = Integer.parseInt(new SimpleDateFormat("dd").format(dateObj));
        for(int i = startDate; i< dm; i++) {
            String day;

           // Zero-padding makes the cell dates match the "dd" form that the overlay step looks up.
           if (i < 10) {
                day = "0" + i;
           } else {
               day = ""+ i;
           }

            CalendarDay  cDay = new CalendarDay();
            cDay.setId( "");
            cDay.setDate(day);
            cDay.setWeekday("");
            cDay.setFirstMark("");
            cDay.setSecondMark("");
            cDay.setThirdMark("");
            cDay.setFourthMark("");
            cDay.setFifthMark("");

            displayDays.add(cDay);

        }


        /***** End Of Dates ****/

        for (CalendarDay c : datelist) {

            // Entries with an empty date are skipped.
            if (!c.getDate().isEmpty()) {



                SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat myFormat = new SimpleDateFormat("dd");
                String inputString1 = "";
                try {
                    Date date1 = curFormat.parse(c.getDate());
                    inputString1 = myFormat.format(date1);                  // day of month only

                } catch (ParseException e) {
                    inputString1 = "";
                }



                // Only the day of month is matched, so an entry's year and month are not compared
                // with the month on screen.
                int indexOfDay = indexOfDay(inputString1, displayDays);

                if (indexOfDay != -1) {
                    // Both branches replace the day cell with a copy of the entry whose date is
                    // cut to the two-digit day, keeping its id, weekday and five marks.
                    if (Integer.parseInt(inputString1) <= Integer.parseInt(currentDay()) && Integer.parseInt(selectedMonth1) <= Integer.parseInt(currentMonth())) {
                        displayDays.set(indexOfDay, new CalendarDay(c.getId(), inputString1, c.getWeekday(), c.getFirstMark(), c.getSecondMark(), c.getThirdMark(), c.getFourthMark(),c.getFifthMark()));
                    } else {
                        displayDays.set(indexOfDay, new CalendarDay( c.getId(),inputString1, c.getWeekday(),c.getFirstMark(),c.getSecondMark(),c.getThirdMark(),c.getFourthMark(),c.getFifthMark()));
                    }
                }
            }


        }


        //going to set adapter to display list
        adapter = new CalendarAdapter(ACalendar.this, displayDays, ACalendar.this);
        // The new adapter is bound to the current displayDays list, so the grid shows the cells
        // just built.
        calendarRecycler.setAdapter(adapter);



    }

    /**
     * Reads the selected library's name from the "selectedLib" preferences for the title, sets up
     * the seven-column grid and the month controls, draws the current month and wires the arrow
     * buttons. The lists and views are created before initMonthPicker because that method clears
     * the lists and writes to the label and the grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_calendar);
        // An unset libName gives an empty title.
        SharedPreferences preferences = getSharedPreferences( "selectedLib", MODE_PRIVATE );
        libName = preferences.getString( "libName", "" );
        String libId = preferences.getString( "libId", "" );

        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle( libName );

        calendarRecycler = (RecyclerView) findViewById(R.id.cal_rv);
        // Seven columns make each row a week; because blanks are counted from Sunday, the first
        // column is Sunday.
        layoutManager = new GridLayoutManager(this, 7);
        calendarRecycler.setLayoutManager(layoutManager);
        days = new ArrayList<>();
        displayDays = new ArrayList<>();

        // spinner
        monthSpinner = (Spinner) findViewById(R.id.m_name);
        monthNumbers = new ArrayList<String>();
        monthNames = new ArrayList<String>();

        ImageView open_spinner = (ImageView) findViewById(R.id.open_spinner);
        open_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon opens the spinner's dropdown as if the spinner itself were tapped.
                monthSpinner.performClick();
            }
        });

        leftArrow = (ImageView)findViewById(R.id.left);
        rightArrow = (ImageView) findViewById(R.id.right);
        monthLabel =(TextView) findViewById(R.id.month);

        initMonthPicker();

        // Steps back one month by reading the label's name. On January the label stays as it is
        // and a message is shown instead.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(monthLabel.getText().equals("January")){
                    AddMember.showMessage(ACalendar.this, "Already First Month of year","i");

                } else if(monthLabel.getText().equals("February")){
                    monthLabel.setText("January");
                    showMonth("January");

                }else if(monthLabel.getText().equals("March")){
                    monthLabel.setText("February");
                    showMonth("February");

                }else if(monthLabel.getText().equals("April")){
                    monthLabel.setText("March");
                    showMonth("March");

                }else if(monthLabel.getText().equals("May")){
                    monthLabel.setText("April");
                    showMonth("April");

                }else if(monthLabel.getText().equals("June")){
                    monthLabel.setText("May");
                    showMonth("May");

                } else if(monthLabel.getText().equals("July")){
                    monthLabel.setText("June");
                    showMonth("June");

                }else if(monthLabel.getText().equals("August")){
                    monthLabel.setText("July");
                    showMonth("July");

                }else if(monthLabel.getText().equals("September")){
                    monthLabel.setText("August");
                    showMonth("August");

                }else if(monthLabel.getText().equals("October")){
                    monthLabel.setText("September");
                    showMonth("September");

                }else if(monthLabel.getText().equals("November")){
                    monthLabel.setText("October");
                    showMonth("October");

                }else if(monthLabel.getText().equals("December")){
                    monthLabel.setText("November");
                    showMonth("November");

                }

            }
        });

        // Steps forward one month the same way. On December the label stays as it is and a message
        // is shown instead.
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(monthLabel.getText().equals("January")){
                    monthLabel.setText("February");
                    showMonth("February");
                }else if(monthLabel.getText().equals("February")){
                    monthLabel.setText("March");
                    showMonth("March");

                } else if(monthLabel.getText().equals("March")){
                    monthLabel.setText("April");
                    showMonth("April");

                }else if(monthLabel.getText().equals("April")){
                    monthLabel.setText("May");
                    showMonth("May");

                } else if(monthLabel.getText().equals("May")){
                    monthLabel.setText("June");
                    showMonth("June");

                }else if(monthLabel.getText().equals("June")){
                    monthLabel.setText("July");
                    showMonth("July");

                }else if(monthLabel.getText().equals("July")){
                    monthLabel.setText("August");
                    showMonth("August");

                }else if(monthLabel.getText().equals("August")){
                    monthLabel.setText("September");
                    showMonth("September");

                }else if(monthLabel.getText().equals("September")){
                    monthLabel.setText("October");
                    showMonth("October");

                }else if(monthLabel.getText().equals("October")){
                    monthLabel.setText("November");
                    showMonth("November");

                }else if(monthLabel.getText().equals("November")){
                    monthLabel.setText("December");
                    showMonth("December");

                }else if(monthLabel.getText().equals("December")){
                    AddMember.showMessage( ACalendar.this, "Already Last Month of year", "i" );

                }


            }
        });


    }

    /**
     * Inflates the menu that holds the info item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    /**
     * Home returns to MainActivity with a slide animation and finishes this screen; the info item
     * opens the colour legend. Every item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        switch (i.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(ACalendar.this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                break;
            case R.id.menu_info:
                showColorInfo();
                break;
        }
        return true;
    }

}
