/*
 * Renders a list of tests into a TableLayout. The tests arrive in the fragment arguments as a JSON
 * array string, and the table gets one header row followed by one row per accepted entry.
 * onCreateView does all the work in a single pass. It copies the arguments into fields and picks
 * one of two table shapes from the user type and the caller name. It then builds the header and
 * data rows from table_row or table_row_admin. Rows in the second shape get click listeners that
 * start AddTestActivity or TestDetailActivity with the stored class and subject fields. When the
 * arguments carry no JSON or an array with no entries, the no-record panel is shown instead.
 */
package com.bravibex.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import base.ui.fragment.BackPressListener;

import butterknife.BindView;

import com.bravibex.R;
import com.bravibex.ui.AddTestActivity;
import com.bravibex.ui.TestDetailActivity;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.SessionUtils;
import com.bravibex.utils.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Fragment class for subject detail.
 */

public class TestSubjectDetailFragment extends BackPressListener
{
    /**
     * Set by TestSubjectDetailFragment_ViewBinding. The panel is switched to GONE once a non-empty
     * JSON string arrives and to VISIBLE whenever there is nothing to list.
     */
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    /**
     * Receives a tinted copy of the performance drawable as its background in onCreateView.
     */
    @BindView(R.id.image_no_record)
    ImageView mImgHW;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;

    /**
     * These four are copied from the arguments and read again at tap time by the row listeners,
     * which put them into the AddTestActivity and TestDetailActivity intents. They are null when
     * the arguments lack those keys.
     */
    private String subjectId;
    private String classId;
    private String className;
    private String subject;
    /**
     * Starts as "" but Bundle.getString returns null for a missing key, so every check calls
     * TextUtils.isEmpty, which accepts null, before equalsIgnoreCase. Only "Term", in any letter
     * case, changes the layout.
     */
    private String testType = "";

    /**
     * Html.fromHtml(String) is the deprecated one-argument form, and the header and empty texts
     * are literal strings; the two suppressions cover those.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.content_test_in_tabular_form, container, false );
        // The bound fields are used right after this call, so it has to run before the drawable
        // and empty-text setup.
        bindViews( view );

        // newDrawable().mutate() gives this view its own copy, so the color filter below does not
        // tint other places that load the same performance resource.
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable( getActivity(), R.drawable
                .performance ).getConstantState().newDrawable().mutate();
        // MULTIPLY blends the fixed color with the drawable's own pixels rather than painting over
        // them.
        drawable.setColorFilter( new PorterDuffColorFilter( Color.parseColor("#FC4C02"),
                PorterDuff.Mode.MULTIPLY ) );
        mImgHW.setBackground( drawable );

        mTxtEmpty.setText( "Test details not found.");

        // Without arguments nothing is read or built, and the no-record panel keeps whatever
        // visibility the layout gives it.
        if ( getArguments() != null )
        {
            // The results come as one JSON string that is parsed further down; the other extras
            // are plain strings.
            String jsonArray = getArguments().getString( AppUtils.EXTRA_RESULTS );
            String activityFrom = getArguments().getString( "extra_activity_from" );
            subjectId = getArguments().getString( "BraviBex.intent.extra.SUBID" );
            classId = getArguments().getString( "BraviBex.intent.extra.CLASS_ID" );
            className = getArguments().getString( "BraviBex.intent.extra.CLASS_NAME" );
            subject = getArguments().getString( "BraviBex.intent.extra.SUBJECT" );
            testType = getArguments().getString( "BraviBex.intent.extra.TYPE" );
            final TableLayout tableLayout = (TableLayout)
                    view.findViewById( R.id.tableLayout1 );
            // TextUtils.isEmpty treats null as empty, so a missing results extra falls through to
            // the final else and shows the panel.
            if ( !TextUtils.isEmpty( jsonArray ) )
            {
                mLayoutNoRecord.setVisibility( View.GONE );
                final JsonArray myArr = AppUtils.parseJsonArray( jsonArray );
                // Chooses the simple table when the user type is not 1 and the caller is not
                // TeacherPerformance, or whenever the caller is ParentPerformance. Both name
                // checks ignore case. For example, user type 1 with ParentPerformance gets the
                // simple table, and user type 3 with TeacherPerformance gets the admin table.
                if ( ( SessionUtils.getUserType( getActivity() ) != 1 && !activityFrom.equalsIgnoreCase(
                        "TeacherPerformance" ) )
                         || activityFrom.equalsIgnoreCase( "ParentPerformance" ) )
                {
                    // An array with no entries shows the panel and adds no header row.
                    if (myArr.size() > 0)
                    {
                        // This first inflation becomes the header row; each data row inflates its
                        // own copy of the same layout below.
                        final View row = View.inflate( getActivity(), R.layout.table_row,
                                null );
                        final TableRow tableRow = row.findViewById( R.id.row );
                        final TextView txtSubName = row.findViewById( R.id.text1 );
                        final TextView txtTestName = row.findViewById( R.id.text2 );
                        final TextView txtMarksObtained = row.findViewById( R.id.text3 );
                        final TextView txtHighestMarks = row.findViewById( R.id.text4 );
                        final TextView txtRank = row.findViewById( R.id.text5 );
                        final TextView txtMarksOutOff = row.findViewById( R.id.text6 );
                        final TextView text7 = row.findViewById( R.id.text7 );
                        // table_row has seven cells. The seventh is hidden here and in every data
                        // row so that the columns line up.
                        text7.setVisibility( View.GONE );
                        txtSubName.setText( "Test Date" );
                        txtSubName.setTypeface( null, Typeface.BOLD );
                        // For Term tests the date column is hidden and the second column is titled
                        // Subject. The same check hides the date cell in each data row.
                        if (!TextUtils.isEmpty( testType ) && testType.equalsIgnoreCase( "Term" ))
                        {
                            txtTestName.setText( "Subject" );
                            txtSubName.setVisibility( View.GONE );
                        }
                        else
                        {
                            txtTestName.setText( "Test Name" );
                        }
                        txtTestName.setTypeface( null, Typeface.BOLD );
                        txtMarksObtained.setText( "Marks Obt." );
                        txtMarksObtained.setTypeface( null, Typeface.BOLD );
                        txtHighestMarks.setText( "Highest Marks" );
                        txtHighestMarks.setTypeface( null, Typeface.BOLD );
                        // User type 2 hides this column. The identical check on each data row
                        // keeps header and cells aligned.
                        txtHighestMarks.setVisibility( SessionUtils.getUserType( getActivity() ) == 2 ? View.GONE :
                                View.VISIBLE );
                        txtRank.setText( "Rank" );
                        txtRank.setTypeface( null, Typeface.BOLD );
                        txtMarksOutOff.setText( "Total Marks" );
                        txtMarksOutOff.setTypeface( null, Typeface.BOLD );
                        // The header is added once, before any data row.
                        tableLayout.addView( tableRow );
                        for ( int i = 0; i < myArr.size(); i++ )
                        {
                            // Each entry inflates a fresh table_row, because a view that already
                            // has a parent cannot be added to the table again.
                            final View rows = View.inflate( getActivity(), R.layout.table_row,
                                    null );
                            // getAsJsonObject throws for an element that is not a JSON object, so
                            // every entry has to be one.
                            final JsonObject test = myArr.get( i ).getAsJsonObject();

                            final TableRow tRow = rows.findViewById( R.id.row );
                            final TextView subName = rows.findViewById( R.id.text1 );
                            if ( !TextUtils.isEmpty( testType ) &&
                                    testType.equalsIgnoreCase( "Term" ) )
                            {
                                subName.setVisibility( View.GONE );
                            }
                            final TextView testName = rows.findViewById( R.id.text2 );
                            final TextView obtainedMarks = rows.findViewById( R.id.text3 );
                            final TextView headMarks = rows.findViewById( R.id.text4 );
                            headMarks.setVisibility( SessionUtils.getUserType( getActivity() ) == 2 ? View.GONE :
                                    View.VISIBLE );
                            final TextView Rank = rows.findViewById( R.id.text5 );
                            final TextView TestMarks = rows.findViewById( R.id.text6 );
                            final TextView rowText7 = rows.findViewById( R.id.text7 );
                            rowText7.setVisibility( View.GONE );

                            // Whitespace of any kind is removed before parsing with MM/dd/yyyy,
                            // and the result is reformatted with MMM dd, yyyy. For example, "03/
                            // 15/2021" is parsed as "03/15/2021". DateOfTest must be present in
                            // every entry.
                            String testDate = DateUtils.formatDate( "MMM dd, yyyy", DateUtils
                                    .parseDate( "MM/dd/yyyy", test.get
                                            ( "DateOfTest" ).getAsString()
                                            .replaceAll( "\\s+", "" ) ) );

                            tRow.setOnClickListener( new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View v )
                                {
                                    SessionUtils.getUserType( getActivity() );
                                }
                            } );

                            // For Term tests this cell still gets its text even though it is
                            // hidden.
                            subName.setText( testDate );
                            subName.setTypeface( Typeface.DEFAULT_BOLD );

                            // The underline tags close before the period, so "Quiz 1" shows as
                            // underlined Quiz 1 followed by a plain period.
                            String underlinedTitle = "<u>" + test.get( "TestTitle" ).getAsString() + "</u>.";
                            testName.setGravity( Gravity.CENTER_HORIZONTAL );
                            testName.setText( Html.fromHtml(underlinedTitle) );
                            // An entry gets a row only when test.get("HighestMarks").isJsonNull() is false.
                            // Other entries are skipped with no placeholder row.
                            if ( !test.get( "HighestMarks" ).isJsonNull() )
                            {
                                // A value of -1.0 shows "Absent". Any other value prints through
                                // String.valueOf(double), so 38 becomes "38.0" and 37.5 stays
                                // "37.5".
                                String obtainedText = test.get( "ObtainedMarks" ).getAsDouble() == -1.0 ? "Absent"
                                        : String.valueOf(test.get( "ObtainedMarks" ).getAsDouble());
                                obtainedMarks.setText( obtainedText );
                                obtainedMarks.setTextColor( Color.BLACK );
                                obtainedMarks.setGravity( Gravity.CENTER_HORIZONTAL );
                                // Total marks print as an int while highest marks print as a
                                // double, so a value of 50 shows as "50" here and as "50.0" in the
                                // highest cell.
                                TestMarks.setText( String.valueOf(test.get
                                        ( "TotalMarks" ).getAsInt() ) );
                                TestMarks.setGravity( Gravity.CENTER_HORIZONTAL );
                                headMarks.setText( String.valueOf(test.get
                                        ( "HighestMarks" ).getAsDouble() ) );
                                headMarks.setGravity( Gravity.CENTER_HORIZONTAL );
                                // Rank is read with no fallback, so it must be present and numeric
                                // whenever HighestMarks is non-null.
                                String rankText = String.valueOf(test.get( "Rank" ).getAsInt());
                                Rank.setText( rankText );
                                Rank.setGravity( Gravity.CENTER_HORIZONTAL );
                                tableLayout.addView( tRow );
                            }
                        }
                    }
                    else
                    {
                        // The JSON parsed but held no entries.
                        mLayoutNoRecord.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    // This is the admin table, used for every other combination of user type and
                    // caller.
                    if ( myArr.size() > 0 )
                    {
                        // table_row_admin has six cells, so there is no seventh column to hide.
                        final View row = View.inflate( getActivity(), R.layout
                                .table_row_admin, null );
                        final TableRow tableRow = row.findViewById( R.id.row );
                        final TextView txtSubName = row.findViewById( R.id.text1 );
                        final TextView txtTestName = row.findViewById( R.id.text2 );
                        final TextView txtMarksObtained = row.findViewById( R.id.text3 );
                        final TextView txtHighestMarks = row.findViewById( R.id.text4 );
                        final TextView txtRank = row.findViewById( R.id.text5 );
                        final TextView txtMarksOutOff = row.findViewById( R.id.text6 );
                        // User type 2 hides the sixth column here and in each row of both branches
                        // below.
                        txtMarksOutOff.setVisibility( SessionUtils.getUserType( getActivity() ) == 2 ? View.GONE :
                                View.VISIBLE );

                        txtSubName.setText( "Test Date" );
                        txtSubName.setTypeface( null, Typeface.BOLD );
                        if (!TextUtils.isEmpty( testType ) && testType.equalsIgnoreCase( "Term" ))
                        {
                            txtSubName.setVisibility( View.GONE );
                            txtTestName.setText( "Subject" );
                        }
                        else
                        {
                            txtTestName.setText( "Test Name" );
                        }
                        txtTestName.setTypeface( null, Typeface.BOLD );
                        // Headers map to cells by id: text3 Avg.Marks Obt., text4 Maximum Marks,
                        // text5 Lowest Marks, text6 Highest Marks. In the rows, the view named
                        // highest (text4) receives TotalMarks and the one named testMarks (text6)
                        // receives HighestMarks, matching these headers.
                        txtRank.setText( "Lowest Marks" );
                        txtRank.setTypeface( null, Typeface.BOLD );
                        txtMarksOutOff.setText("Highest Marks");
                        txtMarksOutOff.setTypeface( null, Typeface.BOLD );
                        txtMarksObtained.setText( "Avg.Marks Obt." );
                        txtMarksObtained.setTypeface( null, Typeface.BOLD );
                        txtHighestMarks.setText( "Maximum Marks" );
                        txtHighestMarks.setTypeface( null, Typeface.BOLD );
                        tableLayout.addView( tableRow );
                        for ( int i = 0; i < myArr.size(); i++ )
                        {
                            final View rows = View.inflate( getActivity(), R.layout
                                    .table_row_admin, null );
                            final JsonObject test = myArr.get( i ).getAsJsonObject();
                            // Entries that pass test.has("IsPublic") are built here. The else branch
                            // below differs in its click handling, its fallback texts and when a
                            // row is added.
                            if ( test.has( "IsPublic" ) )
                            {
                                final TableRow tRow = rows.findViewById( R.id.row );
                                final TextView subName = rows.findViewById( R.id.text1 );
                                if (!TextUtils.isEmpty( testType ) && testType.equalsIgnoreCase( "Term" ))
                                {
                                    subName.setVisibility( View.GONE );
                                }
                                final TextView testTitle = rows.findViewById( R.id.text2 );
                                final TextView avgMarksObtained = rows.findViewById( R.id.text3 );
                                final TextView highest = rows.findViewById( R.id.text4 );
                                final TextView lowest = rows.findViewById( R.id.text5 );
                                final TextView testMarks = rows.findViewById( R.id.text6 );
                                testMarks.setVisibility( SessionUtils.getUserType( getActivity() ) == 2 ? View.GONE :
                                        View.VISIBLE );
                                // A false IsFinalize paints all six cells yellow, and a true one
                                // gives each cell the bordered drawable. A missing key leaves the
                                // layout's own backgrounds.
                                if ( test.has( "IsFinalize" ) )
                                {
                                    boolean IsFinalize = test.get( "IsFinalize" ).getAsBoolean();
                                    if (!IsFinalize)
                                    {
                                        subName.setBackgroundColor(AppUtils.getColor( getActivity(), R
                                                .color.yellow ));
                                        testTitle.setBackgroundColor(AppUtils.getColor( getActivity(), R
                                                .color.yellow ));
                                        lowest.setBackgroundColor(AppUtils.getColor( getActivity(), R
                                                .color.yellow ));
                                        highest.setBackgroundColor(AppUtils.getColor( getActivity(), R
                                                .color.yellow ));
                                        avgMarksObtained.setBackgroundColor(AppUtils
                                                .getColor( getActivity(), R.color.yellow ));
                                        testMarks.setBackgroundColor(AppUtils.getColor( getActivity(), R.color
                                                .yellow ));
                                    }
                                    else
                                    {
                                        subName.setBackground(AppUtils.getDrawable( getActivity(), R
                                                .drawable.table_row_border ));
                                        testTitle.setBackground(AppUtils.getDrawable( getActivity(), R
                                                .drawable.table_row_border ));
                                        lowest.setBackground(AppUtils.getDrawable( getActivity(), R
                                                .drawable.table_row_border ));
                                        highest.setBackground(AppUtils.getDrawable( getActivity(), R.drawable
                                                .table_row_border ));
                                        avgMarksObtained.setBackground(AppUtils.getDrawable( getActivity(), R
                                                .drawable.table_row_border ));
                                        testMarks.setBackground(AppUtils.getDrawable( getActivity(), R
                                                .drawable.table_row_border ));
                                    }
                                }
                                // Only spaces are removed here, so a tab or line break in the date
                                // would reach the parser, unlike the simple table, which strips
                                // all whitespace.
                                String dateOfTest = test.get( "DateOfTest" ).getAsString();
                                String testDate = DateUtils.formatDate( "MMM dd, yyyy", DateUtils
                                        .parseDate( "MM/dd/yyyy", dateOfTest
                                                .replaceAll( " +", "" ) ) );
                                // For Term tests this cell is hidden but still filled.
                                subName.setText( testDate );
                                // The listener keeps the final test object and reads the class and
                                // subject fields when tapped, not when the row is built.
                                tRow.setOnClickListener( new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick( View v )
                                    {
                                        // User type 2 gets no action. For other users, a test
                                        // whose IsFinalize is true or missing opens
                                        // TestDetailActivity with the formatted date, the title,
                                        // TotalMarks as an int and the two-decimal average.
                                        if ( SessionUtils.getUserType( getActivity() ) != 2 )
                                        {
                                            // a test that is not finalized opens for editing
                                            if ( test.has( "IsFinalize" )
                                                    && !test.get( "IsFinalize" ).getAsBoolean() )
                                            {
                                                // The editor receives only the class, subject and
                                                // test identifiers. The entry's marks are not
                                                // passed.
                                                final Intent intent = new Intent( getActivity(),
                                                        AddTestActivity.class )
                                                        .putExtra( "BraviBex.intent.extra.CLASS_ID", classId )
                                                        .putExtra("BraviBex.intent.extra.SUBID", subjectId )
                                                        .putExtra("BraviBex.intent.extra.SUBJECT", subject )
                                                        .putExtra( "BraviBex.intent.extra.CLASS_NAME", className )
                                                        .putExtra( "BraviBex.intent.extra.TEST_ID", test
                                                        .get( "TestID" ).getAsString() );
                                                // Both targets use request code 101.
                                                // onActivityResult only forwards to the superclass.
                                                startActivityForResult( intent, 101 );
                                            }
                                            else
                                            {
                                                // AvgMarks is formatted exactly as in the cell, with
                                                // two decimals and Locale.ENGLISH, so it always uses
                                                // a dot: 72.5 becomes "72.50". When the isJsonNull() check is
                                                // true it falls back to 0.0, which becomes "0.00".
                                                final Intent intent = new Intent( getActivity(),
                                                        TestDetailActivity.class )
                                                        .putExtra( "BraviBex.intent.extra.TEST_ID", test
                                                                .get( "TestID" )
                                                                .getAsString() )
                                                        .putExtra( "TestDate",
                                                                testDate )
                                                        .putExtra( AppUtils
                                                                .INTENT_TEST_NAME, test
                                                                .get( "TestTitle" )
                                                                .getAsString() )
                                                        .putExtra( "MaxMarks", test
                                                                .get( "TotalMarks" )
                                                                .getAsInt() )
                                                        .putExtra( "AvgMarks",
                                                                String.format(
                                                                        Locale.ENGLISH,
                                                                        "%.2f", !test.get
                                                                                ( "AvgMarksObtained" ).isJsonNull() ?
                                                                                test.get
                                                                                        ( "AvgMarksObtained" ).getAsDouble() : 0.0
                                                                ) )
                                                        .putExtra( "BraviBex.intent.extra.CLASS_ID", classId )
                                                        .putExtra( "BraviBex.intent.extra.SUBID", subjectId )
                                                        .putExtra( "BraviBex.intent.extra.SUBJECT", subject )
                                                        .putExtra( "BraviBex.intent.extra.CLASS_NAME", className );
                                                startActivityForResult( intent, 101 );
                                            }
                                        }
                                    }
                                } );

                                subName.setTypeface( Typeface.DEFAULT_BOLD );
                                String underlinedTitle = "<u>" + test.get( "TestTitle" ).getAsString() + "</u>.";
                                // A red dot precedes the title when test.get("IsPublic").getAsBoolean() is
                                // false.
                                String titleHtml = test.get( "IsPublic" ).getAsBoolean() ?
                                        (underlinedTitle) : ("<font color='#FF0000'>\u25cf</font> " + underlinedTitle);
                                // IsPublic is known to be present in this branch, so reading it
                                // above needs no has() check.
                                testTitle.setText(Html.fromHtml(titleHtml));
                                testTitle.setGravity( Gravity.CENTER_HORIZONTAL );

                                // A null HighestMarks leaves the text6 cell blank, yet the row is
                                // still added at the end of this branch.
                                String highestText = !test.get( "HighestMarks" )
                                        .isJsonNull() ? String.valueOf(test.get( "HighestMarks" ).getAsDouble()) : "";
                                testMarks.setText( highestText );
                                testMarks.setGravity( Gravity.CENTER_HORIZONTAL );

                                // LowestMarks may be absent or null; in either case text5 stays
                                // blank.
                                String lowestText = test.has( "LowestMarks" ) &&
                                        !test.get( "LowestMarks" )
                                                .isJsonNull() ? String.valueOf(test.get( "LowestMarks" )
                                        .getAsDouble()) : "";
                                lowest.setText( lowestText );
                                lowest.setGravity( Gravity.CENTER_HORIZONTAL );

                                // Kept identical to the AvgMarks extra in the click intent, so the
                                // cell and the detail screen show the same figure.
                                String avgText = String.format( Locale.ENGLISH,
                                        "%.2f", !test.get( "AvgMarksObtained" )
                                                .isJsonNull() ? test.get( "AvgMarksObtained" ).getAsDouble() : 0.0 );
                                avgMarksObtained.setText( avgText );
                                avgMarksObtained.setGravity( Gravity.CENTER_HORIZONTAL );

                                // The ternary mixes an int and a String, so the int is boxed and
                                // String.valueOf(Object) prints it: 100 gives "100", and a null
                                // value gives "".
                                String totalText = String.valueOf(!test.get( "TotalMarks" ).isJsonNull() ? test.get(
                                        "TotalMarks" ).getAsInt() : "");
                                highest.setText( totalText );
                                highest.setGravity( Gravity.CENTER_HORIZONTAL );
                                // Every entry in this branch gets a row, whatever its marks.
                                tableLayout.addView( tRow );
                            }
                            else
                            {
                                final TableRow tRow = rows.findViewById( R.id.row );
                                final TextView subName = rows.findViewById( R.id.text1 );
                                if (!TextUtils.isEmpty( testType ) && testType.equalsIgnoreCase( "Term" ))
                                {
                                    subName.setVisibility( View.GONE );
                                }
                                final TextView testTitle = rows.findViewById( R.id.text2 );
                                final TextView avgMarksObtained = rows.findViewById( R.id.text3 );
                                final TextView highest = rows.findViewById( R.id.text4 );
                                final TextView lowest = rows.findViewById( R.id.text5 );
                                final TextView testMarks = rows.findViewById( R.id.text6 );
                                testMarks.setVisibility( SessionUtils.getUserType( getActivity() ) == 2 ? View.GONE :
                                        View.VISIBLE );
                                // Spaces are stripped from the raw string before parsing, with the
                                // same result as the public branch.
                                String dateOfTest = test.get( "DateOfTest" )
                                        .getAsString().replaceAll( " +", "" );
                                String testDate = DateUtils.formatDate( "MMM dd, yyyy",
                                        DateUtils.parseDate( "MM/dd/yyyy", dateOfTest )
                                                );
                                subName.setText( testDate );
                                if ( test.has( "IsFinalize" ) )
                                {
                                    boolean IsFinalize = test.get( "IsFinalize" ).getAsBoolean();
                                    if (!IsFinalize)
                                    {
                                        subName.setBackgroundColor(AppUtils.getColor( getActivity(), R
                                                .color.yellow ));
                                        testTitle.setBackgroundColor(AppUtils.getColor( getActivity(), R
                                                .color.yellow ));
                                        lowest.setBackgroundColor(AppUtils.getColor( getActivity(), R
                                                .color.yellow ));
                                        highest.setBackgroundColor(AppUtils.getColor( getActivity(), R
                                                .color.yellow ));
                                        avgMarksObtained.setBackgroundColor(AppUtils
                                                .getColor( getActivity(), R.color.yellow ));
                                        testMarks.setBackgroundColor(AppUtils.getColor( getActivity(), R.color
                                                .yellow ));
                                    }
                                    else
                                    {
                                        subName.setBackground(AppUtils.getDrawable( getActivity(), R.drawable
                                                .table_row_border ));
                                        testTitle.setBackground(AppUtils.getDrawable( getActivity(), R
                                                .drawable.table_row_border ));
                                        lowest.setBackground(AppUtils.getDrawable( getActivity(), R
                                                .drawable.table_row_border ));
                                        highest.setBackground(AppUtils.getDrawable( getActivity(), R.drawable
                                                .table_row_border ));
                                        avgMarksObtained.setBackground(AppUtils.getDrawable( getActivity(), R
                                                .drawable.table_row_border ));
                                        testMarks.setBackground(AppUtils.getDrawable( getActivity(), R
                                                .drawable.table_row_border ));
                                    }
                                }
                                // A tap acts only on an unfinalized test for users other than type
                                // 2. Finalized entries and entries without IsFinalize do nothing,
                                // whereas in the public branch they open the detail screen.
                                tRow.setOnClickListener( new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick( View v )
                                    {
                                        if ( SessionUtils.getUserType( getActivity() ) != 2 && test.has( "IsFinalize" )
                                                && !test.get( "IsFinalize" ).getAsBoolean() )
                                        {
                                            final Intent intent = new Intent( getActivity(),
                                                    AddTestActivity.class )
                                                    .putExtra( "BraviBex.intent.extra.CLASS_ID", classId )
                                                    .putExtra( "BraviBex.intent.extra.SUBID",
                                                            subjectId )
                                                    .putExtra( "BraviBex.intent.extra.SUBJECT", subject )
                                                    .putExtra( "BraviBex.intent.extra.CLASS_NAME", className )
                                                    .putExtra( "BraviBex.intent.extra.TEST_ID", test
                                                            .get( "TestID" ).getAsString());
                                            startActivityForResult( intent, 101 );
                                        }
                                    }
                                } );

                                subName.setTypeface( Typeface.DEFAULT_BOLD );
                                String underlinedTitle = "<u>" + test.get( "TestTitle" ).getAsString() + "</u>.";
                                testTitle.setGravity( Gravity.CENTER_HORIZONTAL );
                                testTitle.setText(
                                        Html.fromHtml(underlinedTitle));
                                // Unlike the public branch, the row is added only when
                                // HighestMarks passes the isJsonNull() check. Otherwise the entry is
                                // dropped entirely.
                                if ( !test.get( "HighestMarks" ).isJsonNull() )
                                {
                                    String highestText = String.valueOf(test.get( "HighestMarks" ).getAsDouble());
                                    testMarks.setText( highestText );
                                    testMarks.setGravity( Gravity.CENTER_HORIZONTAL );

                                    // A missing LowestMarks shows "0" here, while the public
                                    // branch shows a blank.
                                    String lowestText = test.has( "LowestMarks" ) ? String
                                            .valueOf(test.get( "LowestMarks" ).getAsDouble()) : "0";
                                    lowest.setText( lowestText );
                                    lowest.setGravity( Gravity.CENTER_HORIZONTAL );

                                    // A missing AvgMarksObtained key shows "0". A present key
                                    // whose isJsonNull() check is true shows "0.00".
                                    String avgText = test.has( "AvgMarksObtained" ) ?
                                            String.format( Locale.ENGLISH, "%.2f", !test.get
                                                    ( "AvgMarksObtained" ).isJsonNull() ?
                                                    test.get( "AvgMarksObtained" )
                                                            .getAsDouble() : 0.0 ) : "0";
                                    avgMarksObtained.setText( avgText );
                                    avgMarksObtained.setGravity( Gravity.CENTER_HORIZONTAL );

                                    // TotalMarks has no null check here, so it must hold a number
                                    // whenever HighestMarks does.
                                    String totalText = String.valueOf(test.get( "TotalMarks" ).getAsInt());
                                    highest.setText( totalText );
                                    highest.setGravity( Gravity.CENTER_HORIZONTAL );
                                    tableLayout.addView( tRow );
                                }
                            }
                        }
                    }
                    else
                    {
                        mLayoutNoRecord.setVisibility( View.VISIBLE );
                    }
                }
            }
            else
            {
                // Reached when the results extra is null or empty.
                mLayoutNoRecord.setVisibility( View.VISIBLE );
            }
        }
        return view;
    }

    /**
     * Results from the 101 requests arrive here and go only to the superclass, so the table is not
     * rebuilt after editing.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
    }
}
