/*
 * Shows and edits a per-weekday schedule as a 24 × 4 grid of on/off cells, backed by three 32-bit
 * ints per weekday held in an AlarmModel. Tapping a day button packs the grid of the day being
 * left back into the model with make_schedule. setWeekSelectionData then unpacks the chosen day's
 * three ints with parse_schedule into data and hands them to AlarmTimeAdapter. Grid edits return
 * through the adapter callback aclick, which recomputes the day and week toggle images and saves
 * at once. The day and week images fill or clear one day or all days by writing -1 (all 32 bits
 * set) or 0 into the model and then reloading the grid; selectDay and selectAll cache which days
 * are fully set and are recomputed after each such write.
 */
package hsl.p2pipcam.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.AlarmTimeAdapter;
import hsl.p2pipcam.bean.AlarmModel;

/**
 * Registered as the adapter's Callback so grid taps reach aclick, and as the click listener of the
 * seven day buttons and both toggle images.
 */
public class AlramTimeView extends FrameLayout  implements AlarmTimeAdapter.Callback, View.OnClickListener{
    private ListView week_list;
    private AlarmTimeAdapter adapter;
    private TextView btn_week_sun;
    private TextView btn_week_mon;
    private TextView btn_week_tue;
    private TextView btn_week_wed;
    private TextView btn_week_thu;
    private TextView btn_week_fri;
    private TextView btn_week_sat;

    private ImageView alarm_time_day_img;
    private ImageView alarm_time_week_img;
    /**
     * Set by setAlarmTimeDay: 1 when the shown grid has at least one 0 cell, 0 when every cell is
     * 1.
     */
    int flag;
    /**
     * q and h are scratch column and row indexes shared by parse_schedule and make_schedule;
     * week_day is the shown day, 0 for Sunday through 6 for Saturday, matching the button that
     * selects it.
     */
    private int q, h, week_day;
    private AlarmModel alarmModel;
    /**
     * Grid for the shown day: 24 rows of 4 cells, each 0 or 1; rows 0–7, 8–15 and 16–23 come from
     * the day's _0, _1 and _2 ints. aclick may replace this reference with the array the adapter
     * returns.
     */
    private int[][] data = new int[24][4];//原始数据
    /**
     * Scratch 8 × 4 buffer holding the 32 bits of one int, refilled by each parse_schedule call.
     */
    private int passageData[][] = new int[8][4];//解析后用到的数据
    /**
     * 1 when no day has selectDay 2, 2 when any day has 2; it is 0 only before initview computes
     * it, and setSelectionWeek does nothing while it is 0.
     */
    private int selectAll = 0;
    /**
     * Per-day state indexed like week_day: 1 when all three of the day's ints are -1, that is all
     * 96 cells set, 2 otherwise, 0 before initview fills it.
     */
    private int selectDay[] = new int[7];

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before the int cast to round: 10
     * dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }
    /**
     * Keeps the given model and edits it in place. initview must run before setWeekSelectionData,
     * because that method uses the buttons, images and adapter that initview creates; Sunday is
     * then the first day shown.
     */
    public AlramTimeView(Context context, AlarmModel model){
        super(context);
        alarmModel = model;
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_alarm_time_activity2,null);
        ll.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(ll);
        initview(context, ll);
        setWeekSelectionData(0);
        // This derives the week state from all seven days, so it matches the week image that
        // initview set.
        selectAll = setAlarmTimeWeek();
    }

    // 获取数据
    private void setWeekSelectionData(int index) {
        // Recorded first so that saveData, called on the next day switch or grid edit, packs the
        // grid into this day's ints.
        week_day = index;

        // Resets every button and the day image, so only the chosen day ends up highlighted.
        clearSelection();
        // Each block unpacks the day's three ints in order into grid rows 0–7, 8–15 and 16–23; for
        // example bit 5 of _1 lands at start 5, so row 1, column 1 of passageData, then row 9,
        // column 1 of data.
        if (index == 0) {
            parse_schedule(alarmModel.getSchedule_sun_0(), 0);
            // passageData is reused by the next parse_schedule call, so its rows are copied into
            // data before that call overwrites them.
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_sun_1(), 0);
            for (int i = 0; i < passageData.length; i++) {
                // Offsetting the target row by passageData.length (8) puts the second int in rows
                // 8–15; the third block uses 16 for rows 16–23.
                System.arraycopy(passageData[i], 0, data[i + passageData.length], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_sun_2(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length * 2], 0, passageData[i].length/*元素个数*/);
            }
            // Sunday takes the left-end background, Saturday the right-end one and the days
            // between the middle one; text turns white on the highlighted button.
            btn_week_sun.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_l));
            btn_week_sun.setTextColor(getResources().getColor(android.R.color.white));
            // A day counts as fully set only when all three ints are -1, which parse_schedule
            // turns into 32 ones each.
            if(alarmModel.getSchedule_sun_0() == -1 && alarmModel.getSchedule_sun_1()==-1 && alarmModel.getSchedule_sun_2() == -1){
                selectDay[index] = 1;
            }else{
                selectDay[index] = 2;
            }
        }

        // Same unpacking and highlight as Sunday, for Monday's ints; the blocks below repeat it
        // for Tuesday to Saturday with their own getters.
        if (index == 1) {
            parse_schedule(alarmModel.getSchedule_mon_0(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_mon_1(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_mon_2(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length * 2], 0, passageData[i].length/*元素个数*/);
            }
            btn_week_mon.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_mon.setTextColor(getResources().getColor(android.R.color.white));
            if(alarmModel.getSchedule_mon_0() == -1 && alarmModel.getSchedule_mon_1()==-1 && alarmModel.getSchedule_mon_2() == -1){
                selectDay[index] = 1;
            }else{
                selectDay[index] = 2;
            }
        }
        if (index == 2) {
            parse_schedule(alarmModel.getSchedule_tue_0(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_tue_1(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_tue_2(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length * 2], 0, passageData[i].length/*元素个数*/);
            }
            btn_week_tue.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_tue.setTextColor(getResources().getColor(android.R.color.white));
            if(alarmModel.getSchedule_tue_0() == -1 && alarmModel.getSchedule_tue_1()==-1 && alarmModel.getSchedule_tue_2() == -1){
                selectDay[index] = 1;
            }else{
                selectDay[index] = 2;
            }
        }
        if (index == 3) {
            parse_schedule(alarmModel.getSchedule_wed_0(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_wed_1(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_wed_2(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length * 2], 0, passageData[i].length/*元素个数*/);
            }
            btn_week_wed.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_wed.setTextColor(getResources().getColor(android.R.color.white));
            if(alarmModel.getSchedule_wed_0() == -1 && alarmModel.getSchedule_wed_1()==-1 && alarmModel.getSchedule_wed_2() == -1){
                selectDay[index] = 1;
            }else{
                selectDay[index] = 2;
            }
        }
        if (index == 4) {
            parse_schedule(alarmModel.getSchedule_thu_0(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_thu_1(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_thu_2(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length * 2], 0, passageData[i].length/*元素个数*/);
            }
            btn_week_thu.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_thu.setTextColor(getResources().getColor(android.R.color.white));
            if(alarmModel.getSchedule_thu_0() == -1 && alarmModel.getSchedule_thu_1()==-1 && alarmModel.getSchedule_thu_2() == -1){
                selectDay[index] = 1;
            }else{
                selectDay[index] = 2;
            }
        }
        if (index == 5) {
            parse_schedule(alarmModel.getSchedule_fri_0(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_fri_1(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_fri_2(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length * 2], 0, passageData[i].length/*元素个数*/);
            }
            btn_week_fri.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_fri.setTextColor(getResources().getColor(android.R.color.white));
            if(alarmModel.getSchedule_fri_0() == -1 && alarmModel.getSchedule_fri_1()==-1 && alarmModel.getSchedule_fri_2() == -1){
                selectDay[index] = 1;
            }else{
                selectDay[index] = 2;
            }
        }
        if (index == 6) {
            parse_schedule(alarmModel.getSchedule_sat_0(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_sat_1(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length], 0, passageData[i].length/*元素个数*/);
            }
            parse_schedule(alarmModel.getSchedule_sat_2(), 0);
            for (int i = 0; i < passageData.length; i++) {
                System.arraycopy(passageData[i], 0, data[i + passageData.length * 2], 0, passageData[i].length/*元素个数*/);
            }
            btn_week_sat.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_r));
            btn_week_sat.setTextColor(getResources().getColor(android.R.color.white));
            if(alarmModel.getSchedule_sat_0() == -1 && alarmModel.getSchedule_sat_1()==-1 && alarmModel.getSchedule_sat_2() == -1){
                selectDay[index] = 1;
            }else{
                selectDay[index] = 2;
            }
        }
        // index must be 0 to 6: any other value matches no block and indexes past selectDay here.
        // The image shows on for a fully set day and off otherwise, replacing the off image
        // clearSelection set.
        if (selectDay[index] == 2) {
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_off));
        } else if (selectDay[index] == 1) {
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_on));
        }
        // Passes the refilled grid to the adapter so the list redraws the chosen day.
        adapter.SetData(data);
    }

    /**
     * 解析数据
     */
    private int[][] parse_schedule(int table_16, int i) {
        // Only i = 0 fits passageData's 8 rows: start would be 32 for i = 1, giving row 8. Bit j
        // goes to row j / 4, column j % 4, so table_16 = 5 (binary 101) sets cells [0][0] and
        // [0][2] and clears the other 30.
        int start = (0 + i) * 32;
        for (int j = 0; j < 32; j++) {
            // start is an int, so start / 4 already truncates; Math.floor does not change the
            // result.
            h = (int) Math.floor(start / 4); // 行
            q = start % 4;// 列
            // The shift keeps the sign, but masking with 1 still reads just bit j, so a negative
            // int such as -1 yields 1 in all 32 cells.
            passageData[h][q] = (table_16 >> j) & 1;
            start++;
        }
        return passageData;
    }

    /**
     * 保存数据
     */
    private int make_schedule(int[][] data, int aa) {
        // Inverse of parse_schedule plus the row copy in setWeekSelectionData: aa picks rows aa*8
        // to aa*8+7 of data, and cell (h, q) becomes bit (h - aa*8)*4 + q. For aa = 1, data[8][0]
        // sets bit 0 and data[15][3] sets bit 31.
        int k = 0;
        int start = (0 + aa) * 32;
        for (int i = 0; i < 32; i++) {
            h = (int) Math.floor(start / 4);
            q = start % 4;
            // Only cells equal to 1 set a bit; bit 31 makes k negative, and a block of all ones
            // packs to -1, the value the fully-set checks look for.
            k |= (data[h][q] == 1 ? (1 << i) : 0);
            start++;
        }
        return k;
    }

    /**
     * Binds the views, registers this view as listener on all seven day buttons and both images,
     * and derives selectDay and selectAll from the model so the week image is right before any day
     * is shown.
     */
    private void initview(final Context context, View v) {
        week_list = (ListView) v.findViewById(R.id.week_list);
        // The adapter gets the data array at this point, before any day has been parsed into it.
        adapter = new AlarmTimeAdapter(context, data, this);
        Log.d("hx", "data = " + data);
        week_list.setAdapter(adapter);

        btn_week_sun = (TextView) v.findViewById(R.id.btn_week_sun);
        btn_week_mon = (TextView) v.findViewById(R.id.btn_week_mon);
        btn_week_tue = (TextView) v.findViewById(R.id.btn_week_tue);
        btn_week_wed = (TextView) v.findViewById(R.id.btn_week_wed);
        btn_week_thu = (TextView) v.findViewById(R.id.btn_week_thu);
        btn_week_fri = (TextView) v.findViewById(R.id.btn_week_fri);
        btn_week_sat = (TextView) v.findViewById(R.id.btn_week_sat);
        btn_week_mon.setOnClickListener(this);
        btn_week_tue.setOnClickListener(this);
        btn_week_wed.setOnClickListener(this);
        btn_week_thu.setOnClickListener(this);
        btn_week_fri.setOnClickListener(this);
        btn_week_sat.setOnClickListener(this);
        btn_week_sun.setOnClickListener(this);
        alarm_time_day_img = (ImageView) v.findViewById(R.id.alarm_time_day_img);
        alarm_time_day_img.setOnClickListener(this);
        alarm_time_week_img = (ImageView) v.findViewById(R.id.alarm_time_week_img);
        alarm_time_week_img.setOnClickListener(this);
        // 判断某一天的选中状态
        if(alarmModel.getSchedule_mon_0() == -1 && alarmModel.getSchedule_mon_1()==-1 && alarmModel.getSchedule_mon_2() == -1){
            selectDay[1] = 1;
        }else{
            selectDay[1] = 2;
        }
        if(alarmModel.getSchedule_tue_0() == -1 && alarmModel.getSchedule_tue_1()==-1 && alarmModel.getSchedule_tue_2() == -1){
            selectDay[2] = 1;
        }else{
            selectDay[2] = 2;
        }
        if(alarmModel.getSchedule_wed_0() == -1 && alarmModel.getSchedule_wed_1()==-1 && alarmModel.getSchedule_wed_2() == -1){
            selectDay[3] = 1;
        }else{
            selectDay[3] = 2;
        }
        if(alarmModel.getSchedule_thu_0() == -1 && alarmModel.getSchedule_thu_1()==-1 && alarmModel.getSchedule_thu_2() == -1){
            selectDay[4] = 1;
        }else{
            selectDay[4] = 2;
        }
        if(alarmModel.getSchedule_fri_0() == -1 && alarmModel.getSchedule_fri_1()==-1 && alarmModel.getSchedule_fri_2() == -1){
            selectDay[5] = 1;
        }else{
            selectDay[5] = 2;
        }
        if(alarmModel.getSchedule_sat_0() == -1 && alarmModel.getSchedule_sat_1()==-1 && alarmModel.getSchedule_sat_2() == -1){
            selectDay[6] = 1;
        }else{
            selectDay[6] = 2;
        }
        if(alarmModel.getSchedule_sun_0() == -1 && alarmModel.getSchedule_sun_1()==-1 && alarmModel.getSchedule_sun_2() == -1){
            selectDay[0] = 1;
        }else{
            selectDay[0] = 2;
        }
        // 判断某一周的选中状态
        selectAll = setAlarmTimeWeek();
        // selectAll is 1 or 2 here, since every selectDay entry was just set to 1 or 2.
        if (selectAll == 1) {
            alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_on));
        } else if (selectAll == 2) {
            alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_off));
        }
    }

    /**
     * Restores every day button to no background and the default text color, and sets the day
     * image to off; setWeekSelectionData re-highlights the chosen day afterwards.
     */
    private void clearSelection() {
        btn_week_sun.setBackgroundDrawable(null);
        btn_week_mon.setBackgroundDrawable(null);
        btn_week_tue.setBackgroundDrawable(null);
        btn_week_wed.setBackgroundDrawable(null);
        btn_week_thu.setBackgroundDrawable(null);
        btn_week_fri.setBackgroundDrawable(null);
        btn_week_sat.setBackgroundDrawable(null);
        btn_week_sun.setTextColor(getResources().getColor(R.color.alarm_time_week));
        btn_week_mon.setTextColor(getResources().getColor(R.color.alarm_time_week));
        btn_week_tue.setTextColor(getResources().getColor(R.color.alarm_time_week));
        btn_week_wed.setTextColor(getResources().getColor(R.color.alarm_time_week));
        btn_week_thu.setTextColor(getResources().getColor(R.color.alarm_time_week));
        btn_week_fri.setTextColor(getResources().getColor(R.color.alarm_time_week));
        btn_week_sat.setTextColor(getResources().getColor(R.color.alarm_time_week));
        alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_off));
    }

    /**
     * Dispatches on the view id exactly as onClick does, so it gives the same result when passed
     * one of the same views.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.alarm_time_day_img:
                setSelectionDay();
                break;
            case R.id.alarm_time_week_img:
                setSelectionWeek();
                break;
            // 某一天的数据
            case R.id.btn_week_sun:
                // Packs the grid into the day being left before it is overwritten with the new
                // day's bits; tapping the shown day again skips the pack and just reloads that day
                // from the model.
                if (week_day != 0) {
                    saveData();
                }
                setWeekSelectionData(0);
                break;
            case R.id.btn_week_mon:
                if (week_day != 1) {
                    saveData();
                }
                setWeekSelectionData(1);
                break;
            case R.id.btn_week_tue:
                if (week_day != 2) {
                    saveData();
                }
                setWeekSelectionData(2);
                break;
            case R.id.btn_week_wed:
                if (week_day != 3) {
                    saveData();
                }
                setWeekSelectionData(3);
                break;
            case R.id.btn_week_thu:
                if (week_day != 4) {
                    saveData();
                }
                setWeekSelectionData(4);
                break;
            case R.id.btn_week_fri:
                if (week_day != 5) {
                    saveData();
                }
                setWeekSelectionData(5);
                break;
            case R.id.btn_week_sat:
                if (week_day != 6) {
                    saveData();
                }
                setWeekSelectionData(6);
                break;
            default:
                break;
        }
    }

    /**
     * Week toggle: writes -1 or 0 into all 21 schedule ints, sets every selectDay to match, then
     * reloads the shown day so the grid and day image follow.
     */
    private void setSelectionWeek() {
        // 2 means some day is not fully set, so the tap fills every day; 1 means all are full, so
        // the tap clears every day.
        if (selectAll == 2) {
            selectAll = 1;
            alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_on));
            alarmModel.setSchedule_mon_0(-1);
            alarmModel.setSchedule_mon_1(-1);
            alarmModel.setSchedule_mon_2(-1);
            alarmModel.setSchedule_tue_0(-1);
            alarmModel.setSchedule_tue_1(-1);
            alarmModel.setSchedule_tue_2(-1);
            alarmModel.setSchedule_wed_0(-1);
            alarmModel.setSchedule_wed_1(-1);
            alarmModel.setSchedule_wed_2(-1);
            alarmModel.setSchedule_thu_0(-1);
            alarmModel.setSchedule_thu_1(-1);
            alarmModel.setSchedule_thu_2(-1);
            alarmModel.setSchedule_fri_0(-1);
            alarmModel.setSchedule_fri_1(-1);
            alarmModel.setSchedule_fri_2(-1);
            alarmModel.setSchedule_sat_0(-1);
            alarmModel.setSchedule_sat_1(-1);
            alarmModel.setSchedule_sat_2(-1);
            alarmModel.setSchedule_sun_0(-1);
            alarmModel.setSchedule_sun_1(-1);
            alarmModel.setSchedule_sun_2(-1);
            // selectDay is set directly rather than recomputed; this agrees with the model because
            // every int is now -1.
            for (int i = 0; i < selectDay.length; i++) {
                selectDay[i] = 1;
            }
            // Reload after the model writes, so the grid shows all ones and the day image turns
            // on.
            setWeekSelectionData(week_day);
        } else if (selectAll == 1) {
            // Clearing every day: 0 in all ints means every cell off and every selectDay 2.
            selectAll = 2;
            alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_off));
            alarmModel.setSchedule_mon_0(0);
            alarmModel.setSchedule_mon_1(0);
            alarmModel.setSchedule_mon_2(0);
            alarmModel.setSchedule_tue_0(0);
            alarmModel.setSchedule_tue_1(0);
            alarmModel.setSchedule_tue_2(0);
            alarmModel.setSchedule_wed_0(0);
            alarmModel.setSchedule_wed_1(0);
            alarmModel.setSchedule_wed_2(0);
            alarmModel.setSchedule_thu_0(0);
            alarmModel.setSchedule_thu_1(0);
            alarmModel.setSchedule_thu_2(0);
            alarmModel.setSchedule_fri_0(0);
            alarmModel.setSchedule_fri_1(0);
            alarmModel.setSchedule_fri_2(0);
            alarmModel.setSchedule_sat_0(0);
            alarmModel.setSchedule_sat_1(0);
            alarmModel.setSchedule_sat_2(0);
            alarmModel.setSchedule_sun_0(0);
            alarmModel.setSchedule_sun_1(0);
            alarmModel.setSchedule_sun_2(0);
            for (int i = 0; i < selectDay.length; i++) {
                selectDay[i] = 2;
            }
            // The reload shows an all-zero grid and the off day image.
            setWeekSelectionData(week_day);
        }
    }

    /**
     * Day toggle for week_day: a fully set day (1) is cleared to 0 in all three ints, a day at 2
     * is filled with -1; an entry of 0 changes nothing, but the reload and week check below still
     * run.
     */
    private void setSelectionDay() {
        // 判断选中状态
        if (selectDay[week_day] == 0) {
        } else if (selectDay[week_day] == 1) {
            // Clearing: the image and selectDay flip now, and the reload below derives the same
            // values again from the zeros just written.
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_off));
            selectDay[week_day] = 2;
            if (week_day == 0) {
                alarmModel.setSchedule_sun_0(0);
                alarmModel.setSchedule_sun_1(0);
                alarmModel.setSchedule_sun_2(0);
            } else if (week_day == 1) {
                alarmModel.setSchedule_mon_0(0);
                alarmModel.setSchedule_mon_1(0);
                alarmModel.setSchedule_mon_2(0);
            } else if (week_day == 2) {
                alarmModel.setSchedule_tue_0(0);
                alarmModel.setSchedule_tue_1(0);
                alarmModel.setSchedule_tue_2(0);
            } else if (week_day == 3) {
                alarmModel.setSchedule_wed_0(0);
                alarmModel.setSchedule_wed_1(0);
                alarmModel.setSchedule_wed_2(0);
            } else if (week_day == 4) {
                alarmModel.setSchedule_thu_0(0);
                alarmModel.setSchedule_thu_1(0);
                alarmModel.setSchedule_thu_2(0);
            } else if (week_day == 5) {
                alarmModel.setSchedule_fri_0(0);
                alarmModel.setSchedule_fri_1(0);
                alarmModel.setSchedule_fri_2(0);
            } else if (week_day == 6) {
                alarmModel.setSchedule_sat_0(0);
                alarmModel.setSchedule_sat_1(0);
                alarmModel.setSchedule_sat_2(0);
            }
        } else if (selectDay[week_day] == 2) {
            // Filling: -1 in each int becomes 32 ones, so the whole 24 × 4 grid turns on.
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_on));
            selectDay[week_day] = 1;
            if (week_day == 0) {
                alarmModel.setSchedule_sun_0(-1);
                alarmModel.setSchedule_sun_1(-1);
                alarmModel.setSchedule_sun_2(-1);
            } else if (week_day == 1) {
                alarmModel.setSchedule_mon_0(-1);
                alarmModel.setSchedule_mon_1(-1);
                alarmModel.setSchedule_mon_2(-1);
            } else if (week_day == 2) {
                alarmModel.setSchedule_tue_0(-1);
                alarmModel.setSchedule_tue_1(-1);
                alarmModel.setSchedule_tue_2(-1);
            } else if (week_day == 3) {
                alarmModel.setSchedule_wed_0(-1);
                alarmModel.setSchedule_wed_1(-1);
                alarmModel.setSchedule_wed_2(-1);
            } else if (week_day == 4) {
                alarmModel.setSchedule_thu_0(-1);
                alarmModel.setSchedule_thu_1(-1);
                alarmModel.setSchedule_thu_2(-1);
            } else if (week_day == 5) {
                alarmModel.setSchedule_fri_0(-1);
                alarmModel.setSchedule_fri_1(-1);
                alarmModel.setSchedule_fri_2(-1);
            } else if (week_day == 6) {
                alarmModel.setSchedule_sat_0(-1);
                alarmModel.setSchedule_sat_1(-1);
                alarmModel.setSchedule_sat_2(-1);
            }
        }
        // The reload pulls the written ints back into data and the adapter; then the week state is
        // recomputed, since this day may have been the only one not full, or the first one to stop
        // being full.
        setWeekSelectionData(week_day);
        selectAll = setAlarmTimeWeek();
        if (selectAll == 1) {
            alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_on));
        } else if (selectAll == 2) {
            alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_off));
        }
    }

    /**
     * Packs the adapter's grid into the three ints of week_day; the grid must still hold that
     * day's cells, which is why day switches call this before setWeekSelectionData. A week_day
     * outside 0 to 6 writes nothing.
     */
    private void saveData() {
        switch (week_day) {
            case 0:
                // getData is called once per int; each make_schedule call reads rows aa*8 to
                // aa*8+7 of the returned grid.
                alarmModel.setSchedule_sun_0(make_schedule(adapter.getData(), 0));
                alarmModel.setSchedule_sun_1(make_schedule(adapter.getData(), 1));
                alarmModel.setSchedule_sun_2(make_schedule(adapter.getData(), 2));
                break;
            case 1:
                alarmModel.setSchedule_mon_0(make_schedule(adapter.getData(), 0));
                alarmModel.setSchedule_mon_1(make_schedule(adapter.getData(), 1));
                alarmModel.setSchedule_mon_2(make_schedule(adapter.getData(), 2));
                break;
            case 2:
                alarmModel.setSchedule_tue_0(make_schedule(adapter.getData(), 0));
                alarmModel.setSchedule_tue_1(make_schedule(adapter.getData(), 1));
                alarmModel.setSchedule_tue_2(make_schedule(adapter.getData(), 2));
                break;
            case 3:
                alarmModel.setSchedule_wed_0(make_schedule(adapter.getData(), 0));
                alarmModel.setSchedule_wed_1(make_schedule(adapter.getData(), 1));
                alarmModel.setSchedule_wed_2(make_schedule(adapter.getData(), 2));
                break;
            case 4:
                alarmModel.setSchedule_thu_0(make_schedule(adapter.getData(), 0));
                alarmModel.setSchedule_thu_1(make_schedule(adapter.getData(), 1));
                alarmModel.setSchedule_thu_2(make_schedule(adapter.getData(), 2));
                break;
            case 5:
                alarmModel.setSchedule_fri_0(make_schedule(adapter.getData(), 0));
                alarmModel.setSchedule_fri_1(make_schedule(adapter.getData(), 1));
                alarmModel.setSchedule_fri_2(make_schedule(adapter.getData(), 2));
                break;
            case 6:
                alarmModel.setSchedule_sat_0(make_schedule(adapter.getData(), 0));
                alarmModel.setSchedule_sat_1(make_schedule(adapter.getData(), 1));
                alarmModel.setSchedule_sat_2(make_schedule(adapter.getData(), 2));
                break;
            default:
                break;
        }
    }

    /*** 调用接口 */
    @Override
    public void aclick(View v) {
        // 当一周中的某一天全部选中时，“重复”按钮为开；当一周中的某一天未全部选中时，“重复”按钮为关。
        data = adapter.getData();
        // Runs after a grid edit reported by the adapter: takes the adapter's grid, derives the
        // day state from whether any cell is 0, then the week state, and saves at once so the
        // model matches the grid before a toggle reloads from it.
        setAlarmTimeDay();
        // Any 0 cell makes the day not fully set: image off, selectDay 2. With no 0 cell, saveData
        // below packs each block to -1, matching selectDay 1.
        if (flag == 1) {
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_off));
            selectDay[week_day] = 2;
        } else if (flag == 0) {
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_on));
            selectDay[week_day] = 1;
        }
        // 判断一周的按钮选中状态
        selectAll = setAlarmTimeWeek();
        // The week image follows the recomputed state the same way as in initview.
        if (selectAll == 1) {
            alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_on));
        } else if (selectAll == 2) {
            alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_off));
        }
        // Writes the edited grid into the shown day's ints.
        saveData();
    }

    /** 判断当天是否存在未选中的时间段 */
    private void setAlarmTimeDay() {
        // flag starts at 0 and becomes 1 at the first 0 cell; the break leaves only the inner
        // loop, but flag never returns to 0 once set.
        flag = 0;
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                if (data[i][j] == 0) {
                    flag = 1;
                    break;
                }
            }
        }
    }

    // 选中一周
    private int setAlarmTimeWeek() {
        // Returns 2 as soon as any day has selectDay 2, else 1, so entries still at 0 count like
        // 1. Example: only Wednesday at 2 gives 2; all seven at 1 gives 1.
        int time;
        for (int i = 0; i < selectDay.length; i++) {
            if (selectDay[i] == 2) {
                time = 2;
                return time;
            }
        }
        time = 1;
        return time;
    }

    /**
     * Day buttons pack the current grid before switching; the two images toggle the shown day or
     * the whole week. Ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_time_day_img:
                setSelectionDay();
                break;
            case R.id.alarm_time_week_img:
                setSelectionWeek();
                break;
            // 某一天的数据
            case R.id.btn_week_sun:
                if (week_day != 0) {
                    saveData();
                }
                setWeekSelectionData(0);
                break;
            case R.id.btn_week_mon:
                if (week_day != 1) {
                    saveData();
                }
                setWeekSelectionData(1);
                break;
            case R.id.btn_week_tue:
                if (week_day != 2) {
                    saveData();
                }
                setWeekSelectionData(2);
                break;
            case R.id.btn_week_wed:
                if (week_day != 3) {
                    saveData();
                }
                setWeekSelectionData(3);
                break;
            case R.id.btn_week_thu:
                if (week_day != 4) {
                    saveData();
                }
                setWeekSelectionData(4);
                break;
            case R.id.btn_week_fri:
                if (week_day != 5) {
                    saveData();
                }
                setWeekSelectionData(5);
                break;
            case R.id.btn_week_sat:
                if (week_day != 6) {
                    saveData();
                }
                setWeekSelectionData(6);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the same model this view writes into, so it carries every saved grid edit and toggle
     * change.
     */
    public AlarmModel getAlarmModel() {
        return alarmModel;
    }

    /**
     * Only swaps the reference: data, selectDay and selectAll are not re-derived, so the grid
     * keeps the old model's cells until a day is selected, and the next saveData writes those
     * cells into the new model.
     */
    public void setAlarmModel(AlarmModel alarmModel) {
        this.alarmModel = alarmModel;
    }
}
