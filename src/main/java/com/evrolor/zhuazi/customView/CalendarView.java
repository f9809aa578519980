/*
 * Builds a three-wheel date picker whose entries are labels such as "2020年", "03月" and "07日", and
 * keeps the chosen numbers in mSelectYear, mSelectMonth and mSelectDay. The two-argument and
 * three-argument constructors inflate the wheels and attach listeners, and setDate then moves all
 * three wheels to a given date. Picking a year rebuilds the month list, and picking a year or a
 * month rebuilds the day list through setDayAllDataAndCurrentData. Years run from 1970 to the
 * current year; in the current year, months stop at the current month, and in the current month,
 * days stop at today.
 */
package com.evrolor.zhuazi.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evrolor.zhuazi.R;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarView extends LinearLayout {

    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private WheelView dayWheelView;

    public int getmSelectYear() {
        return mSelectYear;
    }

    public int getmSelectMonth() {
        return mSelectMonth;
    }

    public int getmSelectDay() {
        return mSelectDay;
    }

    /**
     * These hold plain numbers, not wheel indexes, and all are 0 until setDate runs or a wheel is
     * scrolled.
     */
    private int mSelectYear;
    private int mSelectMonth;
    private int mSelectDay;

    private int mTextColor;
    private int mSelectedTextColor;
    private int mSelectedLineColor;
    private int mTextSize;

    /**
     * This constructor skips init, so the wheel fields stay null; setDate and the listeners need
     * one of the other constructors.
     */
    public CalendarView(Context context) {
        super(context);
    }
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * The day wheel gets no adapter here, because its list depends on year and month; it is first
     * filled by setDate or by a year or month selection. The month list is built while mSelectYear
     * is still 0, so it holds all 12 months.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        View v = LayoutInflater.from(context).inflate(R.layout.wheel_item, this, true);

        yearWheelView = v.findViewById(R.id.year);
        yearWheelView.setCyclic(false);
        yearWheelView.setAdapter(new ArrayWheelAdapter<>(getYearList()));
        yearWheelView.setMinimumHeight(200);
        yearWheelView.setTextSize(16);
        yearWheelView.setItemsVisibleCount(3);
        yearWheelView.setPadding(0,100,0,100);
        yearWheelView.setLineSpacingMultiplier(3f);

        monthWheelView = v.findViewById(R.id.month);
        monthWheelView.setCyclic(false);
        monthWheelView.setItemsVisibleCount(3);
        monthWheelView.setTextSize(16);
        monthWheelView.setAdapter(new ArrayWheelAdapter<>(getMonthList()));
        monthWheelView.setLineSpacingMultiplier(3f);

        dayWheelView = v.findViewById(R.id.day);
        dayWheelView.setCyclic(false);
        dayWheelView.setItemsVisibleCount(3);
        dayWheelView.setTextSize(16);

        setListener();
    }



    private void setStyle(SpinnerView v){
        v.setTextColor(mTextColor);
        v.setTextSize(mTextSize);
        v.setSelectedTextColor(mSelectedTextColor);
        v.setSelectLineColor(mSelectedLineColor);
        v.invalidate();
    }



    private void setListener(){
        yearWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Strips the suffix, e.g. "2020年" becomes 2020. The month list is rebuilt because
                // the current year may allow fewer months; a later month moves to the last one.
                mSelectYear = Integer.parseInt(getYearList().get(index).split("年")[0]);
                monthWheelView.setAdapter(new ArrayWheelAdapter<>(getMonthList()));
                if (mSelectMonth > monthWheelView.getAdapter().getItemsCount()) {
                    mSelectMonth = monthWheelView.getAdapter().getItemsCount();
                    monthWheelView.setCurrentItem(mSelectMonth - 1);
                }

                setDayAllDataAndCurrentData();
            }
        });

        monthWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Parses the label back to a number, e.g. "03月" gives 3, then rebuilds the day
                // list for the new month.
                mSelectMonth = Integer.parseInt(getMonthList().get(index).split("月")[0]);
                setDayAllDataAndCurrentData();
            }
        });
        dayWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Reads the label from the current day adapter, since the day list varies with
                // year and month, e.g. "09日" gives 9.
                mSelectDay = Integer.parseInt(dayWheelView.getAdapter().getItem(index).toString().split("日")[0]);
            }
        });
    }


    /**
     * Accepts "yyyy-MM-dd", "yyyy-MM" or a lone day, split on "-"; other part counts change no
     * field, and Integer.valueOf throws NumberFormatException on non-numeric parts. Trace for
     * "2021-02-30": year 2021, month 2 and day 30; the month wheel goes to "02月" at index 1;
     * February 2021 has 28 days, so setDayAllDataAndCurrentData sets mSelectDay to 28, and the day
     * wheel lands on "28日" at index 27.
     */
    public void setDate(String date){
        String[] s = date.split("-");
        Log.e("year length",s.length+"");
        Log.e("year length",date+"");

        switch (s.length){
            case 1:
                mSelectDay = Integer.valueOf(s[0]);
                break;
            case 2:
                mSelectYear = Integer.valueOf(s[0]);
                mSelectMonth = Integer.valueOf(s[1]);
                break;
            case 3:
                mSelectYear = Integer.valueOf(s[0]);
                mSelectMonth = Integer.valueOf(s[1]);
                mSelectDay = Integer.valueOf(s[2]);
                break;
        }

        yearWheelView.setCurrentItem(returnYearPosition());

        // The month list is rebuilt after the year is set because its length depends on
        // mSelectYear, and the position lookup must run on this new adapter.
        monthWheelView.setAdapter(new ArrayWheelAdapter<>(getMonthList()));
        monthWheelView.setCurrentItem(returnMonthPosition());

        setDayAllDataAndCurrentData();
        WheelAdapter adapter = dayWheelView.getAdapter();
        // This runs after the day list is rebuilt, so it uses the possibly clamped mSelectDay,
        // zero-padded to match the labels, e.g. 5 looks up "05日".
        dayWheelView.setCurrentItem(adapter.indexOf((mSelectDay>9?mSelectDay:"0"+mSelectDay)+"日"));

    }

    private int returnYearPosition(){
        return yearWheelView.getAdapter().indexOf(mSelectYear +"年");
    }
    private int returnMonthPosition(){
        // Pads the number like the labels, e.g. 3 looks up "03月" and 11 looks up "11月".
        return monthWheelView.getAdapter().indexOf((mSelectMonth >9?mSelectMonth:"0"+mSelectMonth)+"月");

    }


    private void setDayAllDataAndCurrentData(){
        // If the kept day is past the new list's last day, the wheel and mSelectDay move to the
        // last entry, e.g. 31 becomes 30 in April.
        int currentDay = mSelectDay;
        List<String> dayList = getDayList(mSelectYear, mSelectMonth);
        dayWheelView.setAdapter(new ArrayWheelAdapter<>(dayList));

        //在改变月份后，防止日期超出最大时，默认定为当月最大天数
        if (currentDay >Integer.parseInt(dayList.get(dayList.size()-1).split("日")[0])){
            dayWheelView.setCurrentItem(dayList.size()-1);
            // Using the list size as the day works because the list always holds consecutive days
            // from 1; in the current month it ends at today, so a later kept day becomes today's
            // day.
            mSelectDay = dayList.size();
        }
        dayWheelView.setLineSpacingMultiplier(3f);
    }


    private List<String> getYearList(){
        List<String> yearList = new ArrayList<>();
        int currentYear = Integer.parseInt(getSysYear());
        for (int i=1970;i<=currentYear;i++){
            yearList.add(i+"年");
        }
        return yearList;
    }
    public String getSysYear(){
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR));
    }
    public int getSysMonth(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-to-12 numbering kept in
        // mSelectMonth.
        return calendar.get(Calendar.MONTH)+1;
    }
    public int getSysDay(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
    private List<String> getMonthList(){
        List<String> monthList = new ArrayList<>();
        Log.e("year",mSelectYear+"");
        if (mSelectYear == Integer.parseInt(getSysYear())){
            for (int i=1;i<=getSysMonth();i++){
                monthList.add((i>9?i:"0"+i)+"月");
            }
        }else {
            for (int i=1;i<=12;i++){
                monthList.add((i>9?i:"0"+i)+"月");
            }
        }

        return monthList;
    }
    /**
     * Finds the month's length by parsing "yyyy-MM" into a Date and asking Calendar for the actual
     * maximum of DAY_OF_MONTH, e.g. a leap-year February gives 29.
     */
    private List<String> getDayList(int year,int month){
        String yearMonth = year+"-"+(month>9?month:"0"+month);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate(yearMonth,"yyyy-MM"));
        //获取总的天数
        int totalDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        List<String> dayList = new ArrayList<>();
        // This check reads the fields rather than the year and month parameters; every caller
        // passes those same fields, so the two agree.
        if (mSelectYear == Integer.parseInt(getSysYear()) && mSelectMonth ==getSysMonth()){
            for (int i=1;i<=getSysDay();i++){
                dayList.add((i>9?i:"0"+i)+"日");
            }

        }else {
            for (int i=1;i<=totalDay;i++){
                dayList.add((i>9?i:"0"+i)+"日");
            }
        }


        return dayList;
    }

    /**
     * Returns null when the text does not match the pattern, after printing the stack trace.
     */
    private Date getDate(String s, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }



    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {

    }


    public interface OnDateSelectedListener{
        void onDateSelected(int year, int month, int day);
    }
}
