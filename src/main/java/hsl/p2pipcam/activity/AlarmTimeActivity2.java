/*
 * Lets the user edit a weekly alarm schedule, one day at a time, in an AlarmModel that arrives
 * through the starting intent. Each day is stored as three 32-bit ints whose 96 bits map onto a
 * 24-by-4 grid shown by AlarmTimeAdapter. parse_schedule unpacks one int into passageData,
 * setWeekSelectionData copies the three unpacked blocks into data, and make_schedule packs grid
 * rows back into ints when saveData runs. saveData must run before week_day changes, because it
 * writes into the fields of whichever day week_day names. selectDay and selectAll record whether
 * each day and the whole week are fully on (1) or not (2), and they drive the two toggle images.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.AlarmTimeAdapter;
import hsl.p2pipcam.bean.AlarmModel;

/**
 * Implements AlarmTimeAdapter.Callback so the adapter can report back through aclick.
 */
public class AlarmTimeActivity2 extends BaseActivity implements AlarmTimeAdapter.Callback {
    private ListView week_list;
    private AlarmTimeAdapter adapter;
    /**
     * Grid of 24 rows by 4 columns, one cell per bit of a day's three schedule ints: rows 0-7 hold
     * the _0 int, rows 8-15 the _1 int and rows 16-23 the _2 int, with 1 for a set bit and 0 for a
     * clear one.
     */
    private int[][] data = new int[24][4];
    /**
     * Scratch block of 32 cells that parse_schedule fills from one int; setWeekSelectionData then
     * copies it into one 8-row band of data.
     */
    private int[][] passageData = new int[8][4];
    /**
     * Scratch position shared by parse_schedule and make_schedule; each call overwrites it, and no
     * other method reads it.
     */
    private int rowIndex;//row索引
    private int columnIndex;//列索引
    private TextView btn_week_sun, btn_week_mon, btn_week_tue, btn_week_wed, btn_week_thu, btn_week_fri, btn_week_sat;
    private ImageView alarm_time_day_img,alarm_time_week_img;
    /**
     * 0 is Sunday through 6 Saturday, matching the button order in click; saveData writes the grid
     * into the day this names.
     */
    private int week_day;//当前星期索引
	private AlarmModel alarmModel;
	/**
	 * Written by setAlarmTimeDay and read right after by aclick: 1 when the grid has any 0 cell, 0
	 * when every cell is nonzero.
	 */
	int flag = 0;
	/**
	 * 1 when no day in selectDay is 2, otherwise 2; setSelectionWeek sets it directly, and the
	 * single-day paths recompute it through setAlarmTimeWeek.
	 */
	private int selectAll = 0;//全选标志
	/**
	 * Indexed like week_day: 1 when all three of that day's ints are -1, meaning every bit is set,
	 * 2 otherwise; it stays 0 only until initview fills it.
	 */
	private int selectDay[]=new int[7];//每天开启标志
    /**
     * Order matters: alarmModel must be read before initview, which reads its fields, and initview
     * must create the views and adapter before setWeekSelectionData(0) uses them to show Sunday.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_time_activity2);
        // The model comes from the intent under the key "alarmModel", and later code dereferences
        // it with no null check, so the caller must supply it.
        alarmModel = (AlarmModel) getIntent().getSerializableExtra("alarmModel");
        initview();
        setWeekSelectionData(0);
    }

    /**
     * Shows day i: it sets week_day, restyles the buttons, unpacks the day's three ints into data,
     * recomputes selectDay[i] from the model and hands the grid to the adapter. Because it reads
     * the model and not the grid, callers must run saveData first if they want to keep grid edits.
     */
    private void setWeekSelectionData(int i) {
        week_day = i;
        clearSelection();

        if (i == 0) {
            // Each parse fills passageData with 32 cells, and copying its row j into data[j + 8k]
            // places the k-th int in rows 8k to 8k+7; for example, bit 5 of the _1 int goes to
            // passageData[1][1] and then to data[9][1].
            parse_schedule(alarmModel.getSchedule_sun_0(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_sun_1(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_sun_2(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length * 2], 0, passageData[j].length);
            }
            btn_week_sun.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_l));
            btn_week_sun.setTextColor(getResources().getColor(android.R.color.white));
            // -1 has all 32 bits set, so the day counts as fully on (1) only when all 96 cells are
            // set; a single clear bit in any of the three ints makes it 2.
            if (alarmModel.getSchedule_sun_0() == -1 && alarmModel.getSchedule_sun_1() == -1 && alarmModel.getSchedule_sun_2() == -1) {
                selectDay[i] = 1;
            } else {
                selectDay[i] = 2;
            }
        }
        if (i == 1) {
            parse_schedule(alarmModel.getSchedule_mon_0(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_mon_1(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_mon_2(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length * 2], 0, passageData[j].length);
            }
            btn_week_mon.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_mon.setTextColor(getResources().getColor(android.R.color.white));
            if (alarmModel.getSchedule_mon_0() == -1 && alarmModel.getSchedule_mon_1() == -1 && alarmModel.getSchedule_mon_2() == -1) {
                selectDay[i] = 1;
            } else {
                selectDay[i] = 2;
            }
        }
        if (i == 2) {
            parse_schedule(alarmModel.getSchedule_tue_0(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_tue_1(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_tue_2(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length * 2], 0, passageData[j].length);
            }
            btn_week_tue.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_tue.setTextColor(getResources().getColor(android.R.color.white));
            if (alarmModel.getSchedule_tue_0() == -1 && alarmModel.getSchedule_tue_1() == -1 && alarmModel.getSchedule_tue_2() == -1) {
                selectDay[i] = 1;
            } else {
                selectDay[i] = 2;
            }
        }
        if (i == 3) {
            parse_schedule(alarmModel.getSchedule_wed_0(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_wed_1(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_wed_2(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length * 2], 0, passageData[j].length);
            }
            btn_week_wed.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_wed.setTextColor(getResources().getColor(android.R.color.white));
            if (alarmModel.getSchedule_wed_0() == -1 && alarmModel.getSchedule_wed_1() == -1 && alarmModel.getSchedule_wed_2() == -1) {
                selectDay[i] = 1;
            } else {
                selectDay[i] = 2;
            }
        }
        if (i == 4) {
            parse_schedule(alarmModel.getSchedule_thu_0(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_thu_1(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_thu_2(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length * 2], 0, passageData[j].length);
            }
            btn_week_thu.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_thu.setTextColor(getResources().getColor(android.R.color.white));
            if (alarmModel.getSchedule_thu_0() == -1 && alarmModel.getSchedule_thu_1() == -1 && alarmModel.getSchedule_thu_2() == -1) {
                selectDay[i] = 1;
            } else {
                selectDay[i] = 2;
            }
        }
        if (i == 5) {
            parse_schedule(alarmModel.getSchedule_fri_0(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_fri_1(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_fri_2(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length * 2], 0, passageData[j].length);
            }
            btn_week_fri.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_m));
            btn_week_fri.setTextColor(getResources().getColor(android.R.color.white));
            if (alarmModel.getSchedule_fri_0() == -1 && alarmModel.getSchedule_fri_1() == -1 && alarmModel.getSchedule_fri_2() == -1) {
                selectDay[i] = 1;
            } else {
                selectDay[i] = 2;
            }
        }
        if (i == 6) {
            parse_schedule(alarmModel.getSchedule_sat_0(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_sat_1(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length], 0, passageData[j].length);
            }
            parse_schedule(alarmModel.getSchedule_sat_2(), 0);
            for (int j = 0; j < passageData.length; j++) {
                System.arraycopy(passageData[j], 0, data[j + passageData.length * 2], 0, passageData[j].length);
            }
            btn_week_sat.setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_time_bg_r));
            btn_week_sat.setTextColor(getResources().getColor(android.R.color.white));
            if (alarmModel.getSchedule_sat_0() == -1 && alarmModel.getSchedule_sat_1() == -1 && alarmModel.getSchedule_sat_2() == -1) {
                selectDay[i] = 1;
            } else {
                selectDay[i] = 2;
            }
        }
        // Every branch above assigns selectDay[i] for i from 0 to 6, so it is 1 or 2 here;
        // clearSelection already set the off image, so only the 1 case changes what is shown.
        if(selectDay[i] == 2){
	        alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_off));
        }else if(selectDay[i] == 1){
	        alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_on));
		}
        // The adapter gets the grid only after all three bands have been copied, so it never sees
        // a half-updated day.
        adapter.SetData(data);
    }

    /**
     * 解析星期对应的32位时间段数据，1打开，0关闭
     *
     * @param schedule 32为数字
     * @param flag     解析后passageData[][]的开头数字，当前为0
     * @return 返回passageData[][]数组，0代表时间断关闭，1代表时间段开启
     */
    private int[][] parse_schedule(int schedule, int flag) {
        // Bit i goes to passageData[i / 4][i % 4], lowest bit first; for example, schedule 6
        // (binary 110) gives row 0 as {0, 1, 1, 0} with every other cell 0. With flag 0, count
        // runs from 0 to 31 and covers exactly the 8 rows of passageData.
        int count = flag * 32;
        for (int i = 0; i < 32; i++) {
            // count / 4 is already integer division, so the floor leaves the value unchanged.
            rowIndex = (int) Math.floor(count / 4);
            columnIndex = count % 4;
            //先算出移位值先>>多少由i控制，控制d
            int d = schedule >> i;
            // Masking with 1 keeps only bit i, so the sign bits that >> copies in for a negative
            // schedule such as -1 do not matter; -1 therefore gives 1 in all 32 cells.
            int a1 = d & 1;
            passageData[rowIndex][columnIndex] = a1;
            count++;
        }
        return passageData;
    }

    /**
     * 解析选定状态到32位时间段数据
     *
     * @param arrayGroup 选定状态数组
     * @param flag       时间段索引，0、1或2
     * @return 32位时间段数据
     */
    private int make_schedule(int[][] arrayGroup, int flag) {
        // Does the reverse of parse_schedule on one band of the grid: flag k reads rows 8k to
        // 8k+7, and cell (row, col) sets bit (row - 8k) * 4 + col. Only cells equal to 1 set bits.
        // A band of all 1 cells yields -1 because 1 << 31 sets the sign bit, and a band of zeros
        // yields 0.
        int schedule = 0;
        int count = flag * 32;
        for (int i = 0; i < 32; i++) {
            rowIndex = (int) Math.floor(count / 4);
            columnIndex = count % 4;
            //选中则置第i位
            int a1 = arrayGroup[rowIndex][columnIndex] == 1 ? (1 << i) : 0;
            schedule |= a1;
            count++;

        }
        return schedule;
    }

    /**
     * Creates the header, list, adapter and view references, then sets selectDay for all seven
     * days from the model, so the week image reflects the whole week and not only the day shown
     * first. It must run before clearSelection or setWeekSelectionData, both of which use these
     * views.
     */
    private void initview() {
        initHeaderView();
        setTitleText(getResources().getString(R.string.alerm_time_setting));
        setBackText(getResources().getString(R.string.back));
        week_list = (ListView) findViewById(R.id.week_list);
        // The adapter receives the same data array that setWeekSelectionData later fills in place,
        // together with this activity as its callback.
        adapter = new AlarmTimeAdapter(this, data, this);
        week_list.setAdapter(adapter);
        btn_week_sun = (TextView) findViewById(R.id.btn_week_sun);
        btn_week_mon = (TextView) findViewById(R.id.btn_week_mon);
        btn_week_tue = (TextView) findViewById(R.id.btn_week_tue);
        btn_week_wed = (TextView) findViewById(R.id.btn_week_wed);
        btn_week_thu = (TextView) findViewById(R.id.btn_week_thu);
        btn_week_fri = (TextView) findViewById(R.id.btn_week_fri);
        btn_week_sat = (TextView) findViewById(R.id.btn_week_sat);
        alarm_time_day_img = (ImageView) findViewById(R.id.alarm_time_day_img);
        alarm_time_week_img = (ImageView) findViewById(R.id.alarm_time_week_img);
        if (alarmModel.getSchedule_mon_0() == -1 && alarmModel.getSchedule_mon_1() == -1 && alarmModel.getSchedule_mon_2() == -1) {
            selectDay[1] = 1;
        } else {
            selectDay[1] = 2;
        }
        if (alarmModel.getSchedule_tue_0() == -1 && alarmModel.getSchedule_tue_1() == -1 && alarmModel.getSchedule_tue_2() == -1) {
            selectDay[2] = 1;
        } else {
            selectDay[2] = 2;
        }
        if (alarmModel.getSchedule_wed_0() == -1 && alarmModel.getSchedule_wed_1() == -1 && alarmModel.getSchedule_wed_2() == -1) {
            selectDay[3] = 1;
        } else {
            selectDay[3] = 2;
        }
        if (alarmModel.getSchedule_thu_0() == -1 && alarmModel.getSchedule_thu_1() == -1 && alarmModel.getSchedule_thu_2() == -1) {
            selectDay[4] = 1;
        } else {
            selectDay[4] = 2;
        }
        if (alarmModel.getSchedule_fri_0() == -1 && alarmModel.getSchedule_fri_1() == -1 && alarmModel.getSchedule_fri_2() == -1) {
            selectDay[5] = 1;
        } else {
            selectDay[5] = 2;
        }
        if (alarmModel.getSchedule_sat_0() == -1 && alarmModel.getSchedule_sat_1() == -1 && alarmModel.getSchedule_sat_2() == -1) {
            selectDay[6] = 1;
        } else {
            selectDay[6] = 2;
        }
        if (alarmModel.getSchedule_sun_0() == -1 && alarmModel.getSchedule_sun_1() == -1 && alarmModel.getSchedule_sun_2() == -1) {
            selectDay[0] = 1;
        } else {
            selectDay[0] = 2;
        }
        // setAlarmTimeWeek returns only 1 or 2, so selectAll leaves 0 here and setSelectionWeek
        // always has a branch to take.
        selectAll = setAlarmTimeWeek();
		if(selectAll == 1){
			alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_on));
		}else if(selectAll == 2){
			alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_off));
		}
    }

    /**
     * Returns every day button to the unselected background and text colour and sets the day image
     * to off; setWeekSelectionData then restyles the chosen day and sets the day image from
     * selectDay.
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
     * Overrides BaseActivity.function: it saves the shown day's grid into the model, returns the
     * model under "alarmModel" with RESULT_OK, and closes the screen.
     */
    @Override
    protected void function() {
        super.function();
        // Without this save, edits made to the shown day since the last day switch would not reach
        // the returned model.
        saveData();
        Intent intent1 = new Intent();
        intent1.setClass(this, SettingAlarmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmModel",alarmModel);
        intent1.putExtras(bundle);
        // The result is set before finish so that the caller receives the edited model.
        setResult(Activity.RESULT_OK,intent1);
        finish();
    }

    /**
     * Dispatches by view id for the seven day buttons and the two toggle images; any other id does
     * nothing.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_week_sun:
                // Save before the switch, because saveData writes the grid into the fields of
                // week_day, which still names the day shown. Clicking that same day keeps its edits.
                saveData();
                setWeekSelectionData(0);
                break;
            case R.id.btn_week_mon:
                saveData();
                setWeekSelectionData(1);
                break;
            case R.id.btn_week_tue:
                saveData();
                setWeekSelectionData(2);
                break;
            case R.id.btn_week_wed:
                saveData();
                setWeekSelectionData(3);
                break;
            case R.id.btn_week_thu:
                saveData();
                setWeekSelectionData(4);
                break;
            case R.id.btn_week_fri:
                saveData();
                setWeekSelectionData(5);
                break;
            case R.id.btn_week_sat:
                saveData();
                setWeekSelectionData(6);
                break;
            case R.id.alarm_time_day_img:
                setSelectionDay();
                break;
            case R.id.alarm_time_week_img:
				setSelectionWeek();
                break;
        }
    }
    /**
     * 全选或全不选按钮监听事件
     */
    private void setSelectionWeek(){
		// Flips the whole week. From 2 it sets all 21 schedule ints to -1 and every selectDay to
		// 1; from 1 it sets them all to 0 and every selectDay to 2. It does not call saveData, so
		// the reload replaces any grid edits on the shown day with the new model values.
		if(selectAll == 2){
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
			for(int i=0;i<selectDay.length;i++){
				selectDay[i]=1;
			}
			// The reload makes the grid, the button highlight and the day image match the model
			// values just written.
			setWeekSelectionData(week_day);
		}else if(selectAll == 1){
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
			for(int i=0;i<selectDay.length;i++){
				selectDay[i]=2;
			}
			setWeekSelectionData(week_day);
		}
    }
    /**
     * 当天全选或全不选按钮监听事件
     */
    private void setSelectionDay(){
        // Flips only the day that week_day names: a day at 1 gets all three ints set to 0, and a
        // day at 2 gets all three set to -1. Because one day can change the whole week, selectAll
        // and the week image are recomputed too; for example, if every day is 1, turning Tuesday
        // off makes selectAll 2.
        if(selectDay[week_day] == 1){
            // setWeekSelectionData below sets this image again from the new selectDay value, so
            // the image ends up matching the model.
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_off));
	        selectDay[week_day] = 2;
			if(week_day == 0){
				alarmModel.setSchedule_sun_0(0);
				alarmModel.setSchedule_sun_1(0);
				alarmModel.setSchedule_sun_2(0);
			}else if(week_day == 1){
				alarmModel.setSchedule_mon_0(0);
				alarmModel.setSchedule_mon_1(0);
				alarmModel.setSchedule_mon_2(0);
			}else if(week_day == 2){
				alarmModel.setSchedule_tue_0(0);
				alarmModel.setSchedule_tue_1(0);
				alarmModel.setSchedule_tue_2(0);
			}else if(week_day == 3){
				alarmModel.setSchedule_wed_0(0);
				alarmModel.setSchedule_wed_1(0);
				alarmModel.setSchedule_wed_2(0);
			}else if(week_day == 4){
				alarmModel.setSchedule_thu_0(0);
				alarmModel.setSchedule_thu_1(0);
				alarmModel.setSchedule_thu_2(0);
			}else if(week_day == 5){
				alarmModel.setSchedule_fri_0(0);
				alarmModel.setSchedule_fri_1(0);
				alarmModel.setSchedule_fri_2(0);
			}else if(week_day == 6){
				alarmModel.setSchedule_sat_0(0);
				alarmModel.setSchedule_sat_1(0);
				alarmModel.setSchedule_sat_2(0);
			}
        }else if(selectDay[week_day] == 2){
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_on));
	        selectDay[week_day] = 1;
			if(week_day == 0){
				alarmModel.setSchedule_sun_0(-1);
				alarmModel.setSchedule_sun_1(-1);
				alarmModel.setSchedule_sun_2(-1);
			}else if(week_day == 1){
				alarmModel.setSchedule_mon_0(-1);
				alarmModel.setSchedule_mon_1(-1);
				alarmModel.setSchedule_mon_2(-1);
			}else if(week_day == 2){
				alarmModel.setSchedule_tue_0(-1);
				alarmModel.setSchedule_tue_1(-1);
				alarmModel.setSchedule_tue_2(-1);
			}else if(week_day == 3){
				alarmModel.setSchedule_wed_0(-1);
				alarmModel.setSchedule_wed_1(-1);
				alarmModel.setSchedule_wed_2(-1);
			}else if(week_day == 4){
				alarmModel.setSchedule_thu_0(-1);
				alarmModel.setSchedule_thu_1(-1);
				alarmModel.setSchedule_thu_2(-1);
			}else if(week_day == 5){
				alarmModel.setSchedule_fri_0(-1);
				alarmModel.setSchedule_fri_1(-1);
				alarmModel.setSchedule_fri_2(-1);
			}else if(week_day == 6){
				alarmModel.setSchedule_sat_0(-1);
				alarmModel.setSchedule_sat_1(-1);
				alarmModel.setSchedule_sat_2(-1);
			}
        }
        setWeekSelectionData(week_day);
		selectAll = setAlarmTimeWeek();
		if(selectAll == 1){
			alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_on));
		}else if(selectAll == 2){
			alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_off));
		}
    }

    /**
     * Packs the adapter's grid into the three ints of the day that week_day names, using bands 0,
     * 1 and 2 in turn. It must run while week_day still names the day the grid shows; otherwise
     * the grid is written into another day's fields.
     */
    private void saveData() {

        switch (week_day) {
            case 0:
                alarmModel.setSchedule_sun_0(make_schedule(adapter.getData(),0));
                alarmModel.setSchedule_sun_1(make_schedule(adapter.getData(),1));
                alarmModel.setSchedule_sun_2(make_schedule(adapter.getData(),2));
                break;
            case 1:
                alarmModel.setSchedule_mon_0(make_schedule(adapter.getData(),0));
                alarmModel.setSchedule_mon_1(make_schedule(adapter.getData(),1));
                alarmModel.setSchedule_mon_2(make_schedule(adapter.getData(),2));
                break;
            case 2:
                alarmModel.setSchedule_tue_0(make_schedule(adapter.getData(),0));
                alarmModel.setSchedule_tue_1(make_schedule(adapter.getData(),1));
                alarmModel.setSchedule_tue_2(make_schedule(adapter.getData(),2));
                break;
            case 3:
                alarmModel.setSchedule_wed_0(make_schedule(adapter.getData(),0));
                alarmModel.setSchedule_wed_1(make_schedule(adapter.getData(),1));
                alarmModel.setSchedule_wed_2(make_schedule(adapter.getData(),2));
                break;
            case 4:
                alarmModel.setSchedule_thu_0(make_schedule(adapter.getData(),0));
                alarmModel.setSchedule_thu_1(make_schedule(adapter.getData(),1));
                alarmModel.setSchedule_thu_2(make_schedule(adapter.getData(),2));
                break;
            case 5:
                alarmModel.setSchedule_fri_0(make_schedule(adapter.getData(),0));
                alarmModel.setSchedule_fri_1(make_schedule(adapter.getData(),1));
                alarmModel.setSchedule_fri_2(make_schedule(adapter.getData(),2));
                break;
            case 6:
                alarmModel.setSchedule_sat_0(make_schedule(adapter.getData(),0));
                alarmModel.setSchedule_sat_1(make_schedule(adapter.getData(),1));
                alarmModel.setSchedule_sat_2(make_schedule(adapter.getData(),2));
                break;
        }


    }

    /**
     * Callback from AlarmTimeAdapter: it checks the grid itself to see whether the shown day is
     * fully on, updates selectDay and the day image, and then updates the week state. It does not
     * write the model; that happens in saveData on the next day switch or in function.
     */
    @Override
    public void aclick(View v) {
	    // data is replaced with the adapter's grid so that setAlarmTimeDay checks the adapter's
	    // current cells.
	    data = adapter.getData();
	    setAlarmTimeDay();
	    // flag 1 means at least one cell is 0, so the day is marked 2; flag 0 means every cell is
	    // set, so it is marked 1.
	    if(flag==1){
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_off));
            selectDay[week_day] = 2;
	    }else if(flag==0){
            alarm_time_day_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_day_on));
	        selectDay[week_day] = 1;
	    }
	    selectAll = setAlarmTimeWeek();
		if(selectAll == 1){
			alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_on));
		}else if(selectAll == 2){
			alarm_time_week_img.setImageDrawable(getResources().getDrawable(R.drawable.alarm_time_week_off));
		}
    }
	/**
	 * Sets flag to 1 if any cell of data is 0, otherwise 0. The break leaves only the inner loop,
	 * so later rows are still scanned, but once flag is 1 it stays 1. An empty grid leaves flag at
	 * 0.
	 */
	private void setAlarmTimeDay(){
		flag = 0;
		for(int i=0; i<data.length; i++){
			for(int j=0; j<data[i].length; j++){
				if(data[i][j] == 0){
					flag = 1;
					break;
				}
			}
		}
	}
	/**
	 * Returns 2 as soon as any day is 2, otherwise 1, so a day still at 0 counts as on; for
	 * example, {1, 1, 2, 1, 1, 1, 1} returns 2 at index 2.
	 */
	private int setAlarmTimeWeek(){
		for(int i=0; i<selectDay.length; i++){
			if(selectDay[i] == 2){
				return 2;
			}
		}
		return 1;
	}
}
