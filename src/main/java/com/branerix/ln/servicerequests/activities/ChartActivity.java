/*
 * Builds a pie chart of service orders grouped by the status of each order's first activity line.
 * onCreate calls DataCount to tally per-status counts and a total into instance fields, then
 * PlotData turns the seven counts into coloured slices, and the rest of onCreate styles the chart
 * and puts the total in its centre. A grid fed from the status list in ApplicationProperties
 * stands in for the chart's built-in legend, which PlotData switches off. Because the counts live
 * in fields, DataCount has to run before PlotData and before the centre text is built.
 */
package com.branerix.ln.servicerequests.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.branerix.ln.servicerequests.AnalyticsService;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.adapters.ChartStatusesAdapter;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChartActivity extends BaseActivity {

    PieChart m_pieChart;

    TextView m_released;
    TextView m_free;
    TextView m_planned;
    TextView m_costed;
    TextView m_completed;
    TextView m_canceled;
    TextView m_closed;

    /**
     * Per-status tallies filled only by DataCount; they start at zero and are only ever
     * incremented, never reset, so each call to DataCount adds on top of earlier results.
     */
    private int m_releasedCount = 0;
    private int m_freeCount = 0;
    private int m_plannedCount = 0;
    private int m_costedCount = 0;
    private int m_completedCount = 0;
    private int m_canceledCount = 0;
    private int m_closedCount = 0;

    private int[] yData = null;
    private String[] xData = null;
    /**
     * Sum of the seven status tallies; orders whose first line has some other status, or none, are
     * not counted, so it can be smaller than the number of service orders.
     */
    private int m_totalCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        if(SharedValues.getInstance(this).isDebugEnabled()){
            showLogLayout(null);
        } else {
            SharedValues.getInstance(this).setDebugEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        Utils.trackLogThread("Chart Activity Created");
        AnalyticsService.getInstance().trackPage(AnalyticsService.CHARTS_PAGE, getLifecycle());
        // getSupportActionBar returns null when the theme has no action bar; the catch lets the
        // chart still be built, just without title or up button.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.chartView));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        m_pieChart = findViewById(R.id.chartActivity_pieChart_dataChart);
        // Slices hold raw order counts rather than percentages, which is what ValueFormatter
        // expects when it prints whole numbers.
        m_pieChart.setUsePercentValues(false);
        // Order matters: PlotData and the centre text below both read the fields DataCount fills.
        DataCount();
        PlotData();
        // SETTING THE COLOR OF THE TEXT IN THE
        // CENTER OF THE CHART
        m_pieChart.setCenterTextColor(getResources().getColor(R.color.colorText));
        // SETTING THE COLOR OF THE HOLE IN THE MIDDLE OF
        // PIE CHART
        m_pieChart.setHoleColor(getResources().getColor(R.color.backGroundColor));
        // SETTING THE CENTER TEXT IN THE
        // CENTER OF CHART
        //SHOWING TOTAL SERVICE REQUESTS AS A TEXT IN PIE CHART CENTER
        m_pieChart.setCenterText(getString(R.string.total) + " " + m_totalCount + " " + getString(R.string.requests));
        // SETTING SIZE OF CENTER TEXT
        m_pieChart.setCenterTextSize(17f);
        // IS USED TO ENABLE OR DISABLED
        // HOLE IN THE MIDDLE OF PIECHART
        // TRUE FOR VISIBLE, FALSE FOR INVISIBLE
        m_pieChart.setDrawHoleEnabled(true);

        // SETTING RADIUS OF THE HOLE
        m_pieChart.setHoleRadius(62f);
        // IS USED FOR SETTING THE TRANSPARENT CIRCLE AROUND HOLE
        // OF PIE CHART
        m_pieChart.setTransparentCircleRadius(10f);
        m_pieChart.setRotationAngle(0);
        // IS USED TO ENABLED OR DISABLED ROTATION OF CHART
        m_pieChart.setRotationEnabled(false);
        // USED TO SET WHETHER CHART SHOWS
        // VALUE IN % OR NOR
        m_pieChart.setUsePercentValues(false);
        m_pieChart.setDescription(null);

        Utils.trackLogThread("total requests for chart:  "+ m_totalCount);

        GridView customLegendGridView = findViewById(R.id.chart_custom_legend);
        // This grid acts as the legend because PlotData disables the chart's own one.
        ChartStatusesAdapter chartStatusesAdapter = new ChartStatusesAdapter(ChartActivity.this, ApplicationProperties.getInstance(ChartActivity.this).getStatuses());
        customLegendGridView.setAdapter(chartStatusesAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked:home");
            finish();
        }
        // True is returned for every item, so items other than home are reported as handled
        // without doing anything.
        return true;
    }

    /**
     * Looks only at the first activity line of each order and matches its status exactly and
     * case-sensitively against seven lowercase names. Example: first-line statuses "released",
     * "closed", "Released" and "pending" give releasedCount 1, closedCount 1 and totalCount 2,
     * since the last two match nothing.
     */
    public void DataCount() {
        List<ServiceOrder> serviceOrdersList = ApplicationProperties.getInstance(this).getServiceOrders();
        for (ServiceOrder serviceOrder : serviceOrdersList) {
            // Skips orders with null or empty activity lines, and TextUtils.isEmpty also rejects a
            // null or "" status, so the equals calls below never see null.
            if (serviceOrder.getActivityLines() != null && serviceOrder.getActivityLines().size()>0 && !TextUtils.isEmpty(serviceOrder.getActivityLines().get(0).getStatus())) {
                // These are separate ifs, but a status can equal at most one literal, so each
                // order raises the total by at most one.
                if (serviceOrder.getActivityLines().get(0).getStatus().equals("released")) {
                    m_releasedCount = m_releasedCount + 1;
                    m_totalCount = m_totalCount + 1;
                }
                if (serviceOrder.getActivityLines().get(0).getStatus().equals("free")) {
                    m_freeCount = m_freeCount + 1;
                    m_totalCount = m_totalCount + 1;
                }
                if (serviceOrder.getActivityLines().get(0).getStatus().equals("planned")) {
                    m_plannedCount = m_plannedCount + 1;
                    m_totalCount = m_totalCount + 1;
                }
                if (serviceOrder.getActivityLines().get(0).getStatus().equals("costed")) {
                    m_costedCount = m_costedCount + 1;
                    m_totalCount = m_totalCount + 1;
                }
                if (serviceOrder.getActivityLines().get(0).getStatus().equals("completed")) {
                    m_completedCount = m_completedCount + 1;
                    m_totalCount = m_totalCount + 1;
                }
                if (serviceOrder.getActivityLines().get(0).getStatus().equals("canceled")) {
                    m_canceledCount = m_canceledCount + 1;
                    m_totalCount = m_totalCount + 1;
                }
                if (serviceOrder.getActivityLines().get(0).getStatus().equals("closed")) {
                    m_closedCount = m_closedCount + 1;
                    m_totalCount = m_totalCount + 1;
                }
            }
        }
    }

    /**
     * Produces one entry per count in the fixed order released, free, planned, costed, completed,
     * canceled, closed; i gives each entry its index 0 to 6 as the second constructor argument.
     */
    public void PlotData() {
        int counts[] = {m_releasedCount, m_freeCount, m_plannedCount, m_costedCount, m_completedCount, m_canceledCount, m_closedCount};
        int i = 0;
        String[] labels = {"Released", "Free", "Planned", "Costed", "Completed", "Canceled", "Closed"};

        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        for (int count : counts) {
            yValues.add(new PieEntry(count, i++));
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (String s : labels) {
            xVals.add(s);
        }
        // The data set label is empty because the built-in legend is turned off further down.
        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colours are applied to slices in entry order, so the first goes to released and the last
        // to closed; reordering counts or colours changes which status gets which colour.
        colors.add(Color.parseColor("#76B051"));
        colors.add(Color.parseColor("#EE9A36"));
        colors.add(Color.parseColor("#F2BC41"));
        colors.add(Color.parseColor("#579E95"));
        colors.add(Color.parseColor("#2578A9"));
        colors.add(Color.parseColor("#806594"));
        colors.add(Color.parseColor("#656871"));
        dataSet.setColors(colors);

        m_pieChart.getLegend().setEnabled(false);
        PieData data = new PieData();
        data.setDataSet(dataSet);
        // INITIALIZING THE VALUE FORMATTER
        data.setValueFormatter(new ValueFormatter());
        data.setDrawValues(true);
        data.setValueTextSize(17f);
        data.setValueTextColor(getResources().getColor(R.color.colorText));
        m_pieChart.setData(data);
        //CLEAR ANY HIGHLIGHTED SLICE
        m_pieChart.highlightValues(null);
        // Forces a redraw so the new data appears.
        m_pieChart.invalidate();
    }

    /**
     * Formats slice values as whole numbers with thousands grouping in the default locale and
     * returns empty text for anything below 1. Example: 1234f gives "1,234" where the comma is the
     * grouping sign, while 0f gives "", so empty slices carry no number.
     */
    public class ValueFormatter implements IValueFormatter {

        private DecimalFormat m_format;

        ValueFormatter() {
            m_format = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value < 1) {
                return "";
            } else
                return "" +
                        m_format.format(value);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.trackLogThread("Clicked:Back");
        finish();
    }
}
