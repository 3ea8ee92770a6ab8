/*
 * Holds one cell of a month grid. It is built either empty and filled by setters, or all at once
 * by the eight-argument constructor; CalendarAdapter reads the date and the five marks.
 */
package com.fenbevex.golibrary.calendar.adapter;

/** One cell of ACalendar's month grid: day, weekday and up to five marks ("w", "sd", "d" ...). */
public class CalendarDay {
    /**
     * Every field starts as an empty string, so a default-built cell is a padding cell with no
     * date and no marks. Calls on the getters' results cannot fail unless a setter stores null.
     */
    private String id = "", date = "", weekday = "", firstMark = "", secondMark = "", thirdMark = "",
            fourthMark = "", fifthMark = "";

    public CalendarDay() {
    }

    /**
     * Arguments are stored as given, in the order id, date, weekday, then the first to fifth
     * marks; nothing replaces a null.
     */
    public CalendarDay(String id, String date, String weekday, String firstMark, String secondMark,
                       String thirdMark, String fourthMark, String fifthMark) {
        this.id = id;
        this.date = date;
        this.weekday = weekday;
        this.firstMark = firstMark;
        this.secondMark = secondMark;
        this.thirdMark = thirdMark;
        this.fourthMark = fourthMark;
        this.fifthMark = fifthMark;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getWeekday() { return weekday; }
    public void setWeekday(String weekday) { this.weekday = weekday; }
    public String getFirstMark() { return firstMark; }
    public void setFirstMark(String firstMark) { this.firstMark = firstMark; }
    public String getSecondMark() { return secondMark; }
    public void setSecondMark(String secondMark) { this.secondMark = secondMark; }
    public String getThirdMark() { return thirdMark; }
    public void setThirdMark(String thirdMark) { this.thirdMark = thirdMark; }
    public String getFourthMark() { return fourthMark; }
    public void setFourthMark(String fourthMark) { this.fourthMark = fourthMark; }
    public String getFifthMark() { return fifthMark; }
    public void setFifthMark(String fifthMark) { this.fifthMark = fifthMark; }
}
